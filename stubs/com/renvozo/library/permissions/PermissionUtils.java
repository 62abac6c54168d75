// Part of the XXPermissions stand-in: permission checks used outside a request.
package com.renvozo.library.permissions;

import android.Manifest;
import android.content.Context;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** Whether the app may read and write shared storage. */
    public static boolean hasStoragePermission(Context context) {
        return XXPermissions.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
