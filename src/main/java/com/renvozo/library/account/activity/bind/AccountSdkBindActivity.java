/*
 * Full-screen activity that binds, verifies, changes or unbinds a phone number by SMS, with the
 * flow picked by the view model's BindUIMode. Callers build the intent with createIntent or
 * createIntentWithBindData, which put the mode, the handle code and flags into extras. onCreate
 * swaps in a factory so that requesting AccountSdkSmsViewModel yields an
 * AccountSdkSmsBindViewModel, then initViews sets texts and wires listeners and observers.
 * switchFragment moves between the phone input step and the code verify step. The back key, the
 * top bar buttons and onBackPressed all go through handleKeyDown and handleBackPress, which may
 * step back a fragment, skip binding, exit binding or close the page.
 */
package com.renvozo.library.account.activity.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.AccountActivityStackManager;
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity;
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsInputFragment;
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsVerifyFragment;
import com.renvozo.library.account.activity.screen.fragment.OnKeyDownHandler;
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsBindViewModel;
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsViewModel;
import com.renvozo.library.account.analytics.AccountAccessPage;
import com.renvozo.library.account.analytics.AccountAnalytics;
import com.renvozo.library.account.analytics.ScreenName;
import com.renvozo.library.account.api.AccountStatisApi;
import com.renvozo.library.account.bean.AccountSdkBindDataBean;
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean;
import com.renvozo.library.account.common.enums.BindUIMode;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.util.AccountSdkKeyboardManager;
import com.renvozo.library.account.util.AccountSdkUiManager;
import com.renvozo.library.account.widget.AccountSdkNewTopBar;

public class AccountSdkBindActivity extends BaseAccountLoginRegisterActivity {
    /**
     * contentText and topBar are set in initViews, which must run before switchFragment uses them.
     */
    private TextView contentText;
    private AccountSdkNewTopBar topBar;
    /**
     * Assigned in onCreate before initViews, because initViews registers listeners on it.
     */
    private AccountSdkSmsBindViewModel viewModel;

    /**
     * The event value is ignored; any bind failure returns to the input step.
     */
    private void onResetFragmentEvent(Integer bindEvent) {
        switchFragment(null);
    }

    private void handleBackPress(boolean isBackKeyPressed) {
        // Only createIntentWithBindData sets this extra, so intents from createIntent read false.
        boolean isActionWithClick = getIntent().getBooleanExtra("back_enabled", false);
        BindUIMode uiMode = viewModel.getBindUiMode();
        switch (uiMode) {
            // The verify, change and unbind flows fall straight through to the plain back at the
            // end.
            case VERIFY_BIND_PHONE:
            case CHANGE_PHONE:
            case UNBIND_PHONE:
                break;
            case IGNORE_AND_BIND: {
                // A plain back happens only for the back key, with exactly two type-11 pages
                // registered and back_enabled true; otherwise binding is skipped. A top bar click
                // passes false, so it always skips.
                if (!isBackKeyPressed || AccountActivityStackManager.getActivityCountOfType(11) != 2 || !isActionWithClick) {
                    viewModel.skipBindPhone(this);
                    return;
                }
                break;
            }
            case CANCEL_AND_BIND: {
                // There is no back key check here; when back_enabled is false the call is
                // exitBindPhone(this, true).
                if (AccountActivityStackManager.getActivityCountOfType(11) != 2 || !isActionWithClick) {
                    viewModel.exitBindPhone(this, !isActionWithClick);
                    return;
                }
                break;
            }
            default:
                break;
        }
        // Reached for the other modes and when the checks above allow a normal back.
        super.onBackPressed();
    }

    private boolean handleKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The fragment's own handler gets the key first; otherwise the verify step returns to the
        // input step instead of leaving the activity.
        if (fragment instanceof OnKeyDownHandler && ((OnKeyDownHandler) fragment).onKeyDown(keyCode, event)) {
            return true;
        } else if (fragment instanceof NewAccountSdkSmsVerifyFragment) {
            switchFragment(null);
            return true;
        }
        return false;
    }

    private void switchFragment(AccountSdkVerifyPhoneDataBean data) {
        Fragment fragment;
        // Null means the input step; non-null data means the verify step, showing the country code
        // and the encoded phone.
        if (data == null) {
            viewModel.setEnabled(true);
            fragment = NewAccountSdkSmsInputFragment.newInstance();
            BindUIMode uiMode = viewModel.getBindUiMode();
            if (uiMode == BindUIMode.UNBIND_PHONE || uiMode == BindUIMode.VERIFY_BIND_PHONE) {
                contentText.setText(R.string.account_sdk_verify_through_the_login_phone_number);
            } else if (uiMode == BindUIMode.CHANGE_PHONE) {
                contentText.setText(R.string.account_sdk_setting_no_registered_phone);
            } else {
                contentText.setText(R.string.accountsdk_bind_phone_second_tilte);
            }
            // Only IGNORE_AND_BIND changes the bar on the input step, hiding back and showing the
            // right icon; the verify branch always shows back and hides the right icon.
            if (uiMode == BindUIMode.IGNORE_AND_BIND) {
                topBar.setBackAndRightVisibility(View.GONE, View.VISIBLE);
                topBar.setRightImageResource(AccountSdkUiManager.getRightIconResource());
            }
        } else {
            // Clears the shared SMS code so the verify step starts empty.
            viewModel.getSmsCodeLiveData().setValue("");
            contentText.setText(getString(R.string.accoun_verification_code_sent_via_sms, data.getPhoneCC(), data.getPhoneEncode()));
            fragment = NewAccountSdkSmsVerifyFragment.newInstance();
            AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "12", "1", "C12A1L2");
            topBar.setBackAndRightVisibility(View.VISIBLE, View.GONE);
        }
        // replace keeps a single step in the container, and with no back stack entry, stepping
        // back is done by handleKeyDown.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content, fragment)
                .commit();
    }

    public static Intent createIntentWithBindData(@NonNull Context context,
            @NonNull BindUIMode uiMode,
            AccountSdkBindDataBean bindData,
            String publishCode,
            boolean withBackClick,
            boolean showOldPhoneUnbind) {
        Intent intent = createIntent(context, uiMode, publishCode);
        intent.putExtra("bind_data", bindData);
        intent.putExtra("back_enabled", withBackClick);
        intent.putExtra("show_unbind_old_phone", showOldPhoneUnbind);
        return intent;
    }

    public static Intent createIntent(@NonNull Context context, @NonNull BindUIMode uiMode, String publishCode) {
        Intent intent = new Intent(context, AccountSdkBindActivity.class);
        intent.putExtra("UiMode", uiMode);
        intent.putExtra("handle_code", publishCode);
        return intent;
    }

    private void onBindActionClick(BindUIMode mode, View view) {
        // A click first takes the same path as the back key; on the verify step it returns to the
        // input step and stops.
        if (handleKeyDown(KeyEvent.KEYCODE_BACK, null)) {
            return;
        }
        AccountSdkKeyboardManager.closeKeyboard(this);//点击 消除键盘
        // false here means IGNORE_AND_BIND always skips on a click.
        handleBackPress(false);
        String actionCode;
        SceneType sceneType;
        // Only the two bind modes send an analytics event; other modes return without one.
        if (mode == BindUIMode.CANCEL_AND_BIND) {
            actionCode = "C12A2L1S3";
            sceneType = SceneType.FULL_SCREEN;
        } else if (mode == BindUIMode.IGNORE_AND_BIND) {
            actionCode = "C12A2L1S4";
            sceneType = SceneType.FULL_SCREEN;
        } else {
            return;
        }
        AccountStatisApi.sendEvent(sceneType, "12", "2", actionCode);
    }

    @Override
    @NonNull
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // The cast in onCreate depends on this branch; any other class goes to the default
                // AndroidViewModelFactory.
                if (modelClass == AccountSdkSmsViewModel.class) {
                    return (T) new AccountSdkSmsBindViewModel(getApplication());
                }
                return ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(modelClass);
            }
        };
    }

    @Override
    public int getStackType() {
        // The type that the base onDestroy and handleBackPress count.
        return 11;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 20 with RESULT_OK is handled; the base class still forwards every
        // result to the Huawei login.
        if (20 == requestCode && RESULT_OK == resultCode) {
            boolean isUnderReview = false;
            String accountNoticeCode = "";
            String encryptPhone = null, cc = null;
            // With null data the defaults are false and empty, which leads to the else branch.
            if (data != null) {
                isUnderReview = data.getBooleanExtra("is_under_review", false);
                accountNoticeCode = data.getStringExtra("account_notice_code");
                cc = data.getStringExtra("phone_cc");
                encryptPhone = data.getStringExtra("phone");
            }
            // A pending review or a notice code ends the change-phone flow; otherwise unbind mode
            // unbinds and other modes return the launching intent as the result and finish.
            if (isUnderReview || !TextUtils.isEmpty(accountNoticeCode)) {
                viewModel.finishChangePhone(this, isUnderReview, accountNoticeCode, cc, encryptPhone);
            } else {
                if (BindUIMode.UNBIND_PHONE == viewModel.getBindUiMode()) {
                    viewModel.unbindPhone(this, null, "");
                } else {
                    setResult(resultCode, getIntent());
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress(true);
        // Sent after handleBackPress, even when that call has already closed the page.
        if (viewModel.isBindMode()) {
            AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "12", "2", "C12A2L1S6");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_login_bind_full_screen_activity);
        // The cast holds because the factory from getDefaultViewModelProviderFactory builds the
        // bind subclass.
        viewModel = (AccountSdkSmsBindViewModel) new ViewModelProvider(this).get(AccountSdkSmsViewModel.class);
        viewModel.loginWithSession(this, null);
        BindUIMode uiMode = viewModel.getBindUiMode();
        initViews(uiMode);
        if (viewModel.isBindMode()) {
            AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "12", "1", "C12A1L1");
        }
        // The screen always opens on the input step.
        switchFragment(null);
        AccountAccessPage accessPage;
        // The bind modes record whether the bind data carries login data.
        if (BindUIMode.CANCEL_AND_BIND == viewModel.getBindUiMode() || BindUIMode.IGNORE_AND_BIND == uiMode) {
            accessPage = new AccountAccessPage(SceneType.FULL_SCREEN,
                    ScreenName.SMS_BIND).setLoginProcess(viewModel.getBindData().getLoginData() != null);
        } else if (BindUIMode.UNBIND_PHONE == uiMode) {
            accessPage = new AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.SMS_UNBIND);
        } else if (BindUIMode.VERIFY_BIND_PHONE == uiMode) {
            accessPage = new AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.SMS_VERIFY_PHONE);
        } else if (BindUIMode.CHANGE_PHONE == uiMode) {
            accessPage = new AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.SMS_CHANGE_PHONE);
        } else {
            // Any other mode reports no page view.
            return;
        }
        AccountAnalytics.reportAccountView(accessPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is routed through the fragment handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initViews(BindUIMode bindUIMode) {
        TextView titleText = findViewById(R.id.accountsdk_login_top_title);
        contentText = findViewById(R.id.accountsdk_login_top_content);
        topBar = findViewById(R.id.accountsdk_login_top_bar);
        if (bindUIMode == BindUIMode.UNBIND_PHONE || bindUIMode == BindUIMode.VERIFY_BIND_PHONE) {
            titleText.setText(R.string.account_sdk_verify_login_phone);
        } else if (bindUIMode == BindUIMode.CHANGE_PHONE) {
            titleText.setText(R.string.account_sdk_setting_login_phone);
        }
        // One listener serves the view model, the back button and the right button, with the mode
        // captured at init.
        View.OnClickListener listener = v -> onBindActionClick(bindUIMode, v);
        viewModel.setClickListener(listener);
        topBar.setOnBackClickListener(listener);
        topBar.setOnRightBtnClickListener(listener);

        // New verify phone data moves to the verify step, and null moves back to the input step.
        viewModel.getVerifyPhoneLiveData().observe(this, this::switchFragment);
        viewModel.getBindFailLiveData().observe(this, this::onResetFragmentEvent);
    }
}
