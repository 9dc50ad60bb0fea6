/*
 * Loads a font from a raw resource and keeps the resulting Typeface in a static field so later
 * calls reuse it. getYahooIconTypeface checks that cache and, when it is empty or holds the
 * fallback, calls getTypeFace. getTypeFace copies the resource bytes to a temporary file in the
 * app cache directory, builds the Typeface from that file and then deletes the file. On an
 * IOException it returns Typeface.DEFAULT instead.
 */
package com.yahoo.mobile.client.share.ymobileminibrowser.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.yahoo.mobile.client.share.ymobileminibrowser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TypefaceUtils {
    private static final String TAG = "FontError";

    // Local cached copy of Yahoo Icon font Typeface
    private static Typeface yahooIconTypeface = null;

    // Get the Yahoo Icon Search font Typeface
    public static Typeface getYahooIconTypeface(Context context) {
        // A cached Typeface.DEFAULT means an earlier load failed, so it counts as an empty cache
        // and the load is tried again on each call until it succeeds.
        if(yahooIconTypeface == null || yahooIconTypeface == Typeface.DEFAULT) {
            yahooIconTypeface = getTypeFace(context, R.raw.yahoo_search_app);
        }

        return yahooIconTypeface;
    }


    //  Utility function to load an arbitrary Font from Resources Raw
    private static Typeface getTypeFace(Context context, int resId) {
        Typeface tf;
        Log.d(TAG, "Trying to load custom font...");
        FileOutputStream fos = null;
        InputStream is = context.getResources().openRawResource(resId);
        String baseDir = context.getCacheDir().getAbsolutePath();
        String tmpName = "/tmpicon.raw";
        String tmpPathName = baseDir + tmpName;
        Log.d(TAG, "Output path: " + tmpPathName);
        try {
            // The buffer is sized from available(); the loop keeps copying until read reports no
            // more bytes.
            byte[] buffer = new byte[is.available()];
            int len;
            File f = null;
            fos = new FileOutputStream(tmpPathName);
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            // The Typeface is built from the file path, so the copy must be written before this
            // call and deleted only after it.
            tf = Typeface.createFromFile(tmpPathName);

            // Delete Temp Font File
            f = new File(tmpPathName);
            // A failed delete is only logged; the fixed temp name means the next load overwrites
            // the same file.
            if (!f.delete()) {
                Log.d(TAG, "Could not clear temporary Font file");
            }

        } catch (IOException e) {
            Log.d(TAG, "Cannot load custom font... reverting to default!");
            tf = Typeface.DEFAULT;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to close Font file O/P stream");
            }
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to close Font resource I/P stream");
            }
        }

        return tf;

    }
}
