/*
 * Reads the running package's PackageInfo from the application context on every call, with no
 * caching. A failed package lookup yields null. The getters turn that null into an empty version
 * name or a version code of 0.
 */
package com.renvozo.library.util.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renvozo.library.application.BaseApplication;

/**
 * The running app's own package facts.
 */
public class AppUtils {

    private static PackageInfo getPackageInfo() {
        Context context = BaseApplication.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }
}
