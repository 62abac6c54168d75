package com.renvozo.library.analytics.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's own version as the package manager reports it.
 */
public final class AppUtil {
    private AppUtil() {
    }

    /** "" when the package is not found. */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }
}
