/*
 * Looks up the views of the subscription-manager screen's layout once and keeps them as fields, so
 * screen code reaches the title, price, product name, contract text, header images and buttons
 * without searching again. inflate builds the layout with no parent and hands its LinearLayout
 * root to the constructor, which fills every field. getRoot gives that root back for the caller to
 * show.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renvozo.library.mtsubxml.R;

/** Binding of mtsub_vip__activity_vip_sub_manager (written by hand: nothing generates it here). */
public final class MtsubVipActivityVipSubManagerBinding implements ViewBinding {
    private final LinearLayout rootView;
    @Nullable
    public final TextView titleText;
    @Nullable
    public final TextView subtitleText;
    @Nullable
    public final TextView priceText;
    public final TextView productNameText;
    public final TextView contractText;
    public final ImageView backgroundImage;
    public final LinearLayout headerView;
    @Nullable
    public final ImageView backButton;
    @Nullable
    public final TextView turnOffButton;

    /**
     * One findViewById per field on the root; an absent id leaves its field null, whether or not
     * the field is annotated.
     */
    private MtsubVipActivityVipSubManagerBinding(LinearLayout rootView) {
        this.rootView = rootView;
        titleText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_manager_title);
        subtitleText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_manager_subtitle);
        priceText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_manager_price);
        productNameText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_manager_product_name);
        contractText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_manager_contract);
        backgroundImage = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_manager_bg);
        headerView = rootView.findViewById(R.id.mtsub_vip__fl_vip_sub_manager_header);
        backButton = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_mamanger_title_go_back);
        turnOffButton = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_manager_turnoff_automatic);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root's layout_ attributes produce no LayoutParams here. The cast
     * requires the layout's root to be a LinearLayout, otherwise it throws ClassCastException.
     */
    public static MtsubVipActivityVipSubManagerBinding inflate(LayoutInflater inflater) {
        return new MtsubVipActivityVipSubManagerBinding(
                (LinearLayout) inflater.inflate(R.layout.mtsub_vip__activity_vip_sub_manager, null, false));
    }
}
