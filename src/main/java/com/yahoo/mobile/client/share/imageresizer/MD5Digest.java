/*
 * Computes an MD5 hash incrementally. Input bytes are packed low byte first into 32-bit words,
 * sixteen words make a block, and each full block is mixed into the four state words by calcBlock.
 * Callers feed data with updateByte, updateBytes or updateString, then call digest, which pads the
 * data, appends the bit length and writes the state out as 16 bytes. digest changes the state, so
 * call reset before hashing new data with the same object.
 */
package com.yahoo.mobile.client.share.imageresizer;

/**
 * Internal string-buffer model of MD5.
 *
 */
final public class MD5Digest {

    /**
     * Output buffer that every digest call reuses, so the returned array is overwritten by the
     * next call.
     */
    private byte[] m_digest;
    private int[] m_block; // reuse array for block.
    private int m_a;
    private int m_b;
    private int m_c;
    private int m_d;
    /**
     * Bytes of the word still being filled, packed low byte first.
     */
    private int m_currentInt;
    /**
     * Number of bytes, 0 to 3, already held in m_currentInt.
     */
    private int m_currentIntCount;
    /**
     * Number of words filled in m_block; a block is hashed and this resets when it reaches 16.
     */
    private int m_blockIndex;
    /**
     * Total bytes fed in since reset; digest turns this into a bit count.
     */
    private int m_length;

    /**
     * Creates new MD5Digest object.
     */
    public MD5Digest() {
        m_digest = new byte[16];
        m_block = new int[16];
        reset();
    }

    /**
     * Resets MD5Digest object for further use.
     */
    public final void reset() {
        // Initial state words defined by the MD5 standard.
        m_a = 0x67452301;
        m_b = 0xEFCDAB89;
        m_c = 0x98BADCFE;
        m_d = 0x10325476;

        m_currentInt = 0;
        m_currentIntCount = 0;
        m_blockIndex = 0;
        m_length = 0;
    }

    /**
     * Updates digest with a byte.  Low eight bits only.
     * @param n
     */
    public final void updateByte(int n) {
        // Byte k of a word (k = m_currentIntCount) goes to bits 8k to 8k+7; for example, the
        // fourth byte shifts by 24. n is not masked, so callers must pass 0 to 255; updateBytes
        // masks with 0xFF first.
        m_currentInt |= n << (m_currentIntCount << 3);
        m_length++;

        // After the fourth byte the word is stored, and a full block of 16 words is hashed at
        // once.
        if (m_currentIntCount == 3) {
            m_block[m_blockIndex++] = m_currentInt;
            if (m_blockIndex == 16) {
                calcBlock();
                m_blockIndex = 0;
            }
            m_currentIntCount = 0;
            m_currentInt = 0;
        } else {
            m_currentIntCount++;
        }
    }

    /**
     * Updates MD5Digest with an array of bytes.
     * @param buf byte array to update from.
     */
    public final void updateBytes(byte[] buf) {
        updateBytes(buf, 0, buf.length);
    }

    /**
     * Updates MD5Digest with an array of bytes.
     * @param buf byte array to update from.
     * @param offset offset within the array to update from.
     * @param length how much of the array to update
     */
    public final void updateBytes(byte[] buf, int offset, int length) {
        // From here on, length is the end index, not a count.
        length += offset;
        // PERFORMANCE: Optimize if this is the first time or if it is "aligned."
        if (m_currentIntCount == 0) {
            // While there is enough to fill 4 bytes,
            // fill a word at a time.
            while ((length - offset) >= 4) {
                // Masking with 0xFF undoes sign extension of negative bytes; the byte order
                // matches updateByte.
                m_block[m_blockIndex++] =
                    (((int) buf[offset++]) & 0xFF)
                    | ((((int) buf[offset++]) & 0xFF) << 8)
                    | ((((int) buf[offset++]) & 0xFF) << 16)
                    | ((((int) buf[offset++]) & 0xFF) << 24);
                if (m_blockIndex == 16) {
                    calcBlock();
                    m_blockIndex = 0;
                }
                // This loop bypasses updateByte, so the byte count is kept here.
                m_length += 4;
            }
        }

        // Finish the rest.
        while (offset < length) {
            // byte at a time ..
            updateByte(buf[offset++] & 0xFF);
        }
    }

    /**
     * Updates MD5Digest with a String
     * @param str String to update from.
     */
    public final void updateString(String str) {
        int i = 0;
        int len = str.length();

        // The word-at-a-time path runs only when no partial word is pending, otherwise the bytes
        // would land in the wrong positions. Chars are not masked, so each char fills one byte
        // position only when it is 255 or below.
        if (m_currentIntCount == 0) {
            while ((len - i) >= 4) {
                m_block[m_blockIndex++] =
                    ((int) str.charAt(i++))
                    | (((int) str.charAt(i++)) << 8)
                    | (((int) str.charAt(i++)) << 16)
                    | (((int) str.charAt(i++)) << 24);
                if (m_blockIndex == 16) {
                    calcBlock();
                    m_blockIndex = 0;
                }
                m_length += 4;
            }
        }

        // remaining byte by byte.
        while (i < len) {
            updateByte(str.charAt(i++));
        }
    }

    /**
     * Calculate the digest.
     * @return Result of the calculated digest.
     */
    public final byte[] digest() {
        // finish up with final block ..
        int currentInt = m_currentInt;
        // These are the object's live arrays and counters, so digest changes the object's state.
        int[] block = m_block;
        int blockIndex = m_blockIndex;
        int length = m_length;

        // Appends the 0x80 padding byte at the next free byte of the pending word; with no pending
        // bytes, that is byte 0 of a new word.
        currentInt |= 0x80 << (m_currentIntCount << 3);
        block[blockIndex++] = currentInt;
        zeroBlock(block, blockIndex);

        // Words 14 and 15 must be free for the length. Example: 55 bytes fill 13 words plus 3
        // bytes, so the padding completes word 13 and the length fits. 56 bytes fill 14 words, so
        // the padding takes word 14 and an extra block is needed.
        if (blockIndex <= 14) {
            // The bit length goes in word 14 and word 15 stays zero, so lengths are encoded in
            // full only below 2^29 bytes.
            length <<= 3;
            block[14] = length;
        } else {
            // overflow .. if blockIndex 15 .. Need to do a full block ..
            calcBlock();
            zeroBlock(block, 0);
            length <<= 3;
            block[14] = length;
        }

        calcBlock();
        byte[] digest = m_digest;

        // Each state word is written low byte first, in the order a, b, c, d.
        int val = m_a;
        digest[0] = (byte) (val & 0xFF);
        digest[1] = (byte) ((val >> 8) & 0xFF);
        digest[2] = (byte) ((val >> 16) & 0xFF);
        digest[3] = (byte) ((val >> 24) & 0xFF);

        val = m_b;
        digest[4] = (byte) (val & 0xFF);
        digest[5] = (byte) ((val >> 8) & 0xFF);
        digest[6] = (byte) ((val >> 16) & 0xFF);
        digest[7] = (byte) ((val >> 24) & 0xFF);

        val = m_c;
        digest[8] = (byte) (val & 0xFF);
        digest[9] = (byte) ((val >> 8) & 0xFF);
        digest[10] = (byte) ((val >> 16) & 0xFF);
        digest[11] = (byte) ((val >> 24) & 0xFF);

        val = m_d;
        digest[12] = (byte) (val & 0xFF);
        digest[13] = (byte) ((val >> 8) & 0xFF);
        digest[14] = (byte) ((val >> 16) & 0xFF);
        digest[15] = (byte) ((val >> 24) & 0xFF);

        return digest;
    }

    /**
     * Mixes the 16 words of m_block into the state over four rounds of 16 steps, then adds in the
     * values the state held at entry.
     */
    private final void calcBlock() {
        int a = m_a;
        int b = m_b;
        int c = m_c;
        int d = m_d;
        int[] block = m_block;

        // Copies of the state at entry, added back in after the rounds.
        int aa = a;
        int bb = b;
        int cc = c;
        int dd = d;

        /* Round 1 */
        a = ff(a, b, c, d, (block[0]), 7, 0xd76aa478); /* 1 */
        d = ff(d, a, b, c, (block[1]), 12, 0xe8c7b756); /* 2 */
        c = ff(c, d, a, b, (block[2]), 17, 0x242070db); /* 3 */
        b = ff(b, c, d, a, (block[3]), 22, 0xc1bdceee); /* 4 */
        a = ff(a, b, c, d, (block[4]), 7, 0xf57c0faf); /* 5 */
        d = ff(d, a, b, c, (block[5]), 12, 0x4787c62a); /* 6 */
        c = ff(c, d, a, b, (block[6]), 17, 0xa8304613); /* 7 */
        b = ff(b, c, d, a, (block[7]), 22, 0xfd469501); /* 8 */
        a = ff(a, b, c, d, (block[8]), 7, 0x698098d8); /* 9 */
        d = ff(d, a, b, c, (block[9]), 12, 0x8b44f7af); /* 10 */
        c = ff(c, d, a, b, (block[10]), 17, 0xffff5bb1); /* 11 */
        b = ff(b, c, d, a, (block[11]), 22, 0x895cd7be); /* 12 */
        a = ff(a, b, c, d, (block[12]), 7, 0x6b901122); /* 13 */
        d = ff(d, a, b, c, (block[13]), 12, 0xfd987193); /* 14 */
        c = ff(c, d, a, b, (block[14]), 17, 0xa679438e); /* 15 */
        b = ff(b, c, d, a, (block[15]), 22, 0x49b40821); /* 16 */

        /* Round 2 */
        a = gg(a, b, c, d, (block[1]), 5, 0xf61e2562); /* 17 */
        d = gg(d, a, b, c, (block[6]), 9, 0xc040b340); /* 18 */
        c = gg(c, d, a, b, (block[11]), 14, 0x265e5a51); /* 19 */
        b = gg(b, c, d, a, (block[0]), 20, 0xe9b6c7aa); /* 20 */
        a = gg(a, b, c, d, (block[5]), 5, 0xd62f105d); /* 21 */
        d = gg(d, a, b, c, (block[10]), 9, 0x2441453); /* 22 */
        c = gg(c, d, a, b, (block[15]), 14, 0xd8a1e681); /* 23 */
        b = gg(b, c, d, a, (block[4]), 20, 0xe7d3fbc8); /* 24 */
        a = gg(a, b, c, d, (block[9]), 5, 0x21e1cde6); /* 25 */
        d = gg(d, a, b, c, (block[14]), 9, 0xc33707d6); /* 26 */
        c = gg(c, d, a, b, (block[3]), 14, 0xf4d50d87); /* 27 */
        b = gg(b, c, d, a, (block[8]), 20, 0x455a14ed); /* 28 */
        a = gg(a, b, c, d, (block[13]), 5, 0xa9e3e905); /* 29 */
        d = gg(d, a, b, c, (block[2]), 9, 0xfcefa3f8); /* 30 */
        c = gg(c, d, a, b, (block[7]), 14, 0x676f02d9); /* 31 */
        b = gg(b, c, d, a, (block[12]), 20, 0x8d2a4c8a); /* 32 */

        /* Round 3 */
        a = hh(a, b, c, d, (block[5]), 4, 0xfffa3942); /* 33 */
        d = hh(d, a, b, c, (block[8]), 11, 0x8771f681); /* 34 */
        c = hh(c, d, a, b, (block[11]), 16, 0x6d9d6122); /* 35 */
        b = hh(b, c, d, a, (block[14]), 23, 0xfde5380c); /* 36 */
        a = hh(a, b, c, d, (block[1]), 4, 0xa4beea44); /* 37 */
        d = hh(d, a, b, c, (block[4]), 11, 0x4bdecfa9); /* 38 */
        c = hh(c, d, a, b, (block[7]), 16, 0xf6bb4b60); /* 39 */
        b = hh(b, c, d, a, (block[10]), 23, 0xbebfbc70); /* 40 */
        a = hh(a, b, c, d, (block[13]), 4, 0x289b7ec6); /* 41 */
        d = hh(d, a, b, c, (block[0]), 11, 0xeaa127fa); /* 42 */
        c = hh(c, d, a, b, (block[3]), 16, 0xd4ef3085); /* 43 */
        b = hh(b, c, d, a, (block[6]), 23, 0x4881d05); /* 44 */
        a = hh(a, b, c, d, (block[9]), 4, 0xd9d4d039); /* 45 */
        d = hh(d, a, b, c, (block[12]), 11, 0xe6db99e5); /* 46 */
        c = hh(c, d, a, b, (block[15]), 16, 0x1fa27cf8); /* 47 */
        b = hh(b, c, d, a, (block[2]), 23, 0xc4ac5665); /* 48 */

        /* Round 4 */
        a = ii(a, b, c, d, (block[0]), 6, 0xf4292244); /* 49 */
        d = ii(d, a, b, c, (block[7]), 10, 0x432aff97); /* 50 */
        c = ii(c, d, a, b, (block[14]), 15, 0xab9423a7); /* 51 */
        b = ii(b, c, d, a, (block[5]), 21, 0xfc93a039); /* 52 */
        a = ii(a, b, c, d, (block[12]), 6, 0x655b59c3); /* 53 */
        d = ii(d, a, b, c, (block[3]), 10, 0x8f0ccc92); /* 54 */
        c = ii(c, d, a, b, (block[10]), 15, 0xffeff47d); /* 55 */
        b = ii(b, c, d, a, (block[1]), 21, 0x85845dd1); /* 56 */
        a = ii(a, b, c, d, (block[8]), 6, 0x6fa87e4f); /* 57 */
        d = ii(d, a, b, c, (block[15]), 10, 0xfe2ce6e0); /* 58 */
        c = ii(c, d, a, b, (block[6]), 15, 0xa3014314); /* 59 */
        b = ii(b, c, d, a, (block[13]), 21, 0x4e0811a1); /* 60 */
        a = ii(a, b, c, d, (block[4]), 6, 0xf7537e82); /* 61 */
        d = ii(d, a, b, c, (block[11]), 10, 0xbd3af235); /* 62 */
        c = ii(c, d, a, b, (block[2]), 15, 0x2ad7d2bb); /* 63 */
        b = ii(b, c, d, a, (block[9]), 21, 0xeb86d391); /* 64 */

        // Add the "hidden" high-bits back in before adding ..
        m_a = ((a & 0x7fffffff) + (aa & 0x7fffffff))
              ^ (a & 0x80000000)
              ^ (aa & 0x80000000);
        // The same computation as add(), written inline.
        m_b = ((b & 0x7fffffff) + (bb & 0x7fffffff))
              ^ (b & 0x80000000)
              ^ (bb & 0x80000000);
        m_c = ((c & 0x7fffffff) + (cc & 0x7fffffff))
              ^ (c & 0x80000000)
              ^ (cc & 0x80000000);
        m_d = ((d & 0x7fffffff) + (dd & 0x7fffffff))
              ^ (d & 0x80000000)
              ^ (dd & 0x80000000);
    }

    /**
     * Clears words i through 15; i equal to 16 clears nothing.
     */
    private static final void zeroBlock(int[] block, int i) {
        while (i < 16) block[i++] = 0;
    }

    // 32-bit addition computed on the low 31 bits, with the high bits xor-ed back in
    private static final int add(int a, int b) {
        // This equals ordinary wrapping int addition: the low 31 bits sum and carry into bit 31,
        // and xor-ing both high bits adds them modulo 2.
        return ((a & 0x7fffffff) + (b & 0x7fffffff))
                ^ (a & 0x80000000) ^ (b & 0x80000000);
    }

    private static final int rotl32(int n, int s) {
        // Left rotation by s; every call here uses shifts from 4 to 23, so neither shift amount is
        // 0 or 32.
        return (n << s) | (n >>> (32 - s));
    }

    private static final int ff(int a, int b, int c, int d, int x, int s, int t) {
        // Round 1 step: the function takes c where b is set and d elsewhere; a plus that value
        // plus x plus t is rotated, then added to b.
        return add(rotl32(add(add(a, ((b & c) | ((~b) & d))), add(x, t)), s), b);
    }

    private static final int gg(int a, int b, int c, int d, int x, int s, int t) {
        // Round 2 step: takes b where d is set and c elsewhere.
        return add(rotl32(add(add(a, ((b & d) | (c & (~d)))), add(x, t)), s), b);
    }

    private static final int hh(int a, int b, int c, int d, int x, int s, int t) {
        // Round 3 step: uses the parity of b, c and d.
        return add(rotl32(add(add(a, (b ^ c ^ d)), add(x, t)), s), b);
    }

    private static final int ii(int a, int b, int c, int d, int x, int s, int t) {
        // Round 4 step: uses c xor (b or not d).
        return add(rotl32(add(add(a, (c ^ (b | (~d)))), add(x, t)), s), b);
    }
}
