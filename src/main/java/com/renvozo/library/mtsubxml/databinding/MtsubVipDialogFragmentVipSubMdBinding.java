/*
 * Holds direct references to the views of the VIP subscription dialog layout, so callers reach
 * them as fields instead of looking them up each time. The static inflate builds the view tree
 * from the layout, attaches it to the parent if asked, and hands the root to the private
 * constructor. The constructor resolves every field once with findViewById against that root. The
 * fields are final and set only there, and getRoot returns the same root the constructor received,
 * so inflate is the only way to get a binding.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.renvozo.library.mtsubxml.widget.FontIconView;

import com.renvozo.library.mtsubxml.R;

/** Binding of mtsub_vip__dialog_fragment_vip_sub_md (written by hand: nothing generates it here). */
public final class MtsubVipDialogFragmentVipSubMdBinding implements ViewBinding {
    /**
     * The layout's outermost view; inflate casts the inflated root to FrameLayout, so the layout's
     * root element must be a FrameLayout.
     */
    private final FrameLayout rootView;
    public final View backgroundView;
    public final ConstraintLayout contentLayout;
    public final ImageView defaultAvatar;
    public final ImageView avatarImage;
    public final ImageView avatarBorder;
    public final ImageView avatarDecoration;
    public final ImageView avatarVipIcon;
    public final TextView userNameText;
    public final TextView vipInfoText;
    public final LinearLayout meidouBalanceLayout;
    public final ImageView meidouIcon;
    public final TextView meidouBalanceText;
    public final LinearLayout agreementWrap;
    public final FontIconView subCheckMark;
    public final View subSelectedFrame;
    public final View subSelectedBackground;
    public final FrameLayout subLayout;
    public final TextView subTitleText;
    public final TextView subExplainText;
    public final RecyclerView mtsubVipRvVipSubVipProducts;
    public final LinearLayout purchaseLayout;
    public final FontIconView purchaseCheckMark;
    public final TextView purchaseTitleText;
    public final TextView purchaseExplainText;
    public final LinearLayout purchaseBannerLayout;
    public final TextView purchaseBannerText;
    public final View purchaseSelectedFrame;
    public final View purchaseSelectedBackground;
    public final LinearLayout singlePurchaseLayout;
    public final LinearLayout singleBannerLayout;
    public final TextView singleBannerText;
    public final TextView singleExplainText;
    public final TextView singleAgreementText;
    public final LinearLayout singleTitleContainer;
    public final TextView singleTitleText;
    public final LinearLayout submitLayout2;
    public final TextView singleSubmitTitle;
    public final TextView singleSubmitSubtitle;
    public final LinearLayout priceTipLayout;
    public final ImageView priceTipIcon;
    public final LinearLayout agreementWrap3;
    public final FontIconView mtsubVipIvVipProtocolAgreement3;
    public final TextView agreementText;
    public final LinearLayout agreementWrap4;
    public final FontIconView mtsubVipIvVipProtocolAgreement4;
    public final LinearLayout checkTipLayout;
    public final TextView checkTipText;
    public final LinearLayout submitLayout;
    public final TextView submitTitle;
    public final TextView submitSubtitle;
    public final LinearLayout meidouSubmitLayout;
    public final TextView meidouSubmitTitle;
    public final TextView meidouSubmitSubtitle;

    /**
     * Looks up each field once, by id, anywhere under rootView. findViewById returns null for an
     * id the inflated layout does not contain, so a field whose view is missing stays null even
     * though it is final.
     */
    private MtsubVipDialogFragmentVipSubMdBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // Field names don't always match the ids: defaultAvatar reads mtsub_vip__iv_vip_sub_avatar
        // while avatarImage reads the _user_avatar id. When changing the layout, check the id, not
        // the field name.
        backgroundView = rootView.findViewById(R.id.mtsub_vip__v_sub_background);
        contentLayout = rootView.findViewById(R.id.mtsub_vip__cl_vip_sub_dialog_card);
        defaultAvatar = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_avatar);
        avatarImage = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_user_avatar);
        avatarBorder = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_avatar_border);
        avatarDecoration = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_avatar_decoration);
        avatarVipIcon = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_avatar_vip_icon);
        userNameText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_user_name);
        vipInfoText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_vip_info);
        meidouBalanceLayout = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_meidou_ll);
        meidouIcon = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_meidou_icon);
        meidouBalanceText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_meidou_balance);
        agreementWrap = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_agreement_wrap);
        subCheckMark = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_check_mark);
        subSelectedFrame = rootView.findViewById(R.id.mtsub_vip__v_vip_sub_selected_frame);
        subSelectedBackground = rootView.findViewById(R.id.mtsub_vip__v_vip_sub_selected_background);
        subLayout = rootView.findViewById(R.id.mtsub_vip__fl_vip_sub_sub_layout);
        subTitleText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_sub_title);
        subExplainText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_sub_explain);
        mtsubVipRvVipSubVipProducts = rootView.findViewById(R.id.mtsub_vip__rv_vip_sub_vip_products);
        // The id prefix does not set the view type. purchaseLayout comes from an id ending in ll2,
        // and meidouBalanceLayout from one with an iv prefix, yet both are LinearLayouts. Only the
        // field's declared type counts, and a view of another type fails with ClassCastException
        // at this assignment.
        purchaseLayout = rootView.findViewById(R.id.mtsub_vip__iv_vip_ll2);
        purchaseCheckMark = rootView.findViewById(R.id.mtsub_vip__iv_vip_purchase_check_mark);
        purchaseTitleText = rootView.findViewById(R.id.mtsub_vip__tv_vip_purchase_title);
        purchaseExplainText = rootView.findViewById(R.id.mtsub_vip__tv_vip_purchase_explain);
        purchaseBannerLayout = rootView.findViewById(R.id.mtsub_vip__ll_vip_purchase_banner);
        purchaseBannerText = rootView.findViewById(R.id.mtsub_vip__tv_vip_purchase_banner);
        purchaseSelectedFrame = rootView.findViewById(R.id.mtsub_vip__v_vip_purchase_selected_frame);
        purchaseSelectedBackground = rootView.findViewById(R.id.mtsub_vip__v_vip_purchase_selected_background);
        singlePurchaseLayout = rootView.findViewById(R.id.mtsub_vip__ll_vip_single_purchase);
        singleBannerLayout = rootView.findViewById(R.id.mtsub_vip__ll_vip_single_banner);
        singleBannerText = rootView.findViewById(R.id.mtsub_vip__tv_vip_single_banner);
        singleExplainText = rootView.findViewById(R.id.mtsub_vip__tv_vip_single_explain);
        singleAgreementText = rootView.findViewById(R.id.mtsub_vip__tv_vip_single_agreement);
        singleTitleContainer = rootView.findViewById(R.id.mtsub_vip__ll_vip_single_title);
        singleTitleText = rootView.findViewById(R.id.mtsub_vip__tv_vip_single_title);
        // submitLayout2, submitLayout and meidouSubmitLayout are three distinct submit areas, each
        // with its own title and subtitle pair, so a change to one leaves the others as they are.
        submitLayout2 = rootView.findViewById(R.id.mtsub_vip__ll_vip_sub_product_submit2);
        singleSubmitTitle = rootView.findViewById(R.id.mtsub_vip__tv_vip_single_submit_title);
        singleSubmitSubtitle = rootView.findViewById(R.id.mtsub_vip__tv_vip_single_submit_subtitle);
        priceTipLayout = rootView.findViewById(R.id.mtsub_vip__ll_vip_price_tip);
        priceTipIcon = rootView.findViewById(R.id.mtsub_vip__iv_vip_price_tip);
        agreementWrap3 = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_agreement_wrap3);
        mtsubVipIvVipProtocolAgreement3 = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_agreement3);
        agreementText = rootView.findViewById(R.id.mtsub_vip__tv_vip_protocol_agreement);
        agreementWrap4 = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_agreement_wrap4);
        mtsubVipIvVipProtocolAgreement4 = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_agreement4);
        checkTipLayout = rootView.findViewById(R.id.mtsub_vip__ll_vip_check_tip);
        checkTipText = rootView.findViewById(R.id.mtsub_vip__tv_vip_check_tip);
        submitLayout = rootView.findViewById(R.id.mtsub_vip__ll_vip_sub_product_submit);
        submitTitle = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_submit_title);
        submitSubtitle = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_submit_subtitle);
        meidouSubmitLayout = rootView.findViewById(R.id.mtsub_vip__ll_vip_sub_product_submit_meidou);
        meidouSubmitTitle = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_meidou_submit_title);
        meidouSubmitSubtitle = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_meidou_submit_subtitle);
    }

    /**
     * The covariant return gives callers the FrameLayout type without a cast, while code that uses
     * the binding through the ViewBinding interface sees a View.
     */
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates against parent so the root gets layout params from it, but never lets the inflater
     * attach the view. Attaching happens here through addView, and only when attachToParent is
     * true, which then needs a non-null parent.
     */
    public static MtsubVipDialogFragmentVipSubMdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root rather than parent; with true
        // it would return parent, and the FrameLayout cast below would be applied to the wrong
        // view.
        View root = inflater.inflate(R.layout.mtsub_vip__dialog_fragment_vip_sub_md, parent, false);
        if (attachToParent) parent.addView(root);
        // If the layout root is not a FrameLayout, a ClassCastException is thrown here before any
        // field is bound.
        return new MtsubVipDialogFragmentVipSubMdBinding((FrameLayout) root);
    }
}
