package com.yahoo.mobile.client.crashmanager.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility collection for string, stream and file I/O operations as well as some others.
 */
public final class Util {

    // The character set to be used for UTF-8 text
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String ISO_8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

    private static final char HEX_CHARS[] = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Tells whether the {@code string} is null or empty.
     *
     * @param string
     *            The string to be checked.
     * @return true if the {@code string} is null or empty, else false.
     */
    public static boolean isEmpty(String string) {
        return (string == null) || string.isEmpty();
    }

    /**
     * Splits the file name and the extension.
     *
     * Few Special cases:
     *
     * "path/to/file.txt" -> {"path/to/file", ".txt"}<br>
     * "path/to/file.tar.gz" -> {"path/to/file.tar", ".gz"}<br>
     * "path/to/.." -> {"path/to/..", ""}<br>
     * "path/to/.dir/" -> {"path/to/.dir/", ""}<br>
     * "path/to/.hidden" -> {"path/to/.hidden", ""}
     *
     * @param file
     *            the file name
     * @return string array of { file name, extension }
     */
    public static String[] splitExt(String file) {
        String name = file;
        String ext = "";

        int slash = name.lastIndexOf("/");
        int dot = name.lastIndexOf(".");
        if (dot > slash) {
            // Skip :
            // ".hidden"
            // "..hidden"
            boolean allDots = true;
            // If only dots precede the last dot in the final segment, the name is hidden or "..",
            // not an extension. For ".hidden" the loop does not run and allDots stays true. "a..b"
            // still splits into {"a.", ".b"}.
            for (int i = slash + 1; i < dot; i++) {
                if (name.charAt(i) != '.') {
                    allDots = false;
                    break;
                }
            }

            if (!allDots) {
                name = file.substring(0, dot);
                ext = file.substring(dot);
            }
        }

        return new String[] {
                name, ext
        };
    }

    /**
     * Trim the given string and limit the length to a maximum count.
     *
     * @param string
     *            The string to trim, or null.
     * @param maxLength
     *            The maximum allowed length.
     * @return The trimmed string, not longer than {@code maxLength} characters, or null if {@code string} is null.
     */
    public static String trimString(String string, final int maxLength) {
        if (string == null) {
            string = null;
        } else {
            string = string.trim();
            // A negative maxLength makes substring throw.
            if (string.length() > maxLength) {
                // Trimming again after the cut can leave fewer than maxLength characters. For
                // example, "ab cd" with 3 gives "ab".
                string = string.substring(0, maxLength).trim();
            }
        }
        return string;
    }

    /**
     * Returns a random UUID string.
     *
     * @return A UUID in string form.
     */
    public static String getRandomUuidString() {
        return UUID.randomUUID().toString();
    }

    /**
     * Convert the given time to a string in the ISO 8601 date-time format.
     *
     * @param time
     *            A {@link Date} object representing the time. If {@code time} is null, the current time will be used.
     *
     * @return The string representation of the time, according to the ISO 8601 date-time format.
     */
    public static String toIso8601String(Date time) {
        // A new formatter is made on each call because SimpleDateFormat must not be shared across
        // threads. It uses the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(ISO_8601_FORMAT, Locale.US);
        if (time == null) {
            time = new Date();
        }
        return dateFormat.format(time);
    }

    /**
     * Convert the given time to a string in the ISO 8601 date-time format.
     *
     * @param millis
     *            The time expressed in number of milliseconds since midnight, January 1, 1970 UTC.
     *
     * @return The string representation of the time, according to the ISO 8601 date-time format.
     */
    public static String toIso8601String(long millis) {
        Date date = new Date(millis);
        return toIso8601String(date);
    }

    /**
     * Convert the given map to its JSON string representation.
     *
     * @param map
     *            The map to convert, or null.
     *
     * @return The JSON string, or null if {@code map} is null
     */
    public static String toJsonString(Map map) {
        return (map == null) ? null : new JSONObject(map).toString();
    }

    /**
     * Convert the given map to its JSON string representation.
     *
     * @param map
     *            The map to convert, or null.
     * @param indent
     *            The number of spaces to indent for each level of nesting.
     *
     * @return The JSON string, or null if {@code map} is null or it cannot be converted.
     */
    public static String toJsonString(Map map, int indent) {
        String json = null;
        if (map != null) {
            try {
                json = new JSONObject(map).toString(indent);
            } catch (JSONException e) {
                // ignore
            }
        }
        return json;
    }

    /**
     * Encode the given string as UTF-8 bytes.
     *
     * @param string
     *            The string to be encoded as UTF-8 bytes, must not be null.
     * @return The bytes representing the string in UTF-8 encoding.
     */
    public static byte[] toUtf8(final String string) {
        // The Charset constant avoids a lookup by name and the checked exception of
        // getBytes(String).
        return string.getBytes(UTF8);
    }

    /**
     * Convert {@code bytes} array to a hexadecimal string.
     *
     * @param bytes
     *            The byte array to convert.
     * @return The string representation of the {@code bytes} array.
     */
    public static String toHexString(byte[] bytes) {
        return (bytes == null) ? null : toHexString(bytes, 0, bytes.length);
    }

    /**
     * Convert a byte range from the {@code bytes} array to a hexadecimal string.
     *
     * @param bytes
     *            The byte array to convert.
     * @param offset
     *            The offset to start the conversion.
     * @param length
     *            The length of the range to be converted.
     * @return The string representation of the specified byte range from the {@code bytes} array.
     */
    public static String toHexString(byte[] bytes, int offset, int length) {
        String hexstring;
        if (bytes == null) {
            hexstring = null;
        } else {
            // The output is always two characters per byte. offset and length are not checked
            // against the array, so a range outside it throws.
            char[] hexchars = new char[length * 2];

            // Build a hex string representation of the bytes
            int j = 0;
            for (final int end = offset + length; offset < end; ++offset) {
                // Convert the unsigned byte to an int, then convert it to two hex ASCII values
                final int b = ((int) bytes[offset]) & 0xFF;
                hexchars[j++] = HEX_CHARS[(b >> 4) & 0xF];
                hexchars[j++] = HEX_CHARS[b & 0xF];
            }

            hexstring = new String(hexchars);
        }
        return hexstring;
    }

    /**
     * Ensure that {@code string} only contains characters that are valid URL components.
     *
     * @param string
     *            The string to be converted, must not be null.
     * @return The converted string.
     */
    public static String toUrlEncodedString(final String string) {
        String ret;
        try {
            // Spaces become '+', while quotes, CR and LF are percent-encoded. For example, "a b"
            // becomes "a+b".
            ret = URLEncoder.encode(string, UTF8.name());
        } catch (final UnsupportedEncodingException ignore) {
            // Every Java platform supports UTF-8, so this branch only satisfies the checked
            // exception. The one-argument form uses the platform default charset.
            ret = URLEncoder.encode(string);
        }
        return ret;
    }

    /**
     * Returns the 20-byte SHA-1 digest, or null if the algorithm is unavailable.
     */
    public static byte[] getSha1Digest(byte[] data) {
        byte[] digest = null;
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            digest = sha1.digest(data);
        } catch (final NoSuchAlgorithmException e) {
            Log.exception(e, "in getSha1Digest");
        }
        return digest;
    }

    /**
     * Returns the 20-byte HMAC-SHA1 of data keyed by salt, or null if the algorithm or the key is
     * rejected.
     */
    public static byte[] getSha1Hmac(final byte[] salt, final byte[] data) {
        try {
            final SecretKeySpec signingKey = new SecretKeySpec(salt, "HmacSHA1");
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            final byte[] hmac = mac.doFinal(data);
            return hmac;
        } catch (final NoSuchAlgorithmException e) {
            Log.exception(e, "in getSha1Hmac");
        } catch (final InvalidKeyException e) {
            Log.exception(e, "in getSha1Hmac");
        }
        return null;
    }

    /**
     * Copies all data from {@code input} to {@code output}. This method closes both {@code input} and {@code output}.
     *
     * @param input
     *            The input from which to read data. Must not be null.
     * @param output
     *            The output to which to write data. Must not be null.
     * @throws IOException
     *             If I/O fails.
     */
    public static void copyStreamsClosing(final InputStream input, final OutputStream output) throws IOException {
        try {
            final byte[] buf = new byte[4096];
            int count;
            // read returns -1 at end of stream and never returns 0 for a non-empty buffer, so the
            // loop ends only at end of stream.
            while ((count = input.read(buf)) > 0) {
                output.write(buf, 0, count);
            }
            output.flush();
        } finally {
            // Both streams are closed even when copying fails. Closing a GZIPOutputStream also
            // writes its trailer, which gzipDeflate(File) relies on.
            Util.safeClose(input);
            Util.safeClose(output);
        }
    }

    /** Reads up to maxContentLength characters from input into a string; returns null if nothing is read. */
    public static String readStream(final InputStream input, final int maxContentLength) throws IOException {
        // Decodes with the platform default charset and counts characters, not bytes. The stream
        // is left open. A maxContentLength of 0 returns null, and a negative one throws.
        InputStreamReader reader = new InputStreamReader(input);
        int offset = 0;
        int count;

        char[] buffer = new char[maxContentLength];
        // Stops when the buffer is full or at end of stream, so characters beyond maxContentLength
        // remain unread.
        while ((offset < maxContentLength)
                && (count = reader.read(buffer, offset, maxContentLength - offset)) > 0) {
            offset += count;
        }

        return (offset > 0) ? new String(buffer, 0, offset) : null;
    }

    /**
     * Closes the {@code closeable} catching any {@link IOException} or {@link RuntimeException} that could be thrown
     * in the process.
     *
     * @param closeable
     *            The resource to close.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            } catch (RuntimeException e) {
                // ignore
            }
        }
    }

    /**
     * Compress the {@code input} array of bytes using Gzip deflate.
     *
     * @param input
     *            The array of bytes to be compressed.
     * @return The compressed version of the {@code input}.
     */
    public static byte[] gzipDeflate(byte[] input) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            GZIPOutputStream gzip = null;
            try {
                gzip = new GZIPOutputStream(buf);
                gzip.write(input);
                // finish writes the gzip trailer before buf is read. Any IOException makes the
                // method return null.
                gzip.finish();
            } finally {
                Util.safeClose(gzip);
            }
            return buf.toByteArray();
        } catch (final IOException e) {
            Log.exception(e, "in Util.gzipDeflate(byte[])");
        }
        return null;
    }

    /**
     * Compress the {@code input} text using Gzip deflate.
     *
     * @param input
     *            The string to be compressed.
     * @return The compressed version of the {@code input} string.
     */
    public static byte[] gzipDeflate(String input) {
        return gzipDeflate(toUtf8(input));
    }

    /**
     * Compress the content of file {@code input} using Gzip deflate.
     *
     * @param input
     *            The file to be compressed.
     * @return The compressed content of the file, or null if it cannot be read.
     */
    public static byte[] gzipDeflate(File input) {
        byte[] deflated = null;
        try {
            FileInputStream in = new FileInputStream(input);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(buf);
            copyStreamsClosing(in, gzip);
            // buf is read only after copyStreamsClosing has closed gzip, so the trailer is
            // present. A missing or unreadable file yields null.
            deflated = buf.toByteArray();
        } catch (final IOException e) {
            Log.exception(e, "in Util.gzipDeflate(File)");
        }
        return deflated;
    }

    /**
     * Lists files in a directory whose names match the specified pattern.
     *
     * @param directory
     *            The directory to list files from
     * @param pattern
     *            The pattern which the returned filenames should match
     * @return the names of files in a directory that match the given pattern, never null
     */
    public static String[] listDir(File directory, final Pattern pattern) {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // matches() requires the whole file name to match, not just a part of it.
                return pattern.matcher(name).matches();
            }
        };

        String[] results = directory.list(filter);
        // File.list returns null when the path is not a directory or cannot be read. An empty
        // array keeps the never-null contract.
        if (results == null) {
            results = new String[0];
        }
        return results;
    }

    /**
     * Lists files in a directory that their names end with the specified string.
     *
     * @param directory
     *            The directory to list files from
     * @param ending
     *            The string which the returned filenames should end with
     * @return the names of files in a directory that end with the given string, never null
     */
    public static String[] listDir(File directory, String ending) {
        // The ending is quoted, so characters such as '.' match literally. ".txt" matches "a.txt"
        // but not "atxt".
        Pattern pattern = Pattern.compile(".*" + Pattern.quote(ending) + "$");
        return listDir(directory, pattern);
    }
}
