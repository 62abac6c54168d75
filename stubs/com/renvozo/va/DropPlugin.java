// Stand-in for the virtual-app (plugin) engine's repair: the engine reinstalls a hosted app from the copy installed on
// the device. Here the repair succeeds when that app is installed (its package is found) and fails with
// ERROR_NOT_INSTALLED otherwise; the result comes on a worker thread, as the engine's does.
package com.renvozo.va;

import android.content.pm.PackageManager;

import com.renvozo.library.application.BaseApplication;

public final class DropPlugin {
    public static final int ERROR_NOT_INSTALLED = -1;

    public interface OnRepairSuccess {
        void onSuccess(String pluginPkgName);
    }

    public interface OnRepairFail {
        void onFail(String pluginPkgName, int errorCode);
    }

    private DropPlugin() {
    }

    public static void repairPackage(String packageName, int flags, OnRepairSuccess success, OnRepairFail fail) {
        new Thread(() -> {
            boolean installed;
            try {
                BaseApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            if (installed) {
                if (success != null) success.onSuccess(packageName);
            } else if (fail != null) {
                fail.onFail(packageName, ERROR_NOT_INSTALLED);
            }
        }, "DropPlugin-repair").start();
    }
}
