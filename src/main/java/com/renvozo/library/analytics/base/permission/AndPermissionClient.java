package com.renvozo.library.analytics.base.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app holds an Android permission.
 */
public final class AndPermissionClient {
    private AndPermissionClient() {
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }
}
