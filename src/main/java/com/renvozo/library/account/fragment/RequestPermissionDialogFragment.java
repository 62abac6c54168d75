/*
 * Shows a dialog with the first permission's title and text while the system prompt asks for every
 * listed permission in one request. onCreate sends that request only when the fragment is first
 * created, not when it is recreated. The answer arrives in onRequestPermissionsResult, which
 * passes the listed names and the grant codes to the callback and then dismisses the dialog. An
 * empty list dismisses the dialog at once without asking.
 */
package com.renvozo.library.account.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Explains the permissions while the system asks for them; the callback gets the results, then
 * the dialog closes.
 */
public class RequestPermissionDialogFragment extends DialogFragment {
    private static final int REQUEST_CODE = 0x5702;

    public interface Callback {
        void onResult(List<String> permissions, int[] grantResults);
    }

    private final List<AccountPermissionBean> permissions;
    private final Callback callback;

    /**
     * This form has no permissions and no callback, so onCreate dismisses it straight away.
     */
    public RequestPermissionDialogFragment() {
        this(Collections.emptyList(), null);
    }

    public RequestPermissionDialogFragment(List<AccountPermissionBean> permissions, Callback callback) {
        this.permissions = permissions;
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions.isEmpty()) {
            dismissAllowingStateLoss();
            return;
        }
        // A recreated fragment (savedInstanceState set) does not ask again, so rotating the screen
        // does not raise a second system prompt.
        if (savedInstanceState == null) {
            requestPermissions(names().toArray(new String[0]), REQUEST_CODE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AccountPermissionBean first = permissions.isEmpty() ? null : permissions.get(0);
        return new AlertDialog.Builder(requireContext())
                .setTitle(first == null ? "" : first.title)
                .setMessage(first == null ? "" : first.desc)
                .create();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (AccountPermissionBean bean : permissions) {
            names.add(bean.permission);
        }
        return names;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            if (callback != null) {
                // The names come from the beans, not from the system's array, in the order they
                // were requested.
                callback.onResult(names(), grantResults);
            }
            dismissAllowingStateLoss();
        }
    }
}
