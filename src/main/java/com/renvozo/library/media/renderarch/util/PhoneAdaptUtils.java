package com.renvozo.library.media.renderarch.util;

import android.os.Build;

/**
 * Device models that need adapted camera handling: reopening on a ratio change, and clearing the
 * screen before the first preview frame is drawn.
 */
public final class PhoneAdaptUtils {
    private static final String[] ADAPT_MODELS = {};
    private static final String[] CLEAR_SCREEN_MODELS = {};

    private PhoneAdaptUtils() {
    }

    public static boolean isAdaptPhone() {
        return contains(ADAPT_MODELS, Build.MODEL);
    }

    public static boolean needClearScreen() {
        return contains(CLEAR_SCREEN_MODELS, Build.MODEL);
    }

    private static boolean contains(String[] models, String model) {
        for (String m : models) {
            if (m.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }
}
