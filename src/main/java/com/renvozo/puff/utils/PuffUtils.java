package com.renvozo.puff.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Helpers of the upload SDK.
 */
public final class PuffUtils {
    private PuffUtils() {
    }

    /** The message on one line, at most 512 characters. */
    public static String formatMessage(String message) {
        if (message == null) {
            return "";
        }
        String one = message.replace('\n', ' ').replace('\r', ' ');
        return one.length() > 512 ? one.substring(0, 512) : one;
    }

    /** Hex MD5 of the file; "" when it cannot be read. */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** The bytes as lower-case hex text. */
    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
