package com.renvozo.puff.uploader.library.recorder;

import com.renvozo.puff.utils.PuffUtils;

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
            return PuffUtils.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
