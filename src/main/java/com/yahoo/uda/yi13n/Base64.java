package com.yahoo.uda.yi13n;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 with '=' padding and a newline after every 72 input bytes.
 */
public class Base64 {

    static String charSet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefg"+
                    "hijklmnopqrstuvwxyz0123456789+/";
    static byte[] encodeData = new byte[64];
    static {
        for (int i=0; i<64; i++)
            encodeData[i] = (byte)charSet.charAt(i);
    }

    private Base64() {
    }
    /**
     * Encode the string.
     * @param The string to be encoded
     * @return A string of Base64 data.
     */
    public static String encode(String data) {
        // A null string throws NullPointerException; an encoding failure returns an empty string.
        String rvStr = "";
        try {
            rvStr = encode(data.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            if (YI13N.getInstance().getConsoleLoggingEnabled()) {
                InternalLogger.log("Base64 error : UnsupportedEncodingException " + e.toString());
            }
        }

        return rvStr;
    }

    /**
     * Encode the byte array.
     * @param Byte array of data to be encoded
     * @return A string of Base64 data.
     */
    public static String encode(byte[] data) {
        return encode(data, 0, data.length);
    }

    /**
     * Encode the byte array.
     * @param Byte array of data to be encoded
     * @param start Byte array start offset
     * @param length Number of bytes to encode
     * @return A string of Base64 data.
     */
    public static String encode(byte[] data, int start, int length) {
        // Four output chars per started 3-byte group plus one newline per 72 input bytes; e.g.
        // length 100 gives (102/3)*4 + 100/72 = 136 + 1 = 137.
        byte[] buf = new byte[(length+2)/3*4 + length/72];
        int x = 0;
        int index = 0;
        int i = start;
        int outCount = 0;
        int lineCount = 0;
        int outBuf = 0;
        String rvStr = "";
        for (i=start; i<start+length; i++) {
            // Bytes are signed, but every shift below is masked, so sign extension never reaches
            // the table index.
            index = data[i];
            outBuf++;
            switch (outBuf) {
                case 1:
                    buf[x++] = encodeData[(index >> 2) & 0x3f];
                    break;
                case 2:
                    buf[x++] = encodeData[((index >> 4) & 0x0f) |
                            ((outCount << 4) & 0x30)];
                    break;
                case 3:
                    buf[x++] = encodeData[((index >> 6) & 0x03) |
                            ((outCount << 2) & 0x3c)];
                    buf[x++] = encodeData[index & 0x3f];
                    outBuf = 0;
                    break;
            }
            // The previous byte is kept so its low bits can be merged into the next output char.
            outCount = index;
            lineCount++;
            // lineCount counts input bytes, not output characters.
            if (lineCount >= 72) {
                buf[x++] = '\n';
                lineCount = 0;
            }
        }
        // Emits the leftover bits of a partial group: one leftover byte gives two chars plus "==",
        // two give three chars plus "=".
        switch (outBuf) {
            case 1:
                buf[x++] = encodeData[(outCount << 4) & 0x30];
                buf[x++] = '=';
                buf[x++] = '=';
                break;
            case 2:
                buf[x++] = encodeData[(outCount << 2) & 0x3c];
                buf[x++] = '=';
                break;
            default:
                break;
        }
        try {
            // buf holds only ASCII, so each byte decodes to exactly one char.
            rvStr = new String(buf, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            if (YI13N.getInstance().getConsoleLoggingEnabled()) {
                InternalLogger.log("Base64 error : UnsupportedEncodingException " + e.toString());
            }
        }

        return rvStr;
    }

}
