/*
 * Small lookups of app and device facts. Some use the context passed in, others the
 * BaseApplication instance.
 */
package com.renvozo.library.account.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import java.util.UUID;

/**
 * Facts about this app and device the account pages and requests use.
 */
public class AccountSdkAppUtils {
    private static String uuid;

    /**
     * Returns true when the package manager knows the package. A missing package throws
     * NameNotFoundException, which is read as not installed.
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            BaseApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getAppVersion() {
        try {
            Context c = BaseApplication.getApplication();
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A value of the app's manifest meta-data; "" when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object v = info.metaData == null ? null : info.metaData.get(key);
            // A non-string value, such as the number 123, is returned as its text "123".
            return v == null ? "" : String.valueOf(v);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The id is made once per process and kept only in memory, so a new process gets a new id. The
     * method is synchronized, so threads racing on the first call share one value.
     */
    public static synchronized String getUUID() {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    public static String getGid() {
        return com.renvozo.library.analytics.Teemo.getGid();
    }

    /** A name as shown: blank becomes "". */
    public static String toDisplayText(String text) {
        // Null or empty gives "". Otherwise the text is trimmed, so "  Tom " becomes "Tom" and an
        // all-blank "   " becomes "".
        return TextUtils.isEmpty(text) ? "" : text.trim();
    }

    /**
     * Follows the same rule as toDisplayText.
     */
    public static String formatScreenName(String name) {
        return toDisplayText(name);
    }
}
