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

    /** This process's name (API 28+ from the system, before that from /proc); null when unknown. */
    public static String getProcessName() {
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return android.app.Application.getProcessName();
        }
        String cmdline = IoUtil.readString(new java.io.File("/proc/self/cmdline"), 256);
        int end = cmdline.indexOf('\0');
        String name = (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
        return name.isEmpty() ? null : name;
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
            String process = getProcessName();
            if (process != null) {
                return process;
            }
        }
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** The MD5 (hex) of the app's first signing certificate; "" when it has none. */
    @SuppressWarnings("deprecation")
    public static String getSignatureMd5(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            return Md5Util.md5(info.signatures[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    /** The default locale's language and country, e.g. "zh_CN" ("en" without a country). */
    public static String getLanguageAndCountryCombine() {
        java.util.Locale locale = java.util.Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
