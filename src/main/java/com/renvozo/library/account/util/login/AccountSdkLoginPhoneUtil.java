/*
 * Shows the two dialogs used after a phone-number login attempt. Both are non-cancelable, and in
 * both the sure button records a statistics event and opens the SMS verification login screen with
 * a new full-screen LoginSession that carries the given phone extra. The set-password dialog also
 * has an other button that opens password setup, passing the phone number and area code as
 * query-style parameters when the extra has a number. Both methods hand their work to the
 * activity's UI thread, so callers may invoke them from any thread.
 */
package com.renvozo.library.account.util.login;

import android.text.TextUtils;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.activity.login.AccountSdkLoginSmsActivity;
import com.renvozo.library.account.api.AccountStatisApi;
import com.renvozo.library.account.bean.AccountSdkPhoneExtra;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.open.LoginBuilder;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.UI;
import com.renvozo.library.account.widget.AccountSdkLoginBaseDialog;

public class AccountSdkLoginPhoneUtil {

    /**
     * 显示错误弹出进入短信校验登录框
     *
     * @param activity 上下文
     */
    public static void showLoginErrorDialog(final BaseAccountSdkActivity activity, final AccountSdkPhoneExtra phoneExtra) {
        // Activity.runOnUiThread runs the block at once when already on the main thread and posts
        // it otherwise; building and showing the dialog must happen on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With setCancelable(false), back press and outside taps do not close the dialog,
                // so the user has to choose one of its buttons.
                new AccountSdkLoginBaseDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(activity.getResources().getString(R.string.accountsdk_login_dialog_title))
                        .setContent(activity.getResources().getString(R.string.accountsdk_login_phone_error_pwd))
                        .setCancelText(activity.getResources().getString(R.string.accountsdk_cancel))
                        .setSureText(activity.getResources().getString(R.string.accountsdk_login_quick_dialog_sure))
                        .setOnDialogItemClick(new AccountSdkLoginBaseDialog.OnDialogItemClick() {

                            // In this dialog cancel records no event and starts nothing, unlike
                            // the cancel button of showSetPasswordDialog.
                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onSureClick() {
                                AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "3", "2", "C3A2L2S1");
                                // A fresh session with a full-screen LoginBuilder is built instead
                                // of reusing any session of the caller; only the phone extra is
                                // carried over, so the SMS screen can start from the same number.
                                LoginSession loginSession = new LoginSession(new LoginBuilder(UI.FULL_SCREEN));
                                loginSession.setPhoneExtra(phoneExtra);
                                AccountSdkLoginSmsActivity.start(activity, loginSession);
                            }

                            @Override
                            public void onOtherClick() {

                            }
                        })
                        .build()
                        .show();
            }
        });

    }

    /**
     * 显示设置密码提示框
     */
    public static void showSetPasswordDialog(final BaseAccountSdkActivity activity, final String phoneNumber, final AccountSdkPhoneExtra phoneExtra) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This event is sent when the dialog is shown, before any button is pressed; each
                // button then sends its own event.
                AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "3", "1", "C3A1L2");
                new AccountSdkLoginBaseDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(activity.getResources().getString(R.string.accountsdk_login_dialog_title))
                        .setContent(phoneNumber)
                        .setCancelText(activity.getResources().getString(R.string.accountsdk_cancel))
                        .setOtherText(activity.getResources().getString(R.string.accountsdk_login_phone_set_pwd))
                        .setSureText(activity.getResources().getString(R.string.accountsdk_login_quick_dialog_sure))
                        .setOnDialogItemClick(new AccountSdkLoginBaseDialog.OnDialogItemClick() {

                            @Override
                            public void onCancelClick() {
                                AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "3", "2", "C3A2L2S3");
                            }

                            @Override
                            public void onSureClick() {
                                AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "3", "2", "C3A2L2S1");
                                LoginSession loginSession = new LoginSession(new LoginBuilder(UI.FULL_SCREEN));
                                loginSession.setPhoneExtra(phoneExtra);
                                AccountSdkLoginSmsActivity.start(activity, loginSession);
                            }

                            @Override
                            public void onOtherClick() {
                                AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "3", "2", "C3A2L2S2");
                                // Parameters are built only when the extra has a non-empty number.
                                // For example, number 5550100 with area code 1 gives
                                // "phone=5550100&phone_cc=1", and with no area code it gives just
                                // "phone=5550100".
                                if (phoneExtra != null && !TextUtils.isEmpty(phoneExtra.getPhoneNumber())) {
                                    StringBuilder params = new StringBuilder("phone=").append(phoneExtra.getPhoneNumber());

                                    if (!TextUtils.isEmpty(phoneExtra.getAreaCode())) {
                                        params.append("&phone_cc=").append(phoneExtra.getAreaCode());
                                    }

                                    MTAccount.startSetPasswordWithParams(activity, params.toString());

                                } else {
                                    // When there is no extra or no number, password setup opens
                                    // without a prefilled phone.
                                    MTAccount.startSetPassword(activity);
                                }
                            }
                        })
                        .build()
                        .show();


            }
        });

    }
}
