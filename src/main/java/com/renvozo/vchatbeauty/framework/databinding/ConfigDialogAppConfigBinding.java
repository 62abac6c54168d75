/*
 * Holds the views of the app-config dialog layout as fields, filled once when inflate builds the
 * binding; the layout's root must be a FrameLayout. Callers read fields such as tvOk or
 * clickClearData, and getRoot hands back the FrameLayout to place in the dialog.
 */
package com.renvozo.vchatbeauty.framework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renvozo.vchatbeauty.framework.R;

/** Binding of config_dialog_app_config (written by hand). */
public final class ConfigDialogAppConfigBinding implements ViewBinding {
    /**
     * This field is private and exposed only through getRoot, as the ViewBinding interface
     * requires.
     */
    @NonNull private final FrameLayout rootView;
    @NonNull public final LinearLayout mainPanel;
    @NonNull public final ScrollView configContent;
    @NonNull public final LinearLayout llContainerFirst;
    @NonNull public final TextView tvAppInfo;
    @NonNull public final TextView tvModel;
    @NonNull public final TextView lyAb;
    @NonNull public final TextView reloadConfigFile;
    @NonNull public final TextView clickClearData;
    @NonNull public final TextView toTest;
    @NonNull public final TextView cameraOriImport;
    @NonNull public final TextView apmReportTest;
    @NonNull public final TextView tvOk;
    @NonNull public final TextView tvCancle;
    @NonNull public final TextView tvBack;

    /**
     * Ids are searched under rootView, including inside mainPanel and the ScrollView. A missing id
     * leaves its field null, and a view of a different class throws ClassCastException.
     */
    private ConfigDialogAppConfigBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        mainPanel = rootView.findViewById(R.id.main_panel);
        configContent = rootView.findViewById(R.id.config_content);
        llContainerFirst = rootView.findViewById(R.id.ll_container_first);
        tvAppInfo = rootView.findViewById(R.id.tv_app_info);
        tvModel = rootView.findViewById(R.id.tv_model);
        lyAb = rootView.findViewById(R.id.ly_ab);
        reloadConfigFile = rootView.findViewById(R.id.reload_config_file);
        clickClearData = rootView.findViewById(R.id.click_clear_data);
        toTest = rootView.findViewById(R.id.to_test);
        cameraOriImport = rootView.findViewById(R.id.camera_ori_import);
        apmReportTest = rootView.findViewById(R.id.apm_report_test);
        tvOk = rootView.findViewById(R.id.tv_ok);
        tvCancle = rootView.findViewById(R.id.tv_cancle);
        tvBack = rootView.findViewById(R.id.tv_back);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConfigDialogAppConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attach set to false so the root's layout_ attributes become
        // LayoutParams that fit that parent, while the adding itself happens below.
        View root = inflater.inflate(R.layout.config_dialog_app_config, parent, false);
        // With a null parent there is nothing to attach to, so attachToParent is ignored in that
        // case.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // The cast throws ClassCastException if the layout's root is not a FrameLayout.
        return new ConfigDialogAppConfigBinding((FrameLayout) root);
    }
}
