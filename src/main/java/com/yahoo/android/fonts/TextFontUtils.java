/*
 * Loads font files from app assets and applies them to TextViews, keeping each loaded Typeface in
 * a static HashMap keyed by asset path. A Font constant first turns its string resource into a
 * file name, then getTypeFace returns the cached typeface or creates it from the asset. Every
 * setFont overload goes through getTypeFace. Typeface.DEFAULT serves as the "nothing loaded"
 * result, and setFont then leaves the view's current typeface as it is.
 */
package com.yahoo.android.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Helper class that sets a font for TextView.
 *
 */
public class TextFontUtils {

    public static final String TAG = "TextFontUtils";
    //typeface cache
    private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

    public static void setFont(Context context, TextView tv, Font font) {
        if (font == null) {
            return;
        }

        setFont(context, tv, font.getFontFileName(context));
    }

    public static void setFont(Context context, TextView tv, Font font, int style) {
        if (font == null) {
            return;
        }

        setFont(context, tv, font.getFontFileName(context), style);
    }

    public static void setFont(Context context, TextView tv, String font) {
        Typeface tf = getTypeFace(context, font);

        // A DEFAULT result means there was no name, no context or a failed load, so the view is
        // left alone rather than reset.
        if (tv == null || tf == null || tf == Typeface.DEFAULT) {
            return;
        }

        tv.setTypeface(tf);
    }

    public static void setFont(Context context, TextView tv, String font, int style) {
        Typeface tf = getTypeFace(context, font);

        if (tv == null || tf == null || tf == Typeface.DEFAULT) {
            return;
        }

        tv.setTypeface(tf, style);
    }
    /**
     * Tries to create the typeface from the font's asset file.
     * If can't then returns default typeface.
     *
     * @param font font to load
     * @return Typeface object
     */
    public static Typeface getTypeface(Context context,Font font) {
    	// Starts from DEFAULT so that a null font gets the same fallback that getTypeFace uses.
    	Typeface tf = Typeface.DEFAULT;

    	if(font == null) {
    		if (Log.sLogLevel <= android.util.Log.WARN) {
                Log.w(TAG, "Null font provided, resorting to default typeface");
            }

    		return tf;
    	}

    	tf = getTypeFace(context,font.getFontFileName(context));

        return tf;
    }

    public static Typeface getTypeFace(Context context, String font) {
        Typeface tf = Typeface.DEFAULT;

        if (Util.isEmpty(font)) {
            return tf;
        }

        // The cache is checked before the context, so a font that is already loaded is still
        // returned when context is null.
        Typeface t = TYPEFACES.get(font);
        if (t != null) {
            return t;
        }

        if (context == null) {
            return tf;
        }

        try {
            tf = Typeface.createFromAsset(context.getAssets(), font);
            // Only fonts that load are cached; after a failure, each later call tries the asset
            // again and logs the error again.
            TYPEFACES.put(font, tf);
        } catch (Exception e) {
            if (Log.sLogLevel <= android.util.Log.ERROR) {
                Log.e(TAG, "Exception while creating typeface from asset, resorting to default typeface: ", e);
            }
        }

        return tf;
    }

    /**
     * All the supported fonts by the library need to be defined here
     *
     */
    public enum Font {
        ROBOTO_LIGHT(R.string.RobotoLightFile),
        ROBOTO_MEDIUM(R.string.RobotoMediumFile),
        ROBOTO_REGULAR(R.string.RobotoRegularFile),
        ROBOTO_THIN(R.string.RobotoThinFile),
        ROBOTO_BOLD(R.string.RobotoBoldFile),
        ROBOTO_BLACK(R.string.RobotoBlackFile);

        /**
         * -1 marks "no resource"; all six constants use the resource constructor.
         */
        private int mFileNameResId = -1;
        private String mFontFileName;

        Font(int fileNameResId) {
            mFileNameResId = fileNameResId;
        }

        Font(String fileName) {
            mFontFileName = fileName;
        }

        public String getFontFileName(Context context){
            // The first call with a non-null context reads the resource and stores the name in the
            // enum constant, which is shared by the whole process; until then a null context
            // yields null.
            if(context != null && mFontFileName == null && mFileNameResId != -1) {
                mFontFileName = context.getResources().getString(this.mFileNameResId);
            }

            return mFontFileName;
        }

    }
}
