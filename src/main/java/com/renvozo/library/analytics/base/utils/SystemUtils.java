package com.renvozo.library.analytics.base.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * System settings the SDK honours.
 */
final class SystemUtils {
    private SystemUtils() {
    }

    /** False when the user limited ad tracking in the system settings. */
    static boolean isTrackingAllowed(Context context) {
        if (context == null) {
            return true;
        }
        return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 0;
    }
}
