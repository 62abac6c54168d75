/*
 * Holds the views of the my-center layout as fields, each found once by id when bind wraps a root.
 * bind does not inflate anything; the caller inflates the layout and passes in its root.
 */
package com.renvozo.vchatbeauty.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.vchatbeauty.R;

/** Binding of activity_my_center (written by hand). */
public final class ActivityMyCenterBinding extends ViewDataBinding {
    @NonNull public final LinearLayout llContainer;
    @NonNull public final View btnCancel;
    @NonNull public final View csLayoutLogin;
    @NonNull public final TextView tvUserName;
    @NonNull public final TextView tvVipState;
    @NonNull public final TextView tvLoginState;
    @NonNull public final View vipCenterContainer;
    @NonNull public final CompoundButton swWeixinMirror;
    @NonNull public final View settingContainer;
    @NonNull public final View recoveryContainer;
    @NonNull public final View agreementContainer;
    @NonNull public final View aboutContainer;
    @NonNull public final View cancelAccountContainer;

    /**
     * Every id must be present under root, because findViewById returns null for a missing one.
     * The view for sw_weixin_mirror must be a CompoundButton and the text ids must be TextViews,
     * or the implicit cast here throws ClassCastException.
     */
    private ActivityMyCenterBinding(@NonNull View root) {
        super(root);
        llContainer = root.findViewById(R.id.ll_container);
        btnCancel = root.findViewById(R.id.btn_cancel);
        csLayoutLogin = root.findViewById(R.id.cs_layout_login);
        tvUserName = root.findViewById(R.id.tv_user_name);
        tvVipState = root.findViewById(R.id.tv_vip_state);
        tvLoginState = root.findViewById(R.id.tv_login_state);
        vipCenterContainer = root.findViewById(R.id.vip_center_container);
        swWeixinMirror = root.findViewById(R.id.sw_weixin_mirror);
        settingContainer = root.findViewById(R.id.setting_container);
        recoveryContainer = root.findViewById(R.id.recovery_container);
        agreementContainer = root.findViewById(R.id.agreement_container);
        aboutContainer = root.findViewById(R.id.about_container);
        cancelAccountContainer = root.findViewById(R.id.cancel_account_container);
    }

    /**
     * Each call builds a new binding, so calling it twice on one root gives two objects over the
     * same views.
     */
    @NonNull
    public static ActivityMyCenterBinding bind(@NonNull View root) {
        return new ActivityMyCenterBinding(root);
    }
}
