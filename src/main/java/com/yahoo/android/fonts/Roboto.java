package com.yahoo.android.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yahoo.android.fonts.TextFontUtils.Font;

/**
 * This class is responsible for setting any of Roboto font styles.
 */
public class Roboto {

    /**
     * @param context {@link Context}
     * @return Roboto Light {@link Typeface}
     */
    public static Typeface getRobotoLightTypeface(final Context context) {
        return TextFontUtils.getTypeface(context, Font.ROBOTO_LIGHT);
    }

    /**
     * @param context {@link Context}
     * @return Roboto Thin {@link Typeface}
     */
    public static Typeface getRobotoThinTypeface(final Context context) {
        return TextFontUtils.getTypeface(context, Font.ROBOTO_THIN);
    }

    /**
     * @param context {@link Context}
     * @return Roboto Medium {@link Typeface}
     */
    public static Typeface getRobotoMediumTypeface(final Context context) {
        return TextFontUtils.getTypeface(context, Font.ROBOTO_MEDIUM);
    }

    /**
     * @param context {@link Context}
     * @return Roboto Bold {@link Typeface}
     */
    public static Typeface getRobotoBoldTypeface(final Context context) {
        return TextFontUtils.getTypeface(context, Font.ROBOTO_BOLD);
    }

    /**
     * @param context {@link Context}
     * @return Roboto Black {@link Typeface}
     */
    public static Typeface getRobotoBlackTypeface(final Context context) {
        return TextFontUtils.getTypeface(context, Font.ROBOTO_BLACK);
    }

    /**
     * @param context {@link Context}
     * @return Roboto Regular {@link Typeface}
     */
    public static Typeface getRobotoRegularTypeface(final Context context) {
        return TextFontUtils.getTypeface(context, Font.ROBOTO_REGULAR);
    }

    /**
     * Maps robotoStyle to a face: 1 light, 2 thin, 3 medium, 4 bold, 5 black, 6 regular. A value
     * of 0, which also covers an absent attribute, or any other value sets nothing. A null view
     * returns before attrs are read.
     */
    static void applyTypeFace(TextView textView, AttributeSet attrs) {
        if (textView == null) {
            // do nothing
            return;
        }

        final Context context = textView.getContext();
        // Default style attribute and resource 0 mean only attrs and the theme can supply the
        // value.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);
        try {
            int typefaceValue = typedArray.getInteger(R.styleable.RobotoTextView_robotoStyle, 0);
            switch (typefaceValue) {
                case 6:
                    Roboto.safeSetTypeface(textView, Roboto.getRobotoRegularTypeface(context));
                    break;
                case 1:
                    Roboto.safeSetTypeface(textView, Roboto.getRobotoLightTypeface(context));
                    break;
                case 3:
                    Roboto.safeSetTypeface(textView, Roboto.getRobotoMediumTypeface(context));
                    break;
                case 2:
                    Roboto.safeSetTypeface(textView, Roboto.getRobotoThinTypeface(context));
                    break;
                case 4:
                    Roboto.safeSetTypeface(textView, Roboto.getRobotoBoldTypeface(context));
                    break;
                case 5:
                    Roboto.safeSetTypeface(textView, Roboto.getRobotoBlackTypeface(context));
                    break;
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if a typeface lookup throws.
            typedArray.recycle();
        }
    }

    /**
     * TextFontUtils returns Typeface.DEFAULT when a font is missing or fails to load. Skipping it
     * keeps the view's existing face instead of overwriting it.
     */
    private static void safeSetTypeface(TextView textView, Typeface tf) {
        if (textView == null || tf == null || tf == Typeface.DEFAULT) {
            return;
        }

        textView.setTypeface(tf);
    }
}
