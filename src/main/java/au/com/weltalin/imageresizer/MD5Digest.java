/*
 * Computes an MD5 hash incrementally. The update methods pack input bytes low byte first into
 * 32-bit words, holding up to three pending bytes in m_currentInt. Each time sixteen words fill
 * m_block, calcBlock mixes them into the four state words. digest appends the padding byte and the
 * bit length, runs the final one or two blocks and writes the state out as 16 bytes. digest leaves
 * the state at its final values, so reset must be called before the same object hashes another
 * input.
 */
package au.com.weltalin.imageresizer;

/**
 * Implementation of the MD5 algorithm.
 * Strings are digested one char per byte, so string input is expected to be plain ASCII.
 */
public final class MD5Digest {

    /**
     * Output buffer that digest returns itself, so each digest call overwrites bytes a caller may
     * still hold.
     */
    private byte[] m_digest = new byte[16];
    /**
     * One 64-byte block held as sixteen little-endian words. m_blockIndex is the next free slot
     * and is set back to 0 after every calcBlock.
     */
    private int[] m_block = new int[16];
    private int m_blockIndex;
    /**
     * Total bytes absorbed; digest multiplies it by 8 to store the length in bits.
     */
    private int m_length;
    /**
     * Bytes of the word being assembled. m_currentIntCount counts how many of them (0 to 3) are
     * already in place.
     */
    private int m_currentInt;
    private int m_currentIntCount;

    private int stateA = 0x67452301;
    private int stateB = 0xefcdab89;
    private int stateC = 0x98badcfe;
    private int stateD = 0x10325476;

    public MD5Digest() {
    }

    public final void reset() {
        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;
        m_currentInt = 0;
        m_currentIntCount = 0;
        m_blockIndex = 0;
        m_length = 0;
    }

    /**
     * Each byte is shifted to its position in the word: the first byte lands in bits 0-7 and the
     * third (count 2) in bits 16-23. byteVal must be 0 to 255, since higher bits would spill into
     * the next byte's position.
     */
    public final void updateByte(int byteVal) {
        m_currentInt |= (byteVal << (m_currentIntCount << 3));
        ++m_length;
        if (m_currentIntCount == 3) {
            m_block[m_blockIndex++] = m_currentInt;
            if (m_blockIndex == 16) {
                calcBlock();
                m_blockIndex = 0;
            }
            m_currentIntCount = 0;
            m_currentInt = 0;
        } else {
            ++m_currentIntCount;
        }
    }

    public final void updateBytes(byte[] byteVal) {
        updateBytes(byteVal, 0, byteVal.length);
    }

    /**
     * len is turned into an end index, so the loops compare off against it.
     */
    public final void updateBytes(byte[] byteVal, int off, int len) {
        len += off;

        // The four-byte fast path runs only when no partial word is pending, because otherwise the
        // bytes would land misaligned. In that case every byte goes through updateByte instead.
        if (m_currentIntCount == 0) {
            while (len - off >= 4) {
                // Masking with 0xFF stops sign extension: byte -1 becomes 0xFF rather than
                // 0xFFFFFFFF, which would flood the upper bits of the word.
                m_block[m_blockIndex++] = (byteVal[off++] & 0xFF)
                        | ((byteVal[off++] & 0xFF) << 8)
                        | ((byteVal[off++] & 0xFF) << 16)
                        | ((byteVal[off++] & 0xFF) << 24);

                if (m_blockIndex == 16) {
                    calcBlock();
                    m_blockIndex = 0;
                }
                m_length += 4;
            }
        }

        while (off < len) {
            updateByte(byteVal[off++] & 0xFF);
        }

    }

    public final void updateString(String input) {

        int i = 0;
        int n = input.length();

        // Uses the same aligned fast path as updateBytes. Char values enter unmasked, which is why
        // input is limited to single-byte characters.
        if (m_currentIntCount == 0) {
            while (n - i >= 4) {
                m_block[m_blockIndex++] = input.charAt(i++)
                        | (input.charAt(i++) << 8)
                        | (input.charAt(i++) << 16)
                        | (input.charAt(i++) << 24);
                if (m_blockIndex == 16) {
                    calcBlock();
                    m_blockIndex = 0;
                }
                m_length += 4;
            }
        }

        while (i < n) {
            updateByte(input.charAt(i++));
        }
    }

    /**
     * Padding puts 0x80 in the byte slot right after the last data byte. With one pending byte
     * (count 1) it goes in bits 8-15 and is ORed with that byte; with none it starts a fresh word.
     */
    public final byte[] digest() {

        int[] m_currentBlock = m_block;

        int index = m_blockIndex;
        int bitLength = m_length;

        int paddingBits = 0;

        if (m_currentIntCount == 0) {
            paddingBits = 0x00000080;
        } else if (m_currentIntCount == 1) {
            paddingBits = 0x00008000;
        } else if (m_currentIntCount == 2) {
            paddingBits = 0x00800000;
        } else { // m_currentIntCount == 3
            paddingBits = 0x80000000;
        }

        paddingBits |= m_currentInt;
        m_currentBlock[index++] = paddingBits;

        zeroBlock(m_currentBlock, index);

        // Word 14 must be free to hold the length. Example: 57 bytes leave 14 full words and one
        // pending byte, so the padding word takes slot 14 and index becomes 15. The length then
        // needs a second block that is otherwise empty. Word 15, the high half of the length,
        // stays zero.
        if (index <= 14) {
            m_currentBlock[14] = bitLength << 3;
        } else {
            calcBlock();
            zeroBlock(m_currentBlock, 0);

            // Length is counted in bytes and stored in bits.
            m_currentBlock[14] = bitLength << 3;
        }

        calcBlock();

        final byte[] r = m_digest;

        // Each state word is written low byte first, A through D, giving the 16-byte result.
        int xx = stateA;
        r[0] = (byte) (xx & 0xFF);
        r[1] = (byte) ((xx >> 8) & 0xFF);
        r[2] = (byte) ((xx >> 16) & 0xFF);
        r[3] = (byte) ((xx >> 24) & 0xFF);

        xx = stateB;
        r[4] = (byte) (xx & 0xFF);
        r[5] = (byte) ((xx >> 8) & 0xFF);
        r[6] = (byte) ((xx >> 16) & 0xFF);
        r[7] = (byte) ((xx >> 24) & 0xFF);

        xx = stateC;
        r[8] = (byte) (xx & 0xFF);
        r[9] = (byte) ((xx >> 8) & 0xFF);
        r[10] = (byte) ((xx >> 16) & 0xFF);
        r[11] = (byte) ((xx >> 24) & 0xFF);

        xx = stateD;
        r[12] = (byte) (xx & 0xFF);
        r[13] = (byte) ((xx >> 8) & 0xFF);
        r[14] = (byte) ((xx >> 16) & 0xFF);
        r[15] = (byte) ((xx >> 24) & 0xFF);

        return r;

    }

    /**
     * Processes the sixteen words in m_block in four rounds of sixteen steps. Each round has its
     * own mixing function, word order, shift amounts and constants, and the steps rotate which of
     * a, b, c and d is updated.
     */
    private final void calcBlock() {

        int[] x = m_block;
        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;

        int aa = a;
        int bb = b;
        int cc = c;
        int dd = d;

        a = stepSelectB(a, b, c, d, x[0], 7, 0xd76aa478);
        d = stepSelectB(d, a, b, c, x[1], 12, 0xe8c7b756);
        c = stepSelectB(c, d, a, b, x[2], 17, 0x242070db);
        b = stepSelectB(b, c, d, a, x[3], 22, 0xc1bdceee);
        a = stepSelectB(a, b, c, d, x[4], 7, 0xf57c0faf);
        d = stepSelectB(d, a, b, c, x[5], 12, 0x4787c62a);
        c = stepSelectB(c, d, a, b, x[6], 17, 0xa8304613);
        b = stepSelectB(b, c, d, a, x[7], 22, 0xfd469501);
        a = stepSelectB(a, b, c, d, x[8], 7, 0x698098d8);
        d = stepSelectB(d, a, b, c, x[9], 12, 0x8b44f7af);
        c = stepSelectB(c, d, a, b, x[10], 17, 0xffff5bb1);
        b = stepSelectB(b, c, d, a, x[11], 22, 0x895cd7be);
        a = stepSelectB(a, b, c, d, x[12], 7, 0x6b901122);
        d = stepSelectB(d, a, b, c, x[13], 12, 0xfd987193);
        c = stepSelectB(c, d, a, b, x[14], 17, 0xa679438e);
        b = stepSelectB(b, c, d, a, x[15], 22, 0x49b40821);

        a = stepSelectD(a, b, c, d, x[1], 5, 0xf61e2562);
        d = stepSelectD(d, a, b, c, x[6], 9, 0xc040b340);
        c = stepSelectD(c, d, a, b, x[11], 14, 0x265e5a51);
        b = stepSelectD(b, c, d, a, x[0], 20, 0xe9b6c7aa);
        a = stepSelectD(a, b, c, d, x[5], 5, 0xd62f105d);
        d = stepSelectD(d, a, b, c, x[10], 9, 0x02441453);
        c = stepSelectD(c, d, a, b, x[15], 14, 0xd8a1e681);
        b = stepSelectD(b, c, d, a, x[4], 20, 0xe7d3fbc8);
        a = stepSelectD(a, b, c, d, x[9], 5, 0x21e1cde6);
        d = stepSelectD(d, a, b, c, x[14], 9, 0xc33707d6);
        c = stepSelectD(c, d, a, b, x[3], 14, 0xf4d50d87);
        b = stepSelectD(b, c, d, a, x[8], 20, 0x455a14ed);
        a = stepSelectD(a, b, c, d, x[13], 5, 0xa9e3e905);
        d = stepSelectD(d, a, b, c, x[2], 9, 0xfcefa3f8);
        c = stepSelectD(c, d, a, b, x[7], 14, 0x676f02d9);
        b = stepSelectD(b, c, d, a, x[12], 20, 0x8d2a4c8a);

        a = stepParity(a, b, c, d, x[5], 4, 0xfffa3942);
        d = stepParity(d, a, b, c, x[8], 11, 0x8771f681);
        c = stepParity(c, d, a, b, x[11], 16, 0x6d9d6122);
        b = stepParity(b, c, d, a, x[14], 23, 0xfde5380c);
        a = stepParity(a, b, c, d, x[1], 4, 0xa4beea44);
        d = stepParity(d, a, b, c, x[4], 11, 0x4bdecfa9);
        c = stepParity(c, d, a, b, x[7], 16, 0xf6bb4b60);
        b = stepParity(b, c, d, a, x[10], 23, 0xbebfbc70);
        a = stepParity(a, b, c, d, x[13], 4, 0x289b7ec6);
        d = stepParity(d, a, b, c, x[0], 11, 0xeaa127fa);
        c = stepParity(c, d, a, b, x[3], 16, 0xd4ef3085);
        b = stepParity(b, c, d, a, x[6], 23, 0x04881d05);
        a = stepParity(a, b, c, d, x[9], 4, 0xd9d4d039);
        d = stepParity(d, a, b, c, x[12], 11, 0xe6db99e5);
        c = stepParity(c, d, a, b, x[15], 16, 0x1fa27cf8);
        b = stepParity(b, c, d, a, x[2], 23, 0xc4ac5665);

        a = stepComplement(a, b, c, d, x[0], 6, 0xf4292244);
        d = stepComplement(d, a, b, c, x[7], 10, 0x432aff97);
        c = stepComplement(c, d, a, b, x[14], 15, 0xab9423a7);
        b = stepComplement(b, c, d, a, x[5], 21, 0xfc93a039);
        a = stepComplement(a, b, c, d, x[12], 6, 0x655b59c3);
        d = stepComplement(d, a, b, c, x[3], 10, 0x8f0ccc92);
        c = stepComplement(c, d, a, b, x[10], 15, 0xffeff47d);
        b = stepComplement(b, c, d, a, x[1], 21, 0x85845dd1);
        a = stepComplement(a, b, c, d, x[8], 6, 0x6fa87e4f);
        d = stepComplement(d, a, b, c, x[15], 10, 0xfe2ce6e0);
        c = stepComplement(c, d, a, b, x[6], 15, 0xa3014314);
        b = stepComplement(b, c, d, a, x[13], 21, 0x4e0811a1);
        a = stepComplement(a, b, c, d, x[4], 6, 0xf7537e82);
        d = stepComplement(d, a, b, c, x[11], 10, 0xbd3af235);
        c = stepComplement(c, d, a, b, x[2], 15, 0x2ad7d2bb);
        b = stepComplement(b, c, d, a, x[9], 21, 0xeb86d391);

        // The block result is added to the starting state. Int overflow wraps, giving the required
        // addition modulo 2^32.
        stateA = a + aa;
        stateB = b + bb;
        stateC = c + cc;
        stateD = d + dd;
    }

    /**
     * Sets block[index] through block[15] to zero; it does nothing when index is 16.
     */
    private static final void zeroBlock(int[] block, int index) {

        while (index < 16) {
            block[index++] = 0;
        }

    }

    /**
     * Each step adds a, a function of b, c and d, the message word x and the constant t. It
     * rotates that sum left by s bits and then adds b. Here each bit of b picks the bit of c when
     * set and the bit of d when clear.
     */
    private static final int stepSelectB(int a, int b, int c, int d, int x, int s, int t) {
        int r = a + ((b & c) | (~b & d)) + x + t;
        // The unsigned shift >>> brings in zeros, so the two halves combine into a true rotation.
        // With >> the sign bits would be ORed in.
        return b + ((r << s) | (r >>> (32 - s)));
    }

    /**
     * Here each bit of d picks the bit of b when set and the bit of c when clear.
     */
    private static final int stepSelectD(int a, int b, int c, int d, int x, int s, int t) {
        int r = a + ((b & d) | (~d & c)) + x + t;
        return b + ((r << s) | (r >>> (32 - s)));
    }

    /**
     * The mixing function is the bitwise exclusive or of b, c and d.
     */
    private static final int stepParity(int a, int b, int c, int d, int x, int s, int t) {
        int r = a + (b ^ c ^ d) + x + t;
        return b + ((r << s) | (r >>> (32 - s)));
    }

    /**
     * The mixing function is c XOR (b OR NOT d).
     */
    private static final int stepComplement(int a, int b, int c, int d, int x, int s, int t) {
        int r = a + (c ^ (b | ~d)) + x + t;
        return b + ((r << s) | (r >>> (32 - s)));
    }

}
