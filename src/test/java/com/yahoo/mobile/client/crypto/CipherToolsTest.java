/*
 * Encrypts a short string into memory through CipherTools' output stream, decrypts it through its
 * input stream, and checks both the round trip and the ciphertext length.
 */
package com.yahoo.mobile.client.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CipherToolsTest {

    @Test
    public void cacheStreamsAreEncryptedAndReadBack() throws Exception {
        ICipherTools cipher = new CipherTools(RuntimeEnvironment.getApplication());
        // The text is 19 bytes: one full 16-byte block plus 3 bytes, which padding fills out to a
        // second block, giving 32.
        byte[] plain = "cached episode list".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Closing the stream writes the final padded block, so the size is checked only after the
        // try block ends.
        try (OutputStream out = cipher.getCipherOutputStream(file)) {
            out.write(plain);
        }
        // AES/CBC with PKCS5 padding: one 16-byte block of ciphertext per block of text, padded up
        assertEquals(32, file.size());
        try (InputStream in = cipher.getCipherInputStream(new ByteArrayInputStream(file.toByteArray()))) {
            assertArrayEquals(plain, in.readAllBytes());
        }
    }
}
