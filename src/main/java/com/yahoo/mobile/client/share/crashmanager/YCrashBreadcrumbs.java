package com.yahoo.mobile.client.share.crashmanager;

import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A class to manage a byte buffer containing a fixed-size circular buffer of crash breadcrumb
 * strings. The buffer can also be loaded back from a file holding the same layout.
 * <p>
 * The buffer format is as follows:
 * <pre>
 *     ByteOffset | Datum           | Type  | Size (bytes)
 *     ==============================================================
 *     0            Magic            char    8
 *     8            Next index       short   2
 *     10           Wrapped flag     byte    1
 *     11           Breadcrumb 0     byte    BREADCRUMB_BYTES
 *     11 + B       Breadcrumb 1     byte    BREADCRUMB_BYTES
 *     11 + 2*B     Breadcrumb 2     byte    BREADCRUMB_BYTES
 *     ~
 *     11 + N*B     Breadcrumb N     byte    BREADCRUMB_BYTES
 * </pre>
 * Total size = {@literal 11 + MAX_BREADCRUMBS * BREADCRUMB_BYTES}
 *
 * Each {@literal Breadcrumb N} strct is defined as follows:
 * <pre>
 *     ByteOffset | Datum           | Type
 *     =========================================
 *     0            Timestamp        long
 *     8            Message length   int
 *     12           Message          char[]
 * </pre>
 * The four "magic" chars in the header are de facto version header.
 */
class YCrashBreadcrumbs {
    /** Magic header chars */
    private static final char[] MAGIC = { 'Y', 'C', 'M', 'B' };
    private static final String MAGIC_STRING = new String(MAGIC);
    /** Bytes per breadcrumb string record */
    private static final int BREADCRUMB_BYTES = 512;
    /** Max valid truthiness */
    private static final byte TRUE = 1;
    /** Min valid truthiness (invalid or false) */
    private static final byte FALSE = 0;

    /** Circular buffer size */
    private static final int MAX_BREADCRUMBS = 255;
    /** Max breadcrumbs string length that can be written */
    private static final int MAX_BREADCRUMB_CHARS = (BREADCRUMB_BYTES - Long.SIZE / Byte.SIZE
            - Integer.SIZE / Byte.SIZE) / (Character.SIZE / Byte.SIZE);

    /** Total size in bytes of the file */
    private static final int BUFFER_BYTES = (MAGIC.length * Character.SIZE / Byte.SIZE) +
            (Short.SIZE / Byte.SIZE) + 1 + (MAX_BREADCRUMBS * BREADCRUMB_BYTES);
    /** File offset of the circular buffer index */
    private static final int INDEX_OFFSET = MAGIC.length * Character.SIZE / Byte.SIZE;
    /** File offset of the circular buffer status flag */
    private static final int WRAPPED_OFFSET = INDEX_OFFSET + (Short.SIZE / Byte.SIZE);
    /** File offset of the first breadcrumb */
    private static final int BREADCRUMB_OFFSET = WRAPPED_OFFSET + 1;
    /** Timestamp format for toString() */
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    // File data buffer
    private ByteBuffer mBuffer;
    // The next index to write a breadcrumb
    private short mIndex;
    // If the buffer has wrapped past the last index
    private boolean mWrapped;

    /**
     * Creates a new, empty breadcrumbs buffer. The caller should maintain an
     * instance for the entire implementation duration.
     */
    YCrashBreadcrumbs() {
        // Allocate the whole buffer up front
        mBuffer = ByteBuffer.allocateDirect(BUFFER_BYTES);

        Log.debug("YCrashBreadcrumbs buffer capacity=%s", mBuffer.capacity());

        // Write magic header string to the empty buffer
        mBuffer.asCharBuffer().put(MAGIC);

        // mIndex and mWrapped keep their defaults of 0 and false
    }

    /**
     * Loads and parses an existing breadcrumbs file. File size and metadata will be checked.
     *
     * @param f The file to use.
     * @throws FileNotFoundException if file does not exist.
     */
    YCrashBreadcrumbs(File f) throws FileNotFoundException {
        Log.debug("YCrashBreadcrumbs from %s", f);

        // Backing data buffer can store the max number of breadcrumbs
        mBuffer = ByteBuffer.allocate(BUFFER_BYTES);

        // File must be exactly the expected length
        if (f.length() != mBuffer.capacity()) {
            Log.error("YCrashBreadcrumbs invalid file length %s != %s",
                    f.length(), mBuffer.capacity());
            mBuffer = null;
            return;
        }
        // Read the breadcrumb file
        FileInputStream ios = new FileInputStream(f);
        FileChannel fic = ios.getChannel();
        int numBytesRead = 0;
        try {
            numBytesRead = fic.read(mBuffer);
        } catch (IOException e) {
            Log.exception(e, "while reading breadcrumbs");
        }
        Util.safeClose(fic);
        Util.safeClose(ios);

        // Unexpected number of bytes !?!?
        if (numBytesRead != mBuffer.capacity()) {
            Log.error("YCrashBreadcrumbs unexpected read size %s != %s", numBytesRead,
                    mBuffer.capacity());
            mBuffer = null; // destroy state
            return;
        }
        // Check magic
        ((Buffer) mBuffer).position(0);
        final String magicString = ((Buffer) mBuffer.asCharBuffer()).limit(MAGIC.length).
                toString();
        if (!magicString.equals(MAGIC_STRING)) {
            Log.error("YCrashBreadcrumbs invalid magic: '%s'", magicString);
            mBuffer = null;
            return;
        }
        // Check next write index
        mIndex = mBuffer.getShort(INDEX_OFFSET);
        if (mIndex < 0 || mIndex >= MAX_BREADCRUMBS) {
            Log.error("YCrashBreadcrumbs invalid index: '%s'", mIndex);
            mBuffer = null;
            return;
        }
        // Parse wrapped flag
        mWrapped = (mBuffer.get(WRAPPED_OFFSET) == TRUE);
    }

    /**
     * Adds a breadcrumbs record around the current time. Write queuing is the responsibility of the
     * caller. Maximum size is <code>MAX_BREADCRUMB_CHARS</code> chars.  If the breadcrumb is larger
     * than the max size, it will be truncated.
     *
     * @param message The breadcrumb message.
     */
    synchronized void addBreadcrumb(String message) {
        // Millisecond precision Unix time
        final long now = System.currentTimeMillis();
        // Truncate the message for storage
        final int nCharToWrite = Math.min(message.length(), MAX_BREADCRUMB_CHARS);

        // Set position write breadcrumbs buffer
        ((Buffer) mBuffer).position(BREADCRUMB_OFFSET +
                mIndex * BREADCRUMB_BYTES);

        // Breadcrumb header: timestamp and message length
        mBuffer.putLong(now).putInt(nCharToWrite);

        // Message body (may be truncated)
        mBuffer.asCharBuffer().put(message, 0, nCharToWrite);

        // Increment the circular breadcrumbs index
        ++mIndex;
        if (mIndex >= MAX_BREADCRUMBS) {
            mIndex = 0;
            mWrapped = true;
        }
        // Update header: index and wrapped flag
        mBuffer.putShort(INDEX_OFFSET, mIndex);
        mBuffer.put(WRAPPED_OFFSET, mWrapped ? TRUE : FALSE);
    }

    /**
     * Formats and appends the breadcrumb at the given index to the string builder.
     *
     * @param buff   The breadcrumb buffer to read from.
     * @param index  The 0-based index to access.
     * @param format The initialized formatter for timestamps.
     * @param out    The output string builder.
     */
    private static void getBreadcrumb(
            ByteBuffer buff, int index, SimpleDateFormat format, StringBuilder out) {
        // Read the breadcrumb data.
        ((Buffer) buff).position(BREADCRUMB_OFFSET +
                index * BREADCRUMB_BYTES);
        // Parse the header.
        final long time = buff.getLong();
        final int nCharRead = buff.getInt();
        // Read the breadcrumb message directly into a string.
        final String message = ((Buffer) buff.asCharBuffer()).limit(nCharRead).
                toString();

        // Log: date message
        out.append(format.format(time)).
                append(": ").
                append(message).
                append("\n");
    }

    /**
     * Translates all breadcrumbs into a string. Takes O(n) time (n=MAX_BREADCRUMBS) to complete.
     *
     * @return The formatted breadcrumb string, "" if no breadcrumbs are present, or null if the
     *         buffer is invalid.
     */
    @Override
    public synchronized String toString() {
        if (mBuffer == null) {
            return null;
        }
        // Pre-allocate the overall string
        final int preAllocSize = mWrapped ? 250 : mIndex;
        StringBuilder out = new StringBuilder(preAllocSize * 277);

        // Reuse the formatting object during the loop for speed and footprint
        SimpleDateFormat format = new SimpleDateFormat(
                TIMESTAMP_FORMAT, Locale.US);

        // Optionally log the oldest breadcrumbs
        if (mWrapped) {
            for (int i = mIndex; i < MAX_BREADCRUMBS; ++i) {
                getBreadcrumb(mBuffer, i, format, out);
            }
        }
        // Log the newest breadcrumbs
        for (int i = 0; i < mIndex; ++i) {
            getBreadcrumb(mBuffer, i, format, out);
        }
        // Convert the breadcrumb string to the log output
        return out.toString();
    }

    Buffer getBuffer() {
        return mBuffer;
    }
}
