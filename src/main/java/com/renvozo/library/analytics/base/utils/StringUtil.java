package com.renvozo.library.analytics.base.utils;

import android.text.TextUtils;

/**
 * Text helpers of the SDK.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** Equal texts, null and "" counting as the same. */
    public static boolean equals(String a, String b) {
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        }
        return TextUtils.equals(a, b);
    }
}
