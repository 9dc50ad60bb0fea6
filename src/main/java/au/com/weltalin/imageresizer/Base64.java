/*
 * Encodes and decodes Base64 through android.util.Base64; decode turns the platform's
 * IllegalArgumentException on malformed input into an IOException.
 */
package au.com.weltalin.imageresizer;

import java.io.IOException;

/**
 * Base64 coding for ImageResizer, over android.util.Base64.
 */
public class Base64 {

    /** Option for encodeBytes: no line breaks in the output. */
    public static final int DONT_BREAK_LINES = 64;

    public static String encodeBytes(byte[] source, int options) throws IOException {
        // Only the DONT_BREAK_LINES bit is tested, and any other option bits are ignored; without
        // that bit, DEFAULT wraps the output into lines.
        int flags = (options & DONT_BREAK_LINES) != 0 ? android.util.Base64.NO_WRAP : android.util.Base64.DEFAULT;
        return android.util.Base64.encodeToString(source, flags);
    }

    public static byte[] decode(String s) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("not Base64: " + e.getMessage(), e);
        }
    }
}
