/*
 * A LinearLayout that implements Checkable by handing its state to a CheckableHelper. The helper
 * is created only when the platform API level is below 11. On newer levels it stays null:
 * isChecked always returns false, and setChecked and toggle do nothing. When a helper exists,
 * onCreateDrawableState reserves room for CheckableHelper.EXTRA_DRAWABLE_STATES and merges them in
 * while the layout is checked.
 */
package com.yahoo.mobile.client.share.sidebar.gui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.share.sidebar.util.CheckableHelper;

/**
 * An extension of the {@link LinearLayout} that supports the  {@link Checkable} interface.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private CheckableHelper helper;

    public CheckableLinearLayout(final Context context) {
        super(context);
        initHelper();
    }

    public CheckableLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    private void initHelper() {
        if (Build.VERSION.SDK_INT < 11) {
            helper = new CheckableHelper();
            // Any drawable state built before the helper was assigned went through the helper-less
            // branch of onCreateDrawableState, so refreshing here rebuilds it with the extra
            // slots.
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return helper != null && helper.isChecked();
    }

    @Override
    public void setChecked(final boolean checked) {
        if (helper != null) {
            helper.setChecked(this, checked);
        }
    }

    @Override
    public void toggle() {
        if (helper != null) {
            helper.toggle(this);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;

        if (helper == null) {
            drawableState = super.onCreateDrawableState(extraSpace);
        } else {
            // The extra slots are reserved whether or not the layout is checked, so the array
            // already has room whenever the merge below runs.
            drawableState = super.onCreateDrawableState(extraSpace + CheckableHelper.EXTRA_DRAWABLE_STATES.length);
            if (helper.isChecked()) {
                mergeDrawableStates(drawableState, CheckableHelper.EXTRA_DRAWABLE_STATES);
            }
        }

        return drawableState;
    }
}
