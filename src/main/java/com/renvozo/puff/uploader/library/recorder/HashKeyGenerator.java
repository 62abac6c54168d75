package com.renvozo.puff.uploader.library.recorder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The resume key of a file: MD5 of its path, size, modification time and the key param.
 */
public class HashKeyGenerator implements KeyGenerator {
    private final String keyParam;

    public HashKeyGenerator(String keyParam) {
        this.keyParam = keyParam == null ? "" : keyParam;
    }

    public String getKeyParam() {
        return keyParam;
    }

    @Override
    public String generate(File file) {
        return generateKey(file, keyParam);
    }

    public static String generateKey(File file, String keyParam) {
        String text = file.getAbsolutePath() + "|" + file.length() + "|" + file.lastModified() + "|" + keyParam;
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
