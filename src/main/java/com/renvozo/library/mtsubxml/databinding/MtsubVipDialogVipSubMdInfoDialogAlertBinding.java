/*
 * Gives the meidou info dialog's title, total, list, tip and close views as fields, each looked up
 * once from the inflated layout. inflate builds the tree with no parent and passes the root to the
 * private constructor; getRoot returns that same root.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.renvozo.library.mtsubxml.R;

/** Binding of mtsub_vip__dialog_vip_sub_md_info_dialog_alert (written by hand: nothing generates it here). */
public final class MtsubVipDialogVipSubMdInfoDialogAlertBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final TextView tvTotal;
    public final RecyclerView rvList;
    public final TextView tvTip;
    /**
     * Typed as a plain View, so any kind of view can act as the close control; without a cast only
     * View methods such as click handling are available.
     */
    public final View ivClose;

    private MtsubVipDialogVipSubMdInfoDialogAlertBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvTitle = rootView.findViewById(R.id.mtsub_md_info_title);
        tvTotal = rootView.findViewById(R.id.mtsub_md_info_total);
        rvList = rootView.findViewById(R.id.mtsub_md_info_list);
        tvTip = rootView.findViewById(R.id.mtsub_md_info_tip);
        ivClose = rootView.findViewById(R.id.mtsub_md_info_close);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's layout params from the XML are not applied, and the inflated
     * root must be a LinearLayout for this cast to succeed.
     */
    public static MtsubVipDialogVipSubMdInfoDialogAlertBinding inflate(LayoutInflater inflater) {
        return new MtsubVipDialogVipSubMdInfoDialogAlertBinding(
                (LinearLayout) inflater.inflate(R.layout.mtsub_vip__dialog_vip_sub_md_info_dialog_alert, null, false));
    }
}
