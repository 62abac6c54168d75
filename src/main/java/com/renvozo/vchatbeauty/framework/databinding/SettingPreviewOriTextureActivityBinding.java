/*
 * Holds the four views of the original-texture preview setting screen, looked up once under a
 * LinearLayout root when inflate creates the binding.
 */
package com.renvozo.vchatbeauty.framework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.renvozo.vchatbeauty.framework.R;

/** Binding of setting_preview_ori_texture_activity (written by hand). */
public final class SettingPreviewOriTextureActivityBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final CompoundButton switchPreviewImport;
    @NonNull public final Button btnSettingPath;
    @NonNull public final Button btnSettingOk;
    @NonNull public final ImageView ivPreview;

    /**
     * switch_preview_import must be a CompoundButton, the two button ids Buttons and iv_preview an
     * ImageView, or the assignment's cast throws. A missing id leaves its field null.
     */
    private SettingPreviewOriTextureActivityBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        switchPreviewImport = rootView.findViewById(R.id.switch_preview_import);
        btnSettingPath = rootView.findViewById(R.id.btn_setting_path);
        btnSettingOk = rootView.findViewById(R.id.btn_setting_ok);
        ivPreview = rootView.findViewById(R.id.iv_preview);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingPreviewOriTextureActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated without a parent, so the root's layout_ attributes are not turned
        // into LayoutParams. This suits a root passed to setContentView, which supplies its own.
        View root = inflater.inflate(R.layout.setting_preview_ori_texture_activity, null, false);
        return new SettingPreviewOriTextureActivityBinding((LinearLayout) root);
    }
}
