package com.renvozo.library.account.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.renvozo.library.account.webauth.AccountSdkTokenBroadcastReceiver;
import com.renvozo.library.util.ui.ClickThrottle;

/**
 * Base of every account page: loading dialog, toasts and the full/half-screen messages.
 */
public class BaseAccountSdkActivity extends AppCompatActivity {
    private ProgressDialog loadingDialog;

    /** True for a tap within 500 ms of the last accepted one (such taps are ignored). */
    public static boolean isFastClick() {
        return ClickThrottle.INSTANCE.isFastClick(500L);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A command receiver unregistered meanwhile is registered again when an account page opens.
        AccountSdkTokenBroadcastReceiver.reRegisterOnActivity(this);
    }

    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setCancelable(false);
            }
            if (!loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        });
    }

    public void dismissLoadingDialog() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    public void finishLoading() {
        dismissLoadingDialog();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    /** Hides the soft keyboard of the focused view. */
    public void hideKeyboard() {
        android.view.View focus = getCurrentFocus();
        if (focus != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showToast(String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    /** A message on a full-screen page. */
    public void showFullScreenMessage(String message) {
        showToast(message);
    }

    /** A message on a half-screen page. */
    public void showHalfScreenMessage(String message) {
        showToast(message);
    }

    public void finishActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
