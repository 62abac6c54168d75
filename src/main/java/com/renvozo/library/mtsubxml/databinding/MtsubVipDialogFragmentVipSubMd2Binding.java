/*
 * Holds every view of the VIP subscription dialog's layout, found once by id, so the window's code
 * reaches the banner, account row, rights, product list, protocol and agreement rows, prices,
 * submit buttons and footer links through fields. inflate builds the tree against the given parent
 * for its layout params and attaches it only when asked. It then passes the FrameLayout root to
 * the constructor, which fills every field, and getRoot returns that root.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.renvozo.library.mtsubxml.widget.FlexBoxLayout;
import com.renvozo.library.mtsubxml.widget.FontIconView;

import com.renvozo.library.mtsubxml.R;

/** Binding of mtsub_vip__dialog_fragment_vip_sub_md2 (written by hand: nothing generates it here). */
public final class MtsubVipDialogFragmentVipSubMd2Binding implements ViewBinding {
    private final FrameLayout rootView;
    public final View mtsubVipVSubBackground;
    public final ConstraintLayout mtsubVipClVipSubDialogCard;
    /**
     * Banner views: an ImageView, a RecyclerView, and a logo ImageView whose id also carries the
     * rv_ prefix.
     */
    public final ImageView bannerImage;
    public final RecyclerView mtsubVipRvVipSubBannerRv;
    public final ImageView mtsubVipRvVipSubBannerLogo;
    public final FontIconView mtsubVipIvVipSubClose;
    /**
     * layoutAccount is found by the plain id layout_account, the only id here without the
     * mtsub_vip__ prefix. The two avatar images, the name and the VIP info text follow it.
     */
    public final LinearLayout layoutAccount;
    public final ImageView defaultAvatar;
    public final ImageView userAvatar;
    public final TextView userName;
    public final TextView vipInfo;
    /**
     * The login-limit badge and tip, and the logged-out tip, are each a view of their own.
     */
    public final ImageView loginLimitBadge;
    public final TextView loginLimitTip;
    public final TextView logoutLimitTip;
    /**
     * meidouBalance is a LinearLayout although its id has the iv_ prefix. Each field's type fixes
     * the cast applied to findViewById's result, so a view of another class fails with
     * ClassCastException at this assignment.
     */
    public final LinearLayout meidouBalance;
    public final TextView renewTip;
    public final TextView mtsubVipTvOption1;
    public final TextView mtsubVipTvOption2;
    /**
     * vipRightsFlow is the module's FlexBoxLayout and the product list is a RecyclerView; their
     * children come from the window's code, not from this binding.
     */
    public final FlexBoxLayout vipRightsFlow;
    public final RecyclerView mtsubVipRvVipSubVipProducts;
    /**
     * The protocol area: a ScrollView and two explain rows, each with a gift image and a badge
     * text; the second set carries the Explain2 suffix.
     */
    public final ScrollView protocolScroll;
    public final LinearLayout protocolExplain;
    public final ImageView protocolGiftImage;
    public final TextView protocolBadge;
    public final LinearLayout protocolExplain2;
    public final ImageView protocolGiftImageExplain2;
    public final TextView protocolBadgeExplain2;
    /**
     * Agreement row: the wrap layout, agreementCheck (a FontIconView) and the agreement text, then
     * a tips row with its text.
     */
    public final LinearLayout agreementWrap;
    public final FontIconView agreementCheck;
    public final TextView mtsubVipTvVipProtocolAgreement;
    public final LinearLayout agreementTips;
    public final TextView agreementTipsText;
    /**
     * Prices come in two pairs, a price and an original price for VIP and for meidou, next to
     * priceLayout.
     */
    public final LinearLayout priceLayout;
    public final TextView vipPrice;
    public final TextView vipOriginalPrice;
    public final TextView meidouPrice;
    public final TextView meidouOriginalPrice;
    /**
     * Two submit layouts: the plain one and the one with the Meidou suffix.
     */
    public final LinearLayout mtsubVipLlVipSubProductSubmit;
    public final LinearLayout mtsubVipLlVipSubProductSubmitMeidou;
    /**
     * Footer links are TextViews. FAQ and redeem code each also have a LinearLayout (faqLayout,
     * redeemCodeLayout) next to their text.
     */
    public final TextView footerVipAgreement;
    public final TextView footerPrivacyPolicy;
    public final TextView footerContactUs;
    public final TextView footerRenewalManagement;
    public final LinearLayout faqLayout;
    public final TextView footerFaq;
    public final LinearLayout redeemCodeLayout;
    public final TextView footerRedeemCode;

    /**
     * One findViewById per field on the root. Nothing is checked here, so an id missing from the
     * tree leaves its field null.
     */
    private MtsubVipDialogFragmentVipSubMd2Binding(FrameLayout rootView) {
        this.rootView = rootView;
        mtsubVipVSubBackground = rootView.findViewById(R.id.mtsub_vip__v_sub_background);
        mtsubVipClVipSubDialogCard = rootView.findViewById(R.id.mtsub_vip__cl_vip_sub_dialog_card);
        bannerImage = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_banner_image);
        mtsubVipRvVipSubBannerRv = rootView.findViewById(R.id.mtsub_vip__rv_vip_sub_banner_rv);
        mtsubVipRvVipSubBannerLogo = rootView.findViewById(R.id.mtsub_vip__rv_vip_sub_banner_logo);
        mtsubVipIvVipSubClose = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_close);
        layoutAccount = rootView.findViewById(R.id.layout_account);
        defaultAvatar = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_avatar);
        userAvatar = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_user_avatar);
        userName = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_user_name);
        vipInfo = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_vip_info);
        loginLimitBadge = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_login_limit_badge);
        loginLimitTip = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_login_limit_tip);
        logoutLimitTip = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_logout_limit_tip);
        meidouBalance = rootView.findViewById(R.id.mtsub_vip__iv_vip_sub_meidou_ll);
        renewTip = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_renew_tip);
        mtsubVipTvOption1 = rootView.findViewById(R.id.mtsub_vip__tv_option1);
        mtsubVipTvOption2 = rootView.findViewById(R.id.mtsub_vip__tv_option2);
        vipRightsFlow = rootView.findViewById(R.id.mtsub_vip__fbl_vip_sub_rights);
        mtsubVipRvVipSubVipProducts = rootView.findViewById(R.id.mtsub_vip__rv_vip_sub_vip_products);
        protocolScroll = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_llll);
        protocolExplain = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_ll);
        protocolGiftImage = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_image_bg);
        protocolBadge = rootView.findViewById(R.id.mtsub_vip__tv_vip_protocol_badge);
        protocolExplain2 = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_explain2);
        protocolGiftImageExplain2 = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_image_bg_explain2);
        protocolBadgeExplain2 = rootView.findViewById(R.id.mtsub_vip__tv_vip_protocol_badge_explain2);
        agreementWrap = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_agreement_wrap);
        agreementCheck = rootView.findViewById(R.id.mtsub_vip__iv_vip_protocol_agreement);
        mtsubVipTvVipProtocolAgreement = rootView.findViewById(R.id.mtsub_vip__tv_vip_protocol_agreement);
        agreementTips = rootView.findViewById(R.id.mtsub_vip__ll_vip_sub_protocol_agreement_tips);
        agreementTipsText = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_protocol_agreement_tips_text);
        priceLayout = rootView.findViewById(R.id.mtsub_vip__ll_vip_sub_price);
        vipPrice = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_price);
        vipOriginalPrice = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_original_price);
        meidouPrice = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_meidou_price);
        meidouOriginalPrice = rootView.findViewById(R.id.mtsub_vip__tv_vip_sub_meidou_original_price);
        mtsubVipLlVipSubProductSubmit = rootView.findViewById(R.id.mtsub_vip__ll_vip_sub_product_submit);
        mtsubVipLlVipSubProductSubmitMeidou = rootView.findViewById(R.id.mtsub_vip__ll_vip_sub_product_submit_meidou);
        footerVipAgreement = rootView.findViewById(R.id.mtsub_vip__tv_footer_vip_agreement);
        footerPrivacyPolicy = rootView.findViewById(R.id.mtsub_vip__tv_footer_privacy_policy);
        footerContactUs = rootView.findViewById(R.id.mtsub_vip__tv_footer_contact_us);
        footerRenewalManagement = rootView.findViewById(R.id.mtsub_vip__tv_footer_sub_renewal_management);
        faqLayout = rootView.findViewById(R.id.mtsub_vip__ll_footer_faq);
        footerFaq = rootView.findViewById(R.id.mtsub_vip__tv_footer_faq);
        redeemCodeLayout = rootView.findViewById(R.id.mtsub_vip__ll_footer_redeem_code);
        footerRedeemCode = rootView.findViewById(R.id.mtsub_vip__tv_footer_redeem_code);
    }

    /**
     * Returns FrameLayout rather than View, a narrower return type Java allows for the ViewBinding
     * method, so callers need no cast.
     */
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, because addView is called on it when
     * attachToParent is true.
     */
    public static MtsubVipDialogFragmentVipSubMd2Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching turns the root's layout_ attributes into
        // LayoutParams of the parent's type; with a null parent they are not applied.
        View root = inflater.inflate(R.layout.mtsub_vip__dialog_fragment_vip_sub_md2, parent, false);
        if (attachToParent) parent.addView(root);
        // The cast requires the layout's root to be a FrameLayout, otherwise it throws
        // ClassCastException.
        return new MtsubVipDialogFragmentVipSubMd2Binding((FrameLayout) root);
    }
}
