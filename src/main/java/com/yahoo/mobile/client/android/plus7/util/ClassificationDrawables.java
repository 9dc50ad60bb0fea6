package com.yahoo.mobile.client.android.plus7.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.yahoo.mobile.client.android.plus7.database.Classification;

public class ClassificationDrawables {

    /**
     * The rating logo of a classification, or null for a null classification.
     */
    public static Drawable get(Context c, Classification classification) {
        if (classification == null)
            return null;
        return c.getResources().getDrawable(classification.iconDrawable);
    }
}
