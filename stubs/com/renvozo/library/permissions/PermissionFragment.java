// Part of the XXPermissions stand-in: the headless fragment that asks Android and hears its answer.
package com.renvozo.library.permissions;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 0x5E;

    interface Result {
        void onResult(List<String> granted, boolean doNotAskAgain);
    }

    private Result result;

    static void request(FragmentActivity activity, List<String> permissions, Result result) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.result = result;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || result == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        boolean doNotAskAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (!shouldShowRequestPermissionRationale(permissions[i])) {
                doNotAskAgain = true;
            }
        }
        Result r = result;
        result = null;
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        r.onResult(granted, doNotAskAgain);
    }
}
