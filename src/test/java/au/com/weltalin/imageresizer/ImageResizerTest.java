/*
 * Tests ImageResizer's signed resize URLs and an MD5 digest class.
 */
package au.com.weltalin.imageresizer;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

import org.junit.Test;

public class ImageResizerTest {

    private static String b64(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Hashes the string with MD5Digest and writes each byte of the result as two lowercase hex
     * digits.
     */
    private static String md5Hex(String s) {
        MD5Digest md5 = new MD5Digest();
        md5.updateString(s);
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void resizeUrlIsSignedWithTheSecret() throws Exception {
        Properties test = new Properties();
        // the secret is kept reversed and Base64-encoded
        test.setProperty(ImageResizer.SECRET, b64("terces-tset".getBytes(StandardCharsets.UTF_8)));
        test.setProperty(ImageResizer.APPID, "testapp");
        test.setProperty(ImageResizer.HOST_URL, "http://127.0.0.1:9/lo/");
        ImageResizer.init(test);
        String src = "http://img.media.example/shows/a.jpg";
        String params = b64("q=80;fi=fill;w=320;h=180;appid=testapp".getBytes(StandardCharsets.UTF_8));
        // The signature is the Base64 MD5 of "/", the encoded params, "/", the source URL and the
        // secret, in that order.
        String signature = b64(MessageDigest.getInstance("MD5").digest(
                ("/" + params + "/" + src + "test-secret").getBytes(StandardCharsets.UTF_8)));

        // The expected URL is the host, "api/res/1.2/", the signature, the params and the source
        // URL, each separated by "/". The width and height appear only inside the params.
        assertEquals("http://127.0.0.1:9/lo/api/res/1.2/" + signature + "/" + params + "/" + src,
                ImageResizer.getResizeUrl(src, 320, 180));
        // other hosts are not resized
        assertEquals("http://cdn.example.org/a.jpg", ImageResizer.getResizeUrlMaintainAspect("http://cdn.example.org/a.jpg", 320, 180));

        // With the secret set to "x" and re-initialised, the test expects the source URL back
        // unsigned and unchanged.
        test.setProperty(ImageResizer.SECRET, "x");
        ImageResizer.init(test);
        assertEquals(src, ImageResizer.getResizeUrl(src, 320, 180));
    }

    @Test
    public void md5DigestMatchesTheReferenceVectors() {
        // Expected digests for the empty string, "abc" and a string of 80 digits.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5Hex(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5Hex("abc"));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
                md5Hex("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }
}
