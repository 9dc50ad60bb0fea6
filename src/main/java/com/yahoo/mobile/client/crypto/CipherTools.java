package com.yahoo.mobile.client.crypto;

import android.content.Context;
import android.support.annotation.NonNull;

import com.yahoo.mobile.client.android.libs.yapps.R;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptographic utilities for wrapping cache streams in AES encryption and decryption.
 * <p/>
 * <b>CAUTION: THIS IS <b>NOT</b> STRONG ENCRYPTION!<br/><br/>
 * The key and IV are fixed, so the same input always gives the same output.
 */
public class CipherTools implements ICipherTools {
    private static final String TAG = CipherTools.class.getSimpleName();

    /** Algorithm to encrypt/decrypt with */
    private static final String CIPHER_CONFIG = "AES/CBC/PKCS5Padding";

    /** 256-bit, 32 byte secret key for encrypting/decrypting (cache) */
    private static final byte[] CACHE_KEY = new byte[32];

    /** 128-bit, 16 byte Initialization Vector for encrypting/decrypting (cache) */
    private static final byte[] CACHE_IV = new byte[16];

    /** AES SecretKeySpec for encrypting/decrypting (cache) */
    public static final SecretKeySpec CACHE_KEY_SPEC = new SecretKeySpec(CACHE_KEY,
            "AES");

    /** CBC IvParameterSpec for encrypting/decrypting (cache) */
    public static final IvParameterSpec CACHE_IV_SPEC =
            new IvParameterSpec(CACHE_IV);

    /** Context */
    private final Context mAppContext;

    public CipherTools(@NonNull Context context) {
        // Save app context to prevent leaks
        mAppContext = context.getApplicationContext();
    }

    /** @return a new Cipher on success, null otherwise */
    private Cipher getNewDecryptCipher() {
        Cipher pCipher = null;

        try {
            // New AES cipher instance with PKCS padding
            pCipher = Cipher.getInstance(CIPHER_CONFIG);

            // Init
            pCipher.init(Cipher.DECRYPT_MODE, CACHE_KEY_SPEC, CACHE_IV_SPEC);

        } catch (NoSuchAlgorithmException e) {
            if (Log.sLogLevel <= android.util.Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        } catch (NoSuchPaddingException e) {
            if (Log.sLogLevel <= android.util.Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        } catch (InvalidKeyException e) {
            if (Log.sLogLevel <= android.util.Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        } catch (InvalidAlgorithmParameterException e) {
            if (Log.sLogLevel <= android.util.Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        }

        return pCipher;
    }

    /** @return a new Cipher on success, null otherwise */
    private Cipher getNewEncryptCipher() {
        Cipher pCipher = null;

        try {
            // New AES cipher instance with PKCS padding
            pCipher = Cipher.getInstance(CIPHER_CONFIG);

            // Init
            pCipher.init(Cipher.ENCRYPT_MODE, CACHE_KEY_SPEC, CACHE_IV_SPEC);

        } catch (NoSuchAlgorithmException e) {
            if (Log.sLogLevel <= android.util.Log.ERROR)
                Log.e(TAG, "Error initalizing cipher", e);
        } catch (NoSuchPaddingException e) {
            if (Log.sLogLevel <= android.util.Log.ERROR)
                Log.e(TAG, "Error initalizing cipher", e);
        } catch (InvalidKeyException e) {
            if (Log.sLogLevel <= android.util.Log.ERROR)
                Log.e(TAG, "Error initalizing cipher", e);
        } catch (InvalidAlgorithmParameterException e) {
            if (Log.sLogLevel <= android.util.Log.ERROR)
                Log.e(TAG, "Error initalizing cipher", e);
        }

        return pCipher;
    }

    @Override
    public OutputStream getCipherOutputStream(OutputStream pOutputStream) {
        if (mAppContext.getResources().getBoolean(R.bool.ENABLE_CIPHER)){
            Cipher pCipher = getNewEncryptCipher();
            if (null != pCipher) {
                pOutputStream = new CipherOutputStream(pOutputStream,
                        pCipher);
            }
        }

        return pOutputStream;
    }

    @Override
    public InputStream getCipherInputStream(InputStream pInputStream) {
        if (mAppContext.getResources().getBoolean(R.bool.ENABLE_CIPHER)){
            Cipher pCipher = getNewDecryptCipher();
            if (null != pCipher) {
                pInputStream = new CipherInputStream(pInputStream,
                        pCipher);
            }
        }

        return pInputStream;
    }
}
