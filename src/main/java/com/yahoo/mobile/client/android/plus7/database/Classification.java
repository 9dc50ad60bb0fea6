/*
 * Maps content classification codes to a logo drawable and a restricted flag. Jackson builds
 * values through fromString, which matches codes without regard to case. The nested converter
 * turns values into code strings for storage and back again.
 */
package com.yahoo.mobile.client.android.plus7.database;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.yahoo.mobile.client.android.plus7.R;

import java.io.Serializable;

public enum Classification implements Serializable {
    C("C", R.drawable.logo_classifications_c, false),
    P("P", R.drawable.logo_classifications_p, false),
    G("G", R.drawable.logo_classifications_g, false),
    PG("PG", R.drawable.logo_classifications_pg, false),
    M("M", R.drawable.logo_classifications_m, true),
    MA("MA", R.drawable.logo_classifications_ma, true),
    AV("AV", R.drawable.logo_classifications_av15, true),
    UNKNOWN("UN", R.drawable.logo_classifications_av15, false);

    /**
     * Cached copy of values(), because values() builds a new array on each call; fromString loops
     * over this array.
     */
    public static final Classification[] values = Classification.values();

    public String classificationString;
    public int iconDrawable;
    public boolean isRestricted;

    private Classification(String classificationString, int iconDrawable, boolean isRestricted) {
        this.classificationString = classificationString;
        this.iconDrawable = iconDrawable;
        this.isRestricted = isRestricted;
    }

    @JsonCreator
    public static Classification fromString(String val) {
        // Null or empty input falls back to PG, not UNKNOWN; any other string that matches no
        // code, such as "R18", gives UNKNOWN.
        if (val == null || val.isEmpty()) {
            return PG;
        }

        for (Classification c : values) {
            // Both sides are lower-cased, so "ma" and "MA" both give MA.
            if (c.classificationString.toLowerCase().equals(val.toLowerCase())) {
                return c;
            }
        }
        return UNKNOWN;
    }

    /** Stores a classification in the database as its string. */
    public static class ClassificationConverter {
        public String getDBValue(Classification model) {
            return model == null ? null : model.classificationString;
        }

        public Classification getModelValue(String data) {
            // Null stays null here, while an empty string goes through fromString and becomes PG.
            return data == null ? null : fromString(data);
        }
    }
}
