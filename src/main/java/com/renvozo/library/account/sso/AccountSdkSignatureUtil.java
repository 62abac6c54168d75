/*
 * Encrypts a password for account requests. encryptPassword passes the app's encrypt key to
 * encrypt, which returns Base64 text or null.
 */
package com.renvozo.library.account.sso;

import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.library.account.open.MTAccount;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption for the account requests: AES-CBC with a key made from the app's key
 * (SHA-256), the IV in front of the cipher text, Base64 over both.
 */
public class AccountSdkSignatureUtil {

    public static String encryptPassword(String password) {
        return encrypt(password, MTAccount.getEncryptKey());
    }

    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            // The key text is the given key, or the client id when the key is empty. Its SHA-256
            // digest is cut to the first 16 bytes to make an AES-128 key.
            byte[] k = MessageDigest.getInstance("SHA-256")
                    .digest((TextUtils.isEmpty(key) ? MTAccount.getClientId() : key).getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            // A fresh random IV is made on each call, so the same password gives different output
            // every time.
            new java.security.SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            // A 5-byte password pads to one 16-byte block, so out is 32 bytes and the Base64 text
            // is 44 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure gives null, the same as null input.
            return null;
        }
    }
}
