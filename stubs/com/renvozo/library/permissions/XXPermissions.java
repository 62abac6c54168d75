// Stand-in for the runtime-permission library XXPermissions (not served by Maven Central): asks Android for the
// permissions not yet granted through a headless fragment and reports granted and refused ones to the callback.
package com.renvozo.library.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** Starts a new request: the permissions of an earlier one are dropped. */
    public XXPermissions newRequest() {
        permissions.clear();
        return this;
    }

    public XXPermissions permission(String... names) {
        Collections.addAll(permissions, names);
        return this;
    }

    /** Asks for the permissions not yet granted; with none missing the callback hears at once. */
    public void request(OnPermissionCallback callback) {
        final List<String> asked = new ArrayList<>(permissions);
        List<String> missing = new ArrayList<>();
        for (String permission : asked) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted(asked, true);
            }
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            if (callback != null) {
                callback.onDenied(missing, false);
            }
            return;
        }
        PermissionFragment.request((FragmentActivity) activity, missing, (grantedNow, doNotAskAgain) -> {
            if (callback == null) {
                return;
            }
            // What the answer leaves out (a request Android cancelled) stays refused.
            List<String> refused = new ArrayList<>(missing);
            refused.removeAll(grantedNow);
            List<String> granted = new ArrayList<>(asked);
            granted.removeAll(refused);
            if (!granted.isEmpty()) {
                callback.onGranted(granted, refused.isEmpty());
            }
            if (!refused.isEmpty()) {
                callback.onDenied(refused, doNotAskAgain);
            }
        });
    }

    public static boolean isGranted(Context context, String... names) {
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the system's settings page of this app, where its permissions are switched. */
    public static void startPermissionActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
