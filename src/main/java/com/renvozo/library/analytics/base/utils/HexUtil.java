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

    public static String bytesToHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = DIGITS[data[i] & 0xf];
        }
        return new String(out);
    }
}
