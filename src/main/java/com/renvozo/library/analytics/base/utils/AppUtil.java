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

    /** Whether the app's process runs 64-bit; null when that cannot be told. */
    public static Boolean is64Bit(Context context) {
        try {
            return android.os.Process.is64Bit();
        } catch (Throwable t) {
            return null;
        }
    }

    /** The app's package name (withProcessSuffix: the process's name as well, e.g. "pkg:remote"). */
    public static String getPackageName(Context context, boolean withProcessSuffix) {
        if (withProcessSuffix) {
            String process = android.app.Application.getProcessName();
            if (process != null) {
                return process;
            }
        }
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }
}
