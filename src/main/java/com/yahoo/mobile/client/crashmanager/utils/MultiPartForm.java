package com.yahoo.mobile.client.crashmanager.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/**
 * Builds a multipart/form-data body in memory. Parts must be appended before the epilogue. writeTo
 * adds the epilogue, and after that appendPart throws.
 */
public class MultiPartForm implements Closeable {

    private static final boolean DEBUG_TIME = Log.DEV_LOGGING;
    private static final boolean DEBUG_SIZE = Log.DEV_LOGGING;

    private final String mBoundary;
    private final ByteArrayOutputStream mBuffer; // full buffer for the body of the multi-part form
    private final int mBufferInitialSize; // initial size of mBuffer
    private boolean mHasEpilogue; // whether the epilogue has been appended yet
    private final Stopwatch mStopwatch;

    public MultiPartForm() {
        this(1024);
    }

    public MultiPartForm(int bufferSize) {
        // 16 random bytes rendered as hex give a 32-character boundary.
        this.mBoundary = makeBoundary();
        this.mHasEpilogue = false;

        // Room for the epilogue is reserved up front. With the default 1024 this gives 1024 + 2 +
        // 32 + 4 = 1062 bytes, which covers the 38-byte epilogue "--" + boundary + "--\r\n".
        bufferSize += 2; // the size of "--"
        bufferSize += mBoundary.length(); // the size of the boundary
        bufferSize += 4; // the size of "--" + "\r\n" (epilogue)
        this.mBuffer = new ByteArrayOutputStream(bufferSize);
        this.mBufferInitialSize = bufferSize;

        this.mStopwatch = DEBUG_TIME ? new Stopwatch("MultiPartForm") : null;
    }

    /** Writes the payload to {@code outputStream}. */
    public void writeTo(OutputStream outputStream) throws IOException {
        // The epilogue is appended only once, so a second writeTo writes the same body again.
        appendEpilogue();
        mBuffer.writeTo(outputStream);

        if (DEBUG_SIZE) {
            logDebug("Initial buffer size: %d", mBufferInitialSize);
            logDebug("Buffer size: %d", mBuffer.size());
        }
    }

    @Override
    public void close() throws IOException {
        mBuffer.close();
    }

    /**
     * Reports the buffer as it is now. The count includes the epilogue only after appendEpilogue
     * or writeTo has run.
     */
    public int contentLength() {
        return mBuffer.size();
    }

    public String contentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /** Same as {@link #appendPart(String, byte[], String, String)}, without a file name. */
    public void appendPart(String name, byte[] payload, String mimeType) {
        appendPart(name, payload, mimeType, null);
    }

    /**
     * Appends a part to the form, unless {@code payload} is {@code null} or empty.
     *
     * @param name
     *            The name of the part. Must not be null.
     * @param payload
     *            The raw content of the part, or null or empty to skip that part.
     * @param mimeType
     *            The MIME type of the part. Must not be null.
     * @param filename
     *            The file name passed to the server. May be null.
     */
    public void appendPart(final String name, final byte[] payload, String mimeType, String filename) {
        if (mHasEpilogue) {
            throw new IllegalStateException("appendPart called after appendEpilogue");
        }

        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }

        if (mimeType == null) {
            throw new IllegalArgumentException("contentType must not be null");
        }

        // A null or empty payload adds nothing, not even headers, yet the null checks above still
        // apply.
        if ((payload != null) && (payload.length != 0)) {
            append("--").append(mBoundary).append("\r\n"); // begin body part
            append("Content-Disposition: form-data; name=\"");
            // Name and file name are URL-encoded, so a quote or line break in them cannot end the
            // quoted header value. The MIME type is written unchanged.
            append(Util.toUrlEncodedString(name)).append("\"");
            if (filename != null) {
                append("; filename=\"").append(Util.toUrlEncodedString(filename)).append("\"");
            }
            append("\r\n");
            append("Content-Type: ").append(mimeType).append("\r\n");
            // The blank line separates the part headers from the raw payload bytes.
            append("Content-Transfer-Encoding: binary\r\n\r\n"); // 2x CRLF
            append(payload);
            append("\r\n"); // end body part
        }

        if (DEBUG_SIZE) {
            logDebug("Buffer size after %s: %d", name, mBuffer.size());
        }
    }

    /** Appends the epilogue to the payload's buffer once; writeTo() calls this as well. */
    public void appendEpilogue() {
        if (!mHasEpilogue) {
            append("--" + mBoundary + "--\r\n");
            mHasEpilogue = true;

            if (DEBUG_SIZE) {
                logDebug("Final buffer size: %d", mBuffer.size());
            }
            if (mStopwatch != null) {
                mStopwatch.done();
            }
        }
    }

    private MultiPartForm append(final String s) {
        return append(Util.toUtf8(s));
    }

    private MultiPartForm append(final byte[] bytes) {
        mBuffer.write(bytes, 0, bytes.length);
        return this;
    }

    /**
     * Convenience method to make a random boundary value.
     */
    private static String makeBoundary() {
        final Random r = new Random();
        final byte[] r_bytes = new byte[16];
        r.nextBytes(r_bytes);
        return Util.toHexString(r_bytes);
    }

    private static void logDebug(String format, Object... args) {
        Log.debug("MultiPartForm " + format, args);
    }
}
