/*
 * Returns the telephony network type code, or the caller's fallback when the service is missing,
 * reports unknown, or the permission is refused.
 */
package com.renvozo.library.analytics.base.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile network's type as the telephony service reports it.
 */
final class NetworkFor5GUtil {
    private NetworkFor5GUtil() {
    }

    static int getNetworkType(Context context, int fallback) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return fallback;
            }
            // From API 24 the data network's type is read; earlier versions use getNetworkType.
            int type = android.os.Build.VERSION.SDK_INT >= 24 ? tm.getDataNetworkType() : tm.getNetworkType();
            return type == TelephonyManager.NETWORK_TYPE_UNKNOWN ? fallback : type;
        } catch (SecurityException e) {
            return fallback;
        }
    }
}
