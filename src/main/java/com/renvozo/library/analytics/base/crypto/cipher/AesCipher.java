/*
 * Encrypts or decrypts a whole buffer with AES in CBC mode and PKCS5 padding, turning every
 * failure into null instead of an exception.
 */
package com.renvozo.library.analytics.base.crypto.cipher;

import androidx.annotation.Nullable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding of the SDK's requests and answers.
 */
public final class AesCipher {
    private AesCipher() {
    }

    /** Null when the key or IV is unusable. */
    @Nullable
    public static byte[] encrypt(byte[] key, byte[] data, byte[] iv) {
        return run(Cipher.ENCRYPT_MODE, key, data, iv);
    }

    @Nullable
    public static byte[] decrypt(byte[] key, byte[] data, byte[] iv) {
        return run(Cipher.DECRYPT_MODE, key, data, iv);
    }

    @Nullable
    private static byte[] run(int mode, byte[] key, byte[] data, byte[] iv) {
        if (key == null || data == null || iv == null) {
            return null;
        }
        try {
            // A new Cipher per call, so threads share no state; a key not of 16, 24 or 32 bytes,
            // an IV not of 16 bytes, or bad padding on decrypt ends in the catch.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
