package com.renvozo.library.analytics.base.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app holds an Android permission.
 */
public final class AndPermissionClient {
    private AndPermissionClient() {
    }

    /** The app may use the network: it holds INTERNET and the SDK's network switch is on. */
    public static boolean isNetworkEnabled(com.renvozo.library.analytics.base.content.TeemoConfig config, String tag) {
        return config != null
                && hasPermission(config.getContext(), android.Manifest.permission.INTERNET)
                && config.isSwitchOn(com.renvozo.library.analytics.base.content.Switcher.NETWORK);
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
