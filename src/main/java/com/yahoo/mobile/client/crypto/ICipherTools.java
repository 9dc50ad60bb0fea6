package com.yahoo.mobile.client.crypto;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps streams so that what is written is encrypted and what is read is decrypted.
 */
public interface ICipherTools {

    /** @return a stream that encrypts into pOutputStream, or pOutputStream itself when ciphering is off */
    OutputStream getCipherOutputStream(OutputStream pOutputStream);

    /** @return a stream that decrypts pInputStream, or pInputStream itself when ciphering is off */
    InputStream getCipherInputStream(InputStream pInputStream);
}
