/*
 * Gives the open-setting screen's views as fields, looked up once when bind wraps a root the
 * caller has already inflated.
 */
package com.renvozo.vchatbeauty.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.renvozo.vchatbeauty.widget.SettingItemView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.vchatbeauty.R;

/** Binding of activity_open_setting (written by hand). */
public final class ActivityOpenSettingBinding extends ViewDataBinding {
    @NonNull public final LinearLayout llContainer;
    @NonNull public final SettingItemView messageSiv;
    @NonNull public final SettingItemView closeBatterySiv;
    @NonNull public final SettingItemView openFloatWindowSiv;
    @NonNull public final SettingItemView autoSettingSiv;
    @NonNull public final SettingItemView openNearbyDeviceSiv;
    @NonNull public final TextView settingStudyBtn;
    @NonNull public final View btnCancel;

    /**
     * The five setting rows must be SettingItemView instances and setting_study_btn a TextView, or
     * the implicit cast throws ClassCastException. An id that is absent under root leaves its
     * field null.
     */
    private ActivityOpenSettingBinding(@NonNull View root) {
        super(root);
        llContainer = root.findViewById(R.id.ll_container);
        messageSiv = root.findViewById(R.id.message_siv);
        closeBatterySiv = root.findViewById(R.id.close_battery_siv);
        openFloatWindowSiv = root.findViewById(R.id.open_float_window_siv);
        autoSettingSiv = root.findViewById(R.id.auto_setting_siv);
        openNearbyDeviceSiv = root.findViewById(R.id.open_nearby_device_siv);
        settingStudyBtn = root.findViewById(R.id.setting_study_btn);
        btnCancel = root.findViewById(R.id.btn_cancel);
    }

    /**
     * Nothing is inflated or cached here; each call looks up every id again under the given root.
     */
    @NonNull
    public static ActivityOpenSettingBinding bind(@NonNull View root) {
        return new ActivityOpenSettingBinding(root);
    }
}
