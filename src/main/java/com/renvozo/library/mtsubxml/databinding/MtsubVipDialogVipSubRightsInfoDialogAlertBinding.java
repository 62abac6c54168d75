/*
 * Binds the rights info dialog: title, subtitle, an empty-state view, the rights list, two tips
 * and a close control, each found once by id under the inflated root. The static inflate inflates
 * with no parent and hands the LinearLayout root to the private constructor, and getRoot returns
 * it as a View.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.renvozo.library.mtsubxml.R;

/** Binding of mtsub_vip__dialog_vip_sub_rights_info_dialog_alert (written by hand: nothing generates it here). */
public final class MtsubVipDialogVipSubRightsInfoDialogAlertBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final TextView tvSubTitle;
    /**
     * emptyView and rvRights are separate views; this binding sets no visibility, so the caller
     * decides which one shows.
     */
    public final View emptyView;
    public final RecyclerView rvRights;
    public final TextView tvTipFirst;
    public final TextView tvTipSecond;
    public final View ivClose;

    private MtsubVipDialogVipSubRightsInfoDialogAlertBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvTitle = rootView.findViewById(R.id.mtsub_vip__tv_rights_title);
        tvSubTitle = rootView.findViewById(R.id.mtsub_vip__tv_rights_subtitle);
        emptyView = rootView.findViewById(R.id.mtsub_vip__tv_rights_empty);
        rvRights = rootView.findViewById(R.id.mtsub_vip__rv_rights);
        tvTipFirst = rootView.findViewById(R.id.mtsub_vip__tv_rights_tip_first);
        tvTipSecond = rootView.findViewById(R.id.mtsub_vip__tv_rights_tip_second);
        ivClose = rootView.findViewById(R.id.mtsub_vip__iv_rights_close);
    }

    /**
     * Declared as View rather than LinearLayout, and rootView is private, so callers get the
     * LinearLayout type only with a cast.
     */
    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Because the parent is null, the XML layout params of the root are dropped, and whatever
     * container receives the root must give it new ones; the root must be a LinearLayout.
     */
    public static MtsubVipDialogVipSubRightsInfoDialogAlertBinding inflate(LayoutInflater inflater) {
        return new MtsubVipDialogVipSubRightsInfoDialogAlertBinding(
                (LinearLayout) inflater.inflate(R.layout.mtsub_vip__dialog_vip_sub_rights_info_dialog_alert, null, false));
    }
}
