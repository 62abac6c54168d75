/*
 * Finds the phone-entry views of the SMS login form once from its root and also stores a scene
 * type; setting the scene is the only thing here that changes a view.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.R;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.widget.AccountCustomButton;
import com.renvozo.library.account.widget.AccountSdkClearEditText;

/**
 * Binding of accountsdk_login_sms_input_fragment (written by hand).
 */
public class AccountsdkLoginSmsInputFragmentBinding extends ViewDataBinding {
    @NonNull public final TextView tvLoginAreacode;
    @NonNull public final AccountSdkClearEditText etLoginPhone;
    @NonNull public final AccountCustomButton btnLoginGetSms;
    @NonNull public final TextView tvLoginByPassword;
    @NonNull public final TextView tvIgnoreBind;
    @NonNull public final TextView tvPhoneUnavailable;
    /**
     * Null until setSceneType is called; the getter returns whatever was last set.
     */
    private SceneType sceneType;

    private AccountsdkLoginSmsInputFragmentBinding(View root) {
        super(root);
        tvLoginAreacode = root.findViewById(R.id.tv_login_areacode);
        etLoginPhone = root.findViewById(R.id.et_login_phone);
        btnLoginGetSms = root.findViewById(R.id.btn_login_get_sms);
        tvLoginByPassword = root.findViewById(R.id.tv_login_by_password);
        tvIgnoreBind = root.findViewById(R.id.tv_ignore_bind);
        // Until a scene is set, the password link keeps the visibility the layout gave it.
        tvPhoneUnavailable = root.findViewById(R.id.tv_phone_unavailable);
    }

    /** The scene: half screen pages hide the password-login link. */
    public void setSceneType(SceneType sceneType) {
        this.sceneType = sceneType;
        // Only FULL_SCREEN shows the link; HALF_SCREEN, AD_HALF_SCREEN and null all give GONE,
        // which also removes its space from the layout.
        tvLoginByPassword.setVisibility(sceneType == SceneType.FULL_SCREEN ? View.VISIBLE : View.GONE);
    }

    public SceneType getSceneType() {
        return sceneType;
    }

    @NonNull
    public static AccountsdkLoginSmsInputFragmentBinding bind(@NonNull View root) {
        return new AccountsdkLoginSmsInputFragmentBinding(root);
    }
}
