package com.yahoo.android.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * This class is extension of the {@link CheckedTextView} this is add support of {@link Roboto} fonts
 * Developers should use {@link R.styleable#RobotoTextView} to customize
 * the font style globally.
 */
public class CheckedRobotoTextView extends CheckedTextView {

    /**
     * @see CheckedTextView#CheckedTextView(Context)
     */
    public CheckedRobotoTextView(Context context) {
        // With no attributes there is no robotoStyle to read, so this constructor leaves the
        // inherited typeface unchanged.
        super(context);
    }

    /**
     * @see CheckedTextView#CheckedTextView(Context, android.util.AttributeSet)
     */
    public CheckedRobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super so the view and its context exist. An unset or unknown robotoStyle
        // leaves the typeface unchanged.
        Roboto.applyTypeFace(this, attrs);
    }

    /**
     * @see CheckedTextView#CheckedTextView(Context, android.util.AttributeSet, int)
     */
    public CheckedRobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Roboto.applyTypeFace(this, attrs);
    }
}
