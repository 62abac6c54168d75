/*
 * Finds the redeem-code screen's views by id once: the submit button, back button, code input,
 * hint text and clear icon. inflate builds the layout with no parent, and the constructor fills
 * the fields from its LinearLayout root, which getRoot returns.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.renvozo.library.mtsubxml.R;

/** Binding of mtsub_vip__activity_vip_sub_redeemcode (written by hand: nothing generates it here). */
public final class MtsubVipActivityVipSubRedeemcodeBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView submitButton;
    public final ImageView backButton;
    public final EditText codeInput;
    public final TextView hintText;
    public final ImageView clearIcon;

    private MtsubVipActivityVipSubRedeemcodeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.submitButton = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_redeem_code_bt);
        // Same id as the manager screen's back button; an id only has to be unique within one
        // inflated tree.
        this.backButton = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_mamanger_title_go_back);
        this.codeInput = rootView.findViewById(R.id.mtsub_vip__et_vip_sub_redeem_code);
        this.hintText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_redeem_code_hint);
        this.clearIcon = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_redeem_code_clear);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Without a parent, the root's layout_ attributes are not applied here. A root other than
     * LinearLayout throws ClassCastException.
     */
    public static MtsubVipActivityVipSubRedeemcodeBinding inflate(LayoutInflater inflater) {
        return new MtsubVipActivityVipSubRedeemcodeBinding(
                (LinearLayout) inflater.inflate(R.layout.mtsub_vip__activity_vip_sub_redeemcode, null, false));
    }
}
