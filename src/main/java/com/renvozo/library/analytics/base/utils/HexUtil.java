package com.renvozo.library.analytics.base.utils;

import com.renvozo.library.abtesting.util.AbFileUtil;

/**
 * Hex text and bytes.
 */
public final class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    public static byte[] hexToBytes(String hex) {
        return AbFileUtil.hexToBytes(hex);
    }

    /** The data with each byte XORed with the key's bytes in turn; an empty key leaves it as it is. */
    public static byte[] encrypt(byte[] data, String key) {
        byte[] out = data.clone();
        byte[] k = key == null ? new byte[0] : key.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (k.length == 0) {
            return out;
        }
        for (int i = 0; i < out.length; i++) {
            out[i] ^= k[i % k.length];
        }
        return out;
    }

    public static String bytesToHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = DIGITS[data[i] & 0xf];
        }
        return new String(out);
    }
}
