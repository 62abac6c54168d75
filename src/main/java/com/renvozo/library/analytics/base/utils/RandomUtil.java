package com.renvozo.library.analytics.base.utils;

import java.security.SecureRandom;

/**
 * Random values of the SDK (IVs, ids).
 */
public final class RandomUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    /** length hex digits. */
    public static String randomHexString(int length) {
        byte[] b = new byte[(length + 1) / 2];
        RANDOM.nextBytes(b);
        return HexUtil.bytesToHex(b).substring(0, length);
    }
}
