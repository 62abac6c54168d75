package com.renvozo.library.media.renderarch.util;

import android.os.Build;

import java.util.Locale;

/**
 * Device quirks: phones whose camera needs adapting, and those whose screen must be cleared before
 * each preview frame.
 */
public final class PhoneAdaptUtils {
    private static final String[] ADAPT_MODELS = {"vivo x9", "oppo r9"};
    private static final String[] CLEAR_SCREEN_BRANDS = {"meizu"};

    private PhoneAdaptUtils() {
    }

    private static boolean contains(String[] list, String value) {
        String v = value == null ? "" : value.toLowerCase(Locale.US);
        for (String item : list) {
            if (v.contains(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAdaptPhone() {
        return contains(ADAPT_MODELS, Build.MODEL);
    }

    public static boolean needClearScreen() {
        return contains(CLEAR_SCREEN_BRANDS, Build.BRAND);
    }
}
