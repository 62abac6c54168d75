/*
 * Runs the membership purchase half-window as a dialog fragment. It inflates one of two layouts
 * and binds its views, then hands data loading, product selection and payment submission to
 * VipSubDialogPresenter. Only the secondary constructor creates a presenter; the no-arg one leaves
 * it null, and onCreate then releases resources and dismisses. onViewCreated sets up footer links,
 * protocol and explain areas from MTSubWindowConfigForServe and the presenter's product lists,
 * then calls presenter.initData, refreshes products and user info, and builds the product list. A
 * submit click resolves a pay platform, passes through consent and login checks, and reaches the
 * presenter only with a non-empty bind id.
 */
package com.renvozo.library.mtsubxml.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsub.bean.GetValidContractData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.VipInfoByEntranceData
import com.renvozo.library.mtsub.core.config.MTSubConstants
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsub.core.io.getSubscriptionCoroutineContext
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsub.core.log.StatisticsUtils
import com.renvozo.library.mtsub.core.utils.NetworkUtils
import com.renvozo.library.mtsub.core.utils.SystemUtils
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.api.ext.getOriginalPriceTitle
import com.renvozo.library.mtsubxml.api.ext.getOuterShowChannel
import com.renvozo.library.mtsubxml.api.ext.getProductType
import com.renvozo.library.mtsubxml.api.ext.getSubmitTitle
import com.renvozo.library.mtsubxml.api.ext.isProtocolCheckNeeded
import com.renvozo.library.mtsubxml.base.BaseVipSubDialogFragment
import com.renvozo.library.mtsubxml.base.rv.CenterLayoutManager
import com.renvozo.library.mtsubxml.base.rv.CenterLayoutManagerWithInitPosition
import com.renvozo.library.mtsubxml.config.MTSubWindowConfigForServe
import com.renvozo.library.mtsubxml.config.VipSubDataStore
import com.renvozo.library.mtsubxml.ui.product.OnVipSubProductAdapterListener
import com.renvozo.library.mtsubxml.ui.product.VipSubProductAdapter
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.util.EventUtil
import com.renvozo.library.mtsubxml.util.GlideUtil
import com.renvozo.library.mtsubxml.util.MTVipSubGlobalHelper
import com.renvozo.library.mtsubxml.util.ResourcesUtils
import com.renvozo.library.mtsubxml.util.RoundedCornersTransform
import com.renvozo.library.mtsubxml.util.ViewUtils
import com.renvozo.library.mtsubxml.util.VipSubDialogTypeHelper
import com.renvozo.library.mtsubxml.util.VipSubLoadingDialogHelper
import com.renvozo.library.mtsubxml.util.VipSubStringHelper
import com.renvozo.library.mtsubxml.util.VipSubToastHelper
import com.renvozo.library.mtsubxml.util.dpToPx
import com.renvozo.library.mtsubxml.util.dpToPxFloat
import com.renvozo.library.mtsubxml.util.hide
import com.renvozo.library.mtsubxml.util.invisible
import com.renvozo.library.mtsubxml.util.isFragmentAlive
import com.renvozo.library.mtsubxml.util.safeActivity
import com.renvozo.library.mtsubxml.util.show
import com.renvozo.library.mtsubxml.util.visibleIf
import com.renvozo.library.mtsubxml.widget.CommonAlertDialog
import com.renvozo.library.mtsubxml.widget.FlexBoxLayout
import com.renvozo.library.mtsubxml.widget.FontIconView
import com.renvozo.library.mtsubxml.widget.MarqueeTextView
import com.renvozo.library.mtsubxml.widget.MtSubGradientBackgroundLayout
import com.renvozo.library.mtsubxml.widget.ServiceAgreementDialog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * 开通VIP界面DialogFragment
 */
class VipSubDialogFragment : BaseVipSubDialogFragment, View.OnClickListener, CoroutineScope,
    OnVipSubProductAdapterListener {
    /**
     * Drives data and payment for the dialog. It is null only when the fragment comes from the
     * no-arg constructor, which the fragment framework uses when it recreates fragments; most
     * methods then return early or do nothing.
     */
    private val presenter: VipSubDialogPresenter?

    /**
     * 中间产品Rv
     */
    private var productsRecyclerView: RecyclerView? = null

    /**
     * 透明背景
     */
    private var backgroundView: View? = null
    /**
     * Card that slides in and out together with backgroundView. The enter and exit animations need
     * both views non-null; if either is missing, no animation runs.
     */
    private var cardLayout: ConstraintLayout? = null

    /**
     * 底部主背景
     */
    private var bottomBgView: View? = null

    /**
     * 关闭
     */
    private var closeIcon: FontIconView? = null

    /**
     * 开通按钮标题
     */
    private var submitTitleView: TextView? = null

    /**
     * 开通按钮副标题
     */
    private var submitSubtitleView: TextView? = null

    /**
     * 选中单选
     */
    private var protocolCheckIcon: FontIconView? = null

    /**
     * 协议
     */
    private var protocolAgreementView: TextView? = null

    /**
     * banner列表
     */
    private var bannerRecyclerView: RecyclerView? = null
    /**
     * Footer link container. onViewCreated sets its horizontal and vertical spacing to 8. It is
     * laid out again whenever renewalManagementLayout changes visibility on the Google Play
     * channel.
     */
    private var flexBoxLayout: FlexBoxLayout? = null

    /**
     * 续费管理
     */
    private var renewalManagementLayout: LinearLayout? = null

    /**
     * logo
     */
    private var bannerLogoImage: ImageView? = null

    /**
     * banner
     */
    private var bannerImage: ImageView? = null

    /**
     * 开通
     */
    private var submitLayout: MtSubGradientBackgroundLayout? = null

    /**
     * 说明第一行
     */
    private var explainTop1Layout: MtSubGradientBackgroundLayout? = null
    /**
     * Shown, together with the other five explain rows, only in style 0 off Google Play, and only
     * when some product's explain or explain2 text measures a non-zero width.
     */
    private var explainBottom1Layout: MtSubGradientBackgroundLayout? = null

    /**
     * 说明第二行
     */
    private var explainTop2Layout: MtSubGradientBackgroundLayout? = null
    /**
     * Becomes visible in the same branch as explainTop2Layout; no other code here changes it.
     */
    private var explainBottom2Layout: MtSubGradientBackgroundLayout? = null

    /**
     * 说明第三行
     */
    private var explainTop3Layout: MtSubGradientBackgroundLayout? = null
    /**
     * Becomes visible in the same branch as explainTop3Layout; no other code here changes it.
     */
    private var explainBottom3Layout: MtSubGradientBackgroundLayout? = null

    /**
     * 联系我们
     */
    private var contactUsLayout: LinearLayout? = null

    /**
     * 朋友代购
     */
    private var friendBuyLayout: LinearLayout? = null

    /**
     * 常见问题
     */
    private var questionLayout: LinearLayout? = null

    /**
     * 隐私政策
     */
    private var privacyPolicyLayout: LinearLayout? = null

    /**
     * 客服
     */
    private var serviceLayout: LinearLayout? = null

    /**
     * 恢复购买
     */
    private var resumeBuyLayout: LinearLayout? = null

    /**
     * 兑换码
     */
    private var redeemCodeLayout: LinearLayout? = null

    /**
     * 联系我们
     */
    private var contactUsView: TextView? = null

    /**
     * 服务协议
     */
    private var protocolAgreement2View: TextView? = null

    /**
     * 兑换码
     */
    private var redeemCodeView: TextView? = null

    /**
     * 会员协议
     */
    private var vipAgreementFooterView: TextView? = null

    /**
     * 隐私政策
     */
    private var privacyPolicyView: TextView? = null

    /**
     * 常见问题
     */
    private var faqView: TextView? = null

    /**
     * 客服
     */
    private var serviceView: TextView? = null

    /**
     * Shows the account name, or the click-to-login string when the name is null or empty. A click
     * logs an event and starts login.
     */
    private var userNameView: TextView? = null

    /**
     * 会员权益
     */
    private var vipInfoView: MarqueeTextView? = null

    /**
     * 协议提示
     */
    private var protocolAgreementTipsLayout: LinearLayout? = null
    /**
     * When payment is attempted without the required protocol check, it receives the selected
     * product's check_box.check_tips.
     */
    private var protocolAgreementTipsText: TextView? = null

    /**
     * 续订
     */
    private var renewalManagementView: TextView? = null

    /**
     * 续订连接
     */
    private var renewalManagementFooterView: TextView? = null

    /**
     * 协议区域
     */
    private var protocolAgreementWrap: RelativeLayout? = null

    /**
     * 第一行分割线
     */
    private var footerDivider1: View? = null

    /**
     * 用户头像
     */
    private var avatarIcon: FontIconView? = null
    /**
     * Loaded only while logged in, with the avatar URL center-cropped into a circle. Tapping it
     * schedules the account limit tips 100 ms later.
     */
    private var userAvatarImage: ImageView? = null

    /**
     * 最后一行分割线
     */
    private var footerDivider4: View? = null
    /**
     * Warning marker for logged-out users whose vip_info.limit_type is 1 or 2; refreshUserInfo
     * hides it once the user is logged in.
     */
    private var exceptionIcon: FontIconView? = null
    /**
     * Warning marker for logged-in users with limit_type 1 or 2. It is shown and hidden together
     * with exception2BgView.
     */
    private var exception2Icon: FontIconView? = null

    /**
     * 协议区域
     */
    private var protocolView: View? = null
    private var exception2BgView: View? = null
    /**
     * Its height is set in onViewCreated as a sum of dp values, so it fits either one or two
     * explain lines.
     */
    private var protocolScrollView: ScrollView? = null
    /**
     * Hidden on the Google Play channel, where the second protocol text view is used instead.
     */
    private var protocolAgreementScrollView: ScrollView? = null
    /**
     * Passed to the banner helper when bannerType is 2. On Google Play it is made invisible, so it
     * keeps its space.
     */
    private var accountLayout: LinearLayout? = null
    /**
     * Shows mtsub_wechat when the channel's pay_channel is "weixin"; any other value, null
     * included, gets mtsub_alipay.
     */
    private var payChannelImage: ImageView? = null
    /**
     * First explain row. It is gone in style 0 when no product has an explain text, and also
     * whenever the selected product's explain is an empty string.
     */
    private var protocolExplainLayout: LinearLayout? = null
    /**
     * Second explain row. It is gone in the single-line case when no product has an explain2 text.
     */
    private var protocolExplainTwoBox: LinearLayout? = null
    /**
     * Visible only when the selected product has an outer show channel with a channel name other
     * than "" and the build is not on the Google Play channel.
     */
    private var outerShowChannelLayout: LinearLayoutCompat? = null
    private var channelNameView: TextView? = null
    private var marketingTipView: TextView? = null

    /**
     * DialogFragment生命周期借助协程
     */
    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext + getSubscriptionCoroutineContext()

    /**
     * Host callbacks taken from the input config. releaseResources forwards onDestroy and then
     * clears this field, so any later call through it does nothing.
     */
    private var stateCallback: MTSubXml.OnVipSubStateCallback? = null
    /**
     * Hears about login changes and, in onDestroy, about dismissal. Outside code can read it; only
     * the constructor sets it.
     */
    var stateCallbackH5: MTSubXml.OnVipSubStateCallbackH5? = null
        private set

    /**
     * Google登录
     */
    private var googleLoginHelper: VipSubFragmentPartOfGoogleLogin? = null
    /**
     * Kept after initProductList installs it, so onProductSelected can smooth-scroll the newly
     * chosen item.
     */
    private var layoutManager: CenterLayoutManager? = null
    /**
     * The secondary constructor replaces it with the activity it receives. It is used for the
     * loading dialog, toasts, redeem login, the alert dialog and the payment checks.
     */
    var hostActivity: FragmentActivity? = this.activity
        private set
    /**
     * Created only when bannerType is 2, and only if both the banner list and the account layout
     * exist. It receives onPause, onResume and onDestroy from this fragment.
     */
    var bannerHelper: VipSubFragmentPartOfBannerView? = null
        private set
    /**
     * Style 1 explain container, looked up in onViewCreated and read by updateProtocolTV.
     */
    private var protocolLayoutOne: LinearLayout? = null
    private var protocolLayoutTwo: LinearLayout? = null
    private var protocolLayoutThree: LinearLayout? = null
    /**
     * Style 0 explain container, looked up in onViewCreated off Google Play and read by
     * updateBottomExplain. It stays null in other cases, so those updates then do nothing.
     */
    private var protocolLayoutFour: LinearLayout? = null
    private var protocolExplainTwoLayout: LinearLayout? = null
    private var protocolScroll: ScrollView? = null
    /**
     * Set when the renewal screen returns RESULT_OK. The next refreshUserInfo consumes it: the
     * renew entry stays hidden once and the flag goes back to false.
     */
    private var renewRefreshed = false

    /**
     * Defaults to an empty config, so the no-arg path still has values to read. The constructor
     * swaps in the caller's config, and onCreateContentView may then overwrite its
     * subPayDialogStyleType.
     */
    private var windowConfig: MTSubWindowConfigForServe = MTSubWindowConfigForServe()

    /**
     * 创建时间
     */
    private var createTime: Long = 0

    /**
     * 权益类别
     */
    private var showRights: Int = 0

    /**
     * 当前选中的tab：1或2
     */
    private var tabIndex: Int = 1

    /**
     * 选中的支付方式
     */
    var selectedPayPlatform: MTSubConstants.OwnPayPlatform? = null
        private set

    /**
     * Stored by onProductPaymentSubmitClick; it is 0 whenever the caller leaves out the pay type.
     */
    var selectedPayType: Int = 0
        private set

    /**
     * Needed so the fragment framework can recreate the fragment. The presenter stays null, so
     * onCreate dismisses at once.
     */
    constructor() : super() {
        presenter = null
    }

    /**
     * Before anything is shown, sets the loading callback, user token and Google token on MTSub
     * and RuntimeInfo. It then builds the presenter with both callbacks and adopts the caller's
     * config and activity. The key_theme argument bundle is what onCreate hands to the presenter
     * when there is no saved state.
     */
    constructor(
        activity: FragmentActivity,
        inputConfig: MTSubWindowConfigForServe,
        stateCallbackH5: MTSubXml.OnVipSubStateCallbackH5? = null
    ) : super() {
        MTSub.setCustomLoadingCallback(MTVipSubGlobalHelper.getCustomLoadingCallback())
        this.stateCallback = inputConfig.vipWindowCallback
        this.stateCallbackH5 = stateCallbackH5
        presenter = VipSubDialogPresenter(
            activity,
            this,
            inputConfig,
            this.stateCallback,
            this.stateCallbackH5
        )
        MTSub.setUserIdAccessToken(AccountsBaseUtil.getUserIdAccessToken())
        windowConfig = inputConfig
        hostActivity = activity
        RuntimeInfo.setGoogleToken(inputConfig.googleToken)
        // half_window_type "0" goes into both transferData and customParams. Every event here that
        // passes customParams as argExt therefore carries it.
        inputConfig.pointArgs.transferData["half_window_type"] = "0"
        inputConfig.pointArgs.customParams["half_window_type"] = "0"

        // The presenter flag records that arguments now hold key_theme. Assigning a new Bundle
        // replaces any earlier arguments.
        if (!presenter!!.isThemeArgumentsSet()) {
            val localBundle = Bundle()
            localBundle.putInt("key_theme", inputConfig.themePathInt)
            arguments = localBundle
            presenter?.setThemeArgumentsSet(true)
        }
    }

    /**
     * Chooses the layout from subPayDialogStyleType: 1 inflates the xx1 layout, anything else the
     * default one. With a presenter, a configured style of 0 always takes the server style. A
     * non-zero style takes it only in the ONLINE and BETA environments. For example, style 1
     * configured in any other environment stays 1.
     */
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Start time for the 2000 ms window in which onResume skips its refresh.
        createTime = System.currentTimeMillis()
        if (null != presenter) {
            SSLog.warn(
                TAG,
                null,
                "can't not be use at this p=$presenter c=$windowConfig"
            )
            if (windowConfig.subPayDialogStyleType != 0) {
                // ONLINE和BETA环境下使用服务端下发的样式
                if (RuntimeInfo.getApiEnvironment() == MTSubAppOptions.ApiEnvironment.ONLINE ||
                    RuntimeInfo.getApiEnvironment() == MTSubAppOptions.ApiEnvironment.BETA
                ) {
                    windowConfig.subPayDialogStyleType = presenter.getProductListsData().style
                }
            } else {
                windowConfig.subPayDialogStyleType = presenter.getProductListsData().style
            }
        }

        val layoutViewId = if (windowConfig.subPayDialogStyleType == 1) {
            R.layout.mtsub_vip__dialog_fragment_vip_sub_xx1
        } else {
            R.layout.mtsub_vip__dialog_fragment_vip_sub
        }
        val contentView = inflater.inflate(layoutViewId, container, false)
        bindViews(contentView)
        return contentView
    }

    /**
     * Looks up every view field in whichever layout was inflated. An id that layout lacks leaves
     * its field null, and most later uses reach these fields through safe calls.
     */
    private fun bindViews(view: View) {
        renewalManagementView = view.findViewById(R.id.mtsub_vip__tv_vip_sub_renewal_management)
        vipInfoView = view.findViewById(R.id.mtsub_vip__tv_vip_sub_vip_info)
        accountLayout = view.findViewById(R.id.layout_account)
        protocolAgreementTipsText = view.findViewById(R.id.mtsub_vip__tv_vip_sub_protocol_agreement_tips_text)
        protocolAgreementTipsLayout = view.findViewById(R.id.mtsub_vip__ll_vip_sub_protocol_agreement_tips)
        protocolCheckIcon = view.findViewById(R.id.mtsub_vip__iv_vip_protocol_agreement)
        productsRecyclerView = view.findViewById(R.id.mtsub_vip__rv_vip_sub_vip_products)
        footerDivider1 = view.findViewById(R.id.mtsub_vip__v_footer_link_divider_1)
        backgroundView = view.findViewById(R.id.mtsub_vip__v_sub_background)
        cardLayout = view.findViewById(R.id.mtsub_vip__cl_vip_sub_dialog_card)
        bannerLogoImage = view.findViewById(R.id.mtsub_vip__rv_vip_sub_banner_logo)
        submitTitleView = view.findViewById(R.id.mtsub_vip__tv_vip_sub_product_submit_title)
        protocolAgreementView = view.findViewById(R.id.mtsub_vip__tv_vip_protocol_agreement)
        bannerImage = view.findViewById(R.id.mtsub_vip__rv_vip_sub_banner)
        renewalManagementLayout = view.findViewById(R.id.sub_renewal_management_layout)
        flexBoxLayout = view.findViewById(R.id.flex_box_layout)
        bannerRecyclerView = view.findViewById(R.id.mtsub_vip__rv_vip_sub_banner_rv)
        closeIcon = view.findViewById(R.id.mtsub_vip__iv_vip_sub_close)
        vipAgreementFooterView = view.findViewById(R.id.mtsub_vip__tv_footer_vip_agreement)
        submitLayout = view.findViewById(R.id.mtsub_vip__ll_vip_sub_product_submit)
        contactUsView = view.findViewById(R.id.mtsub_vip__tv_footer_contact_us)
        privacyPolicyView = view.findViewById(R.id.mtsub_vip__tv_footer_privacy_policy)
        faqView = view.findViewById(R.id.mtsub_vip__tv_footer_faq)
        serviceView = view.findViewById(R.id.mtsub_vip__tv_footer_service)
        explainTop1Layout = view.findViewById(R.id.mtsub_vip__explain_top1)
        explainBottom1Layout = view.findViewById(R.id.mtsub_vip__explain_bottom1)
        explainTop2Layout = view.findViewById(R.id.mtsub_vip__explain_top2)
        explainBottom2Layout = view.findViewById(R.id.mtsub_vip__explain_bottom2)
        explainTop3Layout = view.findViewById(R.id.mtsub_vip__explain_top3)
        explainBottom3Layout = view.findViewById(R.id.mtsub_vip__explain_bottom3)
        redeemCodeView = view.findViewById(R.id.mtsub_vip__tv_footer_redeem_code)
        avatarIcon = view.findViewById(R.id.mtsub_vip__iv_vip_sub_avatar)
        userNameView = view.findViewById(R.id.mtsub_vip__tv_vip_sub_user_name)
        userAvatarImage = view.findViewById(R.id.mtsub_vip__iv_vip_sub_user_avatar)
        questionLayout = view.findViewById(R.id.question_layout)
        resumeBuyLayout = view.findViewById(R.id.resume_buy_layout)
        contactUsLayout = view.findViewById(R.id.contact_us_layout)
        friendBuyLayout = view.findViewById(R.id.friend_buy_layout)
        privacyPolicyLayout = view.findViewById(R.id.privacy_policy_layout)
        serviceLayout = view.findViewById(R.id.service_layout)
        redeemCodeLayout = view.findViewById(R.id.redeem_code_layout)
        renewalManagementFooterView = view.findViewById(R.id.mtsub_vip__tv_footer_sub_renewal_management)
        protocolAgreementWrap = view.findViewById(R.id.mtsub_vip__iv_vip_protocol_agreement_wrap)
        exception2Icon = view.findViewById(R.id.mtsub_vip__iv_vip_sub_exception2)
        footerDivider4 = view.findViewById(R.id.mtsub_vip__v_footer_link_divider_4)
        protocolView = view.findViewById(R.id.mtsub_vip__tv_vip_protocol_view)
        protocolScrollView = view.findViewById(R.id.mtsub_vip__iv_vip_protocol_llll)
        protocolAgreementScrollView = view.findViewById(R.id.mtsub_vip__tv_vip_protocol_agreement_sv)
        submitSubtitleView = view.findViewById(R.id.mtsub_vip__tv_vip_sub_product_submit_subtitle)
        bottomBgView = view.findViewById(R.id.mtsub_vip__tv_vip_bottom_bg)
        exceptionIcon = view.findViewById(R.id.mtsub_vip__iv_vip_sub_exception)
        exception2BgView = view.findViewById(R.id.mtsub_vip__iv_vip_sub_exception2_bg)
        payChannelImage = view.findViewById(R.id.mtsub_vip__pay_channel_iv)
        protocolExplainLayout = view.findViewById(R.id.mtsub_vip__iv_vip_protocol_ll)
        protocolExplainTwoBox = view.findViewById(R.id.mtsub_vip__iv_vip_protocol_explain2)
        protocolAgreement2View = view.findViewById(R.id.mtsub_vip__tv_vip_protocol_agreement2)
        outerShowChannelLayout = view.findViewById(R.id.mtsub_vip__outer_show_channel_ll)
        channelNameView = view.findViewById(R.id.mtsub_vip__channel_name_tv)
        marketingTipView = view.findViewById(R.id.mtsub_vip__marketing_tip_tv)
    }

    /**
     * Adapter callback for the end of a product countdown. It cancels the adapter's countdown
     * helper, then asks the presenter to reload data.
     */
    override fun onCountDownFinished() {
        presenter?.getProductAdapter()?.getCountDownHelper()?.cancel()
        presenter?.refreshData()
    }

    /**
     * Passes item exposure, with its adapter position, on to the presenter.
     */
    override fun onProductExposed(product: ProductListData.ListData, position: Int) {
        presenter?.onProductShow(product, position)
    }

    /**
     * Closes the global loading dialog before dismissing. Any throwable from either call is logged
     * and swallowed, so callers never see a dismissal failure.
     */
    override fun dismissAllowingStateLoss() {
        try {
            VipSubLoadingDialogHelper.dismiss()
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            SSLog.error(TAG, e, "dismissAllowingStateLoss")
        }
    }

    /**
     * Only logs the first contract id; null data or an empty list logs null.
     */
    fun onValidContractChanged(data: GetValidContractData?) {
        SSLog.debug(TAG, "onValidContractChanged(${data?.data?.firstOrNull()?.contract_id})")
    }

    /**
     * Does nothing when the fast-click guard reports a repeated tap.
     */
    fun showCommonAlertDialog() {
        if (!EventUtil.isFastClick()) {
            CommonAlertDialog.Builder(hostActivity)
                .create(windowConfig.themePathInt)
                .show()
        }
    }

    /**
     * Handles the renewal screen, which onClick starts with request code 100; the request code
     * itself is not checked. On RESULT_OK the renew entry is hidden and renewRefreshed is set, so
     * refreshUserInfo leaves the entry hidden once. On Google Play the footer renewal layout is
     * hidden too and the flex box is laid out again. Any other result code changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            renewRefreshed = true
            renewalManagementView?.hide()
            if (RuntimeInfo.isGooglePlayChannel()) {
                renewalManagementLayout?.hide()
                flexBoxLayout?.requestLayout()
            }
        }
    }

    /**
     * One click handler, dispatched by view id, for the views registered in onViewCreated.
     * Repeated taps within the fast-click guard are dropped before any branch runs.
     */
    override fun onClick(view: View?) {
        if (EventUtil.isFastClick()) return
        when (view?.id) {
            R.id.mtsub_vip__v_sub_background,
            R.id.mtsub_vip__iv_vip_sub_close -> {
                // A background tap and the close icon both run the exit animation, which receives
                // this fragment.
                backgroundView?.let { bgView -> cardLayout?.let { cardLayout -> VipSubFragmentPartOfAnimator.startExitAnimation(bgView, cardLayout, this) } }
            }

            // Taps in the account area log an event and start login. onUserLoginClick returns at
            // once when the user is already logged in.
            R.id.mtsub_vip__tv_vip_sub_vip_info,
            R.id.mtsub_vip__iv_vip_sub_avatar,
            R.id.mtsub_vip__tv_vip_sub_user_name -> {
                StatisticsUtils.onEvent(eventName = "vip_halfwindow_account_loginup", argExt = windowConfig.pointArgs.customParams)
                onUserLoginClick()
            }

            R.id.mtsub_vip__iv_vip_sub_user_avatar -> {
                // If vip_info.limit_type is 1 or 2, the limit tips dialog appears 100 ms later.
                showVipLimitTips(100L)
            }

            R.id.mtsub_vip__ll_vip_sub_product_submit -> {
                // The host hears about the selected product first. Payment then starts with that
                // product's outer show channel; with no selection, the channel is null and the
                // presenter resolves the platform.
                presenter?.getProductAdapter()?.getSelectedData()?.let { stateCallback?.onPayButtonClick(it) }
                startPayment(presenter?.getProductAdapter()?.getSelectedData()?.getOuterShowChannel())
            }

            R.id.mtsub_vip__tv_footer_vip_agreement -> {
                StatisticsUtils.onEvent(
                    eventName = "vip_halfwindow_protocol_click",
                    source = windowConfig.pointArgs.source,
                    argExt = windowConfig.pointArgs.customParams
                )
                // With no selected product or no check_box, no agreement callback is made, though
                // the click event is still logged.
                presenter?.getProductAdapter()?.getSelectedData()?.check_box?.let {
                    stateCallback?.onVipAgreementClick(requireActivity(), it.protocol_type)
                }
            }
            R.id.mtsub_vip__tv_footer_privacy_policy -> {
                StatisticsUtils.onEvent(
                    eventName = "vip_halfwindow_privacy_clause_click",
                    source = windowConfig.pointArgs.source,
                    argExt = windowConfig.pointArgs.customParams
                )
                stateCallback?.onPrivacyPolicyClick(requireActivity())
            }
            R.id.mtsub_vip__tv_footer_faq -> {
                stateCallback?.onFaqClick(requireActivity())
            }
            R.id.mtsub_vip__tv_footer_service -> {
                stateCallback?.onServiceClick(requireActivity())
            }
            R.id.mtsub_vip__tv_footer_contact_us -> {
                StatisticsUtils.onEvent(
                    eventName = "vip_halfwindow_contact_us_click",
                    source = windowConfig.pointArgs.source,
                    argExt = windowConfig.pointArgs.customParams
                )
                stateCallback?.onContactUsClick(requireActivity())
            }
            R.id.mtsub_vip__tv_footer_friend_buy -> {
                StatisticsUtils.onEvent(
                    eventName = "vip_halfwindow_friend_buy_click",
                    source = windowConfig.pointArgs.source,
                    argExt = windowConfig.pointArgs.customParams
                )
                stateCallback?.onFriendBuyClick(requireActivity())
            }

            R.id.mtsub_vip__tv_footer_redeem_code -> {
                StatisticsUtils.onEvent(eventName = "vip_halfwindow_exchange_click")
                onRedeemCodeClick()
            }

            R.id.resume_buy_layout -> {
                presenter?.onResumeBuyClick()
            }

            R.id.mtsub_vip__tv_vip_sub_renewal_management,
            R.id.mtsub_vip__tv_footer_sub_renewal_management -> {
                StatisticsUtils.onEvent(eventName = "vip_halfwindow_renew_click", argExt = windowConfig.pointArgs.customParams)
                // Request code 100 pairs this launch with onActivityResult, whose RESULT_OK branch
                // hides the renew entry.
                startActivityForResult(
                    presenter?.getRenewalManagementIntent(view), 100
                )
            }

            // The event type records the state before the toggle: "0" when the box was checked,
            // "1" when it was not. The icon's selected flag is the only state isProtocolChecked
            // reads. Checking shows the bold check mark and fades out the tips; unchecking clears
            // the text.
            R.id.mtsub_vip__iv_vip_protocol_agreement_wrap -> {
                val eventProperty = HashMap<String, String>().apply {
                    put(
                        "type",
                        if (protocolCheckIcon?.isSelected == true) {
                            "0"
                        } else {
                            "1"
                        }
                    )
                }
                eventProperty.putAll(windowConfig.pointArgs.customParams)
                StatisticsUtils.onEvent(eventName = "vip_halfwindow_agreement_click", argExt = eventProperty)
                protocolCheckIcon?.let { it.isSelected = !it.isSelected }
                if (protocolCheckIcon?.isSelected == true) {
                    protocolCheckIcon?.setText(R.string.mtsub_checkMarkBold)
                    // 勾选后隐藏协议提示
                    startProtocolAgreementTipsHideAnimation()
                } else {
                    protocolCheckIcon?.text = ""
                }
            }
        }
    }

    /**
     * Does nothing when the user is already logged in, when there is no activity or when no
     * product is selected. After a successful login both host callbacks are told. Only when
     * stateCallback is set are products refreshed with protocol and data reloaded. Exceptions are
     * logged and swallowed.
     */
    private fun onUserLoginClick() {
        try {
            if (AccountsBaseUtil.isLogin()) {
                return
            }
            val activityNow = safeActivity() ?: return
            val data = this.presenter?.getProductAdapter()?.getSelectedData() ?: return

            AccountsBaseUtil.loginIfNeed(
                data,
                stateCallback,
                activityNow
            ) { result ->
                if (result) {
                    stateCallback?.onLoginSuccess(data)
                    stateCallbackH5?.onLoginStateChanged()
                    if (stateCallback != null) {
                        refreshProducts(true)
                        presenter?.refreshData()
                    }
                }
            }
        } catch (e: Throwable) {
            SSLog.error(TAG, e, "onUserLoginClick")
        }
    }

    /**
     * The redeem flow needs a login. When logged out, login runs first and the presenter's redeem
     * flow starts from the success callback, after the host callbacks are told. When logged in,
     * the flow starts at once.
     */
    private fun onRedeemCodeClick() {
        if (!AccountsBaseUtil.isLogin()) {
            AccountsBaseUtil.login(hostActivity, object : AccountsBaseUtil.OnLoginCallback() {
                override fun onLoginSuccess() {
                    super.onLoginSuccess()
                    stateCallbackH5?.onLoginStateChanged()
                    stateCallback?.let { callback ->
                        callback.onLoginSuccess(
                            presenter?.getProductAdapter()!!.getSelectedData() as ProductListData.ListData
                        )
                    }
                    presenter?.onRedeemCodeClick()
                }
            })
        } else {
            presenter?.onRedeemCodeClick()
        }
    }

    /**
     * Fades the tips to alpha 0 over 200 ms and hides them when the fade ends. Nothing happens if
     * the layout is missing, not visible, or the fragment is no longer alive. Alpha stays 0
     * afterwards, so checkProductPaymentSubmit resets it to 1 before showing the tips again.
     */
    private fun startProtocolAgreementTipsHideAnimation() {
        val tipsLayout = this.protocolAgreementTipsLayout ?: return
        if (isFragmentAlive() && tipsLayout.visibility == View.VISIBLE) {
            tipsLayout.animate()?.alpha(0f)?.setListener(object :
                AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    tipsLayout.hide()
                }
            })?.setDuration(200L)?.start()
        }
    }

    /**
     * 产品选中后更新协议和底部说明
     */
    private fun updateProductSelected(product: ProductListData.ListData) {
        // Google Play only updates the second protocol text. Other channels first update the
        // explain area for the current style, then the protocol area.
        if (RuntimeInfo.isGooglePlayChannel()) {
            presenter?.updateProtocolText(product, protocolAgreement2View)
        } else {
            if (windowConfig.subPayDialogStyleType == 1) {
                updateProtocolTV(product)
            } else {
                updateBottomExplain(product)
            }
            // The protocol area applies only to products that need login. The checkbox wrap shows
            // when the product needs a check; otherwise the plain protocol view takes its place.
            // For products without login both views go invisible, so they keep their space.
            if (presenter?.isLoginRequired(product) == true) {
                if (product.isProtocolCheckNeeded()) {
                    protocolAgreementWrap?.show()
                    protocolView?.visibility = View.GONE
                } else {
                    protocolAgreementWrap?.hide()
                    protocolView?.visibility = View.VISIBLE
                }
                presenter.updateProtocolText(product, protocolAgreementView)
            } else {
                protocolAgreementWrap?.invisible()
                protocolAgreementView?.invisible()
            }
        }
    }

    /**
     * 底部说明
     */
    private fun updateBottomExplain(product: ProductListData.ListData) {
        // Style 0 first row: icon == 1 shows the gift image, loaded from windowConfig.giftImage1
        // when set and from the bundled mipmap otherwise; any other value hides it.
        val icon1 = protocolLayoutFour?.findViewById<ImageView>(R.id.mtsub_vip__iv_vip_protocol_image_bg)
        if (product.bottom_explain?.icon == 1) {
            icon1?.visibility = View.VISIBLE
            if (windowConfig.giftImage1.isNotEmpty()) {
                icon1?.let { icon -> Glide.with(icon).load(windowConfig.giftImage1).into(icon) }
            } else {
                icon1?.let { icon -> Glide.with(icon).load(R.mipmap.mtsub_gift1).into(icon) }
            }
        } else {
            icon1?.visibility = View.GONE
        }
        protocolLayoutFour?.findViewById<TextView>(R.id.mtsub_vip__tv_vip_protocol_badge)?.text = product.bottom_explain?.explain
        // Row visibility follows the explain text only when that text is non-null; a null explain
        // leaves the row as it was.
        product.bottom_explain?.explain?.let { explain ->
            if (explain.isEmpty()) {
                protocolExplainLayout?.visibility = View.GONE
            } else {
                protocolExplainLayout?.visibility = View.VISIBLE
            }
        }
        // Second row, with the same icon rule using icon2 and giftImage2. This method does not
        // toggle the row's own visibility.
        val icon2 = protocolExplainTwoLayout?.findViewById<ImageView>(R.id.mtsub_vip__iv_vip_protocol_image_bg_explain2)
        if (product.bottom_explain?.icon2 == 1) {
            icon2?.visibility = View.VISIBLE
            if (windowConfig.giftImage2.isNotEmpty()) {
                icon2?.let { icon -> Glide.with(icon).load(windowConfig.giftImage2).into(icon) }
            } else {
                icon2?.let { icon -> Glide.with(icon).load(R.mipmap.mtsub_gift2).into(icon) }
            }
        } else {
            icon2?.visibility = View.GONE
        }

        protocolExplainTwoLayout?.findViewById<TextView>(R.id.mtsub_vip__tv_vip_protocol_badge_explain2)?.text = product.bottom_explain?.explain2
    }

    /**
     * 协议样式更改bottom_explain
     */
    private fun updateProtocolTV(product: ProductListData.ListData) {
        // Style 1 variant: the icon only toggles on icon == 1, and nothing is loaded into it.
        val icon1 = protocolLayoutOne?.findViewById<View>(R.id.mtsub_vip__iv_vip_protocol_image_bg)
        if (product.bottom_explain?.icon == 1) {
            icon1?.visibility = View.VISIBLE
        } else {
            icon1?.visibility = View.GONE
        }

        val tvText = protocolLayoutOne?.findViewById<TextView>(R.id.mtsub_vip__tv_vip_protocol_badge)
        val icon2 = protocolLayoutTwo?.findViewById<View>(R.id.mtsub_vip__iv_vip_protocol_line)
        // The divider lines show only when both texts differ from "". A null bottom_explain counts
        // as different, because null != "" is true.
        if (product.bottom_explain?.explain != "" && product.check_box.explain != "") {
            icon2?.visibility = View.VISIBLE
        } else {
            icon2?.visibility = View.GONE
        }
        val icon3 = protocolLayoutThree?.findViewById<View>(R.id.mtsub_vip__iv_vip_protocol_line)
        if (product.bottom_explain?.explain != "" && product.check_box.explain != "") {
            icon3?.visibility = View.VISIBLE
        } else {
            icon3?.visibility = View.GONE
        }
        // Scroll position is reset before the new text goes in, so a long previous explanation
        // does not leave the view scrolled. The scrolling movement method lets the text scroll
        // inside its fixed height.
        tvText?.scrollTo(0, 0)
        tvText?.movementMethod = ScrollingMovementMethod.getInstance()
        tvText?.text = product.bottom_explain?.explain
    }

    /**
     * 设置支付渠道信息
     */
    private fun setOuterShowChannel(product: ProductListData.ListData) {
        // The channel row is hidden for a null channel, a channel name of "", or the Google Play
        // channel.
        if (product.getOuterShowChannel() == null ||
            product.getOuterShowChannel()?.channel_name == "" || RuntimeInfo.isGooglePlayChannel()
        ) {
            outerShowChannelLayout?.visibility = View.GONE
            return
        }
        outerShowChannelLayout?.visibility = View.VISIBLE
        payChannelImage?.let { view ->
            if (product.getOuterShowChannel()?.pay_channel == "weixin") {
                Glide.with(view).load(R.mipmap.mtsub_wechat).into(view)
            } else {
                Glide.with(view).load(R.mipmap.mtsub_alipay).into(view)
            }
        }
        // A null marketing_tip makes the comparison with true false, so the tip view is shown with
        // null text. Only an empty string hides it.
        if (product.getOuterShowChannel()?.marketing_tip?.isEmpty() == true) {
            marketingTipView?.visibility = View.GONE
        } else {
            marketingTipView?.visibility = View.VISIBLE
            marketingTipView?.text = product.getOuterShowChannel()?.marketing_tip
        }
        channelNameView?.text = product.getOuterShowChannel()?.channel_name
    }

    /**
     * 刷新用户信息
     */
    fun refreshUserInfo(
        vipInfoData: VipInfoByEntranceData? = VipSubDataStore.getVipInfoData()
    ) {
        // The default argument reads the cached vip info from VipSubDataStore at call time.
        // Nothing happens without a presenter.
        if (null == presenter) {
            return
        }

        val loggedIn = AccountsBaseUtil.isLogin()
        if (loggedIn) {
            userAvatarImage?.show()
            // limit_type 1 and 2 both mark the account, and either one shows the logged-in
            // exception marker and its background.
            val limitVipLevelExceeded = vipInfoData?.vip_info?.limit_type == 1
            val notScreenShot = vipInfoData?.vip_info?.limit_type == 2
            if (limitVipLevelExceeded || notScreenShot) {
                exception2Icon?.show()
                exception2BgView?.show()
            }
            // If the avatar load throws, the method returns early. The icons, renew entry, user
            // name and rights tips are then not updated on this call.
            try {
                val view = userAvatarImage ?: return
                Glide.with(view)
                    .load(AccountsBaseUtil.getAvatarUrl())
                    .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                    .into(view)
            } catch (t: Throwable) {
                SSLog.debug(TAG, t.message)
                return
            }
            avatarIcon?.hide()
            exceptionIcon?.hide()
        } else {
            avatarIcon?.show()
            val limitVipLevelExceeded = vipInfoData?.vip_info?.limit_type == 1
            val notScreenShot = vipInfoData?.vip_info?.limit_type == 2
            if (limitVipLevelExceeded || notScreenShot) {
                exceptionIcon?.show()
            }
            userAvatarImage?.hide()
            exception2Icon?.hide()
            exception2BgView?.hide()
        }
        // 续费管理
        renewalManagementView?.takeIf { RuntimeInfo.isGooglePlayChannel().not() }?.let { view ->
            if (vipInfoData?.vip_info?.show_renew_flag != true) {
                // A show_renew_flag that is false or null hides the entry. When it is true and a
                // renew result is pending, the entry stays hidden as onActivityResult left it, and
                // the flag is cleared so the next refresh shows it.
                view.hide()
            } else if (!renewRefreshed) {
                view.show()
            } else {
                renewRefreshed = false
            }
        }
        // Google Play uses the footer renewal layout instead. It shows only when show_renew_flag
        // is true, no renew result is pending and the config allows it. A pending result is
        // consumed here, whether or not the config allows the layout.
        if (RuntimeInfo.isGooglePlayChannel()) {
            if (vipInfoData?.vip_info?.show_renew_flag != true) {
                renewalManagementLayout?.hide()
            } else if (renewRefreshed || !windowConfig.renewalManagementVisible) {
                renewRefreshed = false
            } else {
                renewalManagementLayout?.show()
                flexBoxLayout?.requestLayout()
            }
        }

        val userName = AccountsBaseUtil.getUserName()
        userNameView?.text = if (userName.isNullOrEmpty()) {
            ResourcesUtils.getString(R.string.mtsub_vip__dialog_click_login)
        } else {
            userName
        }
        userNameView?.requestLayout()
        showRightsTips(vipInfoData)
    }

    /**
     * 设置权益提示
     */
    private fun showRightsTips(rightsData: VipInfoByEntranceData? = VipSubDataStore.getVipInfoData()) {
        // When the current tab's show_rights is non-zero and rights_info exists, only the first
        // rights entry is used, shown as link text. Otherwise the string helper's vip info text
        // appears. Setting a click listener here replaces the fragment as listener, so this view's
        // taps no longer start login. Only show_rights 1 reports the first commodity_id.
        if (showRights != 0 && rightsData?.rights_info != null) {
            vipInfoView?.let { infoView ->
                infoView.text = infoView.context?.let {
                    ViewUtils.getLinkText(
                        rightsData.rights_info!![0].show_tips, rightsData.rights_info!![0].link_words,
                        R.attr.mtsub_color_contentLink, it
                    )
                }
            }
            vipInfoView?.setOnClickListener {
                if (showRights == 1) {
                    presenter?.onRightsInfoClick(rightsData.rights_info!![0].commodity_id)
                }
            }
            return
        }
        vipInfoView?.text = VipSubStringHelper.getVipInfoText(rightsData)
    }

    /**
     * 刷新商品列表
     */
    fun refreshProducts(refreshProtocol: Boolean = false) {
        // Passing true also refreshes the protocol state; the login paths use this.
        presenter?.refreshProducts(refreshProtocol)
    }

    /**
     * 初始化商品列表
     */
    private fun initProductList() {
        // Builds the adapter with the presenter's current list and registers it with the presenter
        // before attaching it. Google Play lists scroll vertically, others horizontally. When the
        // initial selection is past the first item, it is scrolled to with offset (screen width -
        // 107dp) / 2. For example, if 107dp is 321 px on a 1080 px screen, the offset is 379.
        val recyclerView = productsRecyclerView
            ?: return
        val productListAdapter = VipSubProductAdapter(
            this, recyclerView, RuntimeInfo.isGooglePlayChannel()
        ).apply {
            presenter?.getProductListData()?.let { safeList ->
                updateProducts(safeList)
            }
        }
        presenter?.setProductAdapter(productListAdapter)
        val centerLayoutManager = CenterLayoutManagerWithInitPosition(
            recyclerView.context, if (RuntimeInfo.isGooglePlayChannel()) {
                RecyclerView.VERTICAL
            } else {
                RecyclerView.HORIZONTAL
            }
        )
        val adapter = productListAdapter
        val selectedPosition = adapter.getSelectedPosition()
        // Positions 0 and -1 skip this scroll.
        if (-1 != selectedPosition && selectedPosition > 0) {
            // 选中项居中
            val offset = (getScreenWidth(recyclerView) - 107f.dpToPxFloat()) / 2f

            centerLayoutManager.scrollToPositionWithOffset(adapter.getSelectedPosition(), offset.toInt())
        }
        layoutManager = centerLayoutManager
        recyclerView.layoutManager = centerLayoutManager
        recyclerView.adapter = productListAdapter
    }

    /**
     * 屏幕宽度
     */
    private fun getScreenWidth(view: View): Int {
        // Read from display metrics, so it is available before the view has been measured.
        return view.resources.displayMetrics.widthPixels
    }

    /**
     * 隐藏续订管理
     */
    fun hideRenewalView() {
        renewalManagementView?.hide()
    }

    /**
     * 显示支付加载框
     */
    fun showLoading() {

        // Shows the themed loading dialog over the host activity, then tells the presenter.
        // Without a presenter it only logs.
        val presenter = presenter
        if (presenter == null) {
            SSLog.error(TAG, null, "fatal error p is $presenter")
            return
        }

        hostActivity?.let { activity -> VipSubLoadingDialogHelper.show(activity, windowConfig.themePathInt) }

        presenter.onLoadingShown()
    }

    /**
     * 展示支付成功弹窗
     */
    fun showPaySucceedDialog(product: ProductListData.ListData?) {

        // A null product only logs. In the new dialog style, product type 4 gets the guide dialog
        // and any other type the regular success dialog; the old style always uses the regular
        // one. The guide helper takes payDialogOkCountDown before stateCallback and product, while
        // the regular one takes it after them. Every dialog's click runs the exit animation and
        // closes the loading dialog.
        if (product == null) {
            SSLog.error(
                TAG, null, "spsd error: selectedP is $product"
            )
            return
        }
        if (!windowConfig.paySucceedDialogInvisible) {
            return
        }

        if (ViewUtils.isNewDialogStyle(windowConfig.subPayDialogStyleType)) {
            if (product.getProductType() == 4) {
                safeActivity()?.let {
                    VipSubDialogTypeHelper.showPaySucceedGuideDialog(
                        it,
                        windowConfig.themePathInt,
                        windowConfig.payDialogOkCountDown,
                        stateCallback,
                        product,
                        windowConfig.alertBackgroundImage,
                        object : VipSubDialogTypeHelper.OnDialogClickListener {
                            override fun onClickView() {
                                backgroundView?.let { bgView ->
                                    cardLayout?.let { cardLayout ->
                                        VipSubFragmentPartOfAnimator.startExitAnimation(
                                            bgView,
                                            cardLayout,
                                            this@VipSubDialogFragment
                                        )
                                    }
                                }
                                VipSubLoadingDialogHelper.dismiss()
                            }
                        }
                    )
                }
            } else {
                safeActivity()?.let {
                    VipSubDialogTypeHelper.showPaySucceedDialog(
                        it,
                        windowConfig.themePathInt,
                        stateCallback,
                        product,
                        windowConfig.payDialogOkCountDown,
                        windowConfig.alertBackgroundImage,
                        object : VipSubDialogTypeHelper.OnDialogClickListener {
                            override fun onClickView() {
                                backgroundView?.let { bgView ->
                                    cardLayout?.let { cardLayout ->
                                        VipSubFragmentPartOfAnimator.startExitAnimation(
                                            bgView,
                                            cardLayout,
                                            this@VipSubDialogFragment
                                        )
                                    }
                                }
                                VipSubLoadingDialogHelper.dismiss()
                            }
                        }
                    )
                }
            }
        } else {
            safeActivity()?.let {
                VipSubDialogTypeHelper.showPaySucceedDialog(
                    it,
                    windowConfig.themePathInt,
                    stateCallback,
                    product,
                    windowConfig.payDialogOkCountDown,
                    windowConfig.alertBackgroundImage,
                    object : VipSubDialogTypeHelper.OnDialogClickListener {
                        override fun onClickView() {
                            backgroundView?.let { bgView ->
                                cardLayout?.let { cardLayout ->
                                    VipSubFragmentPartOfAnimator.startExitAnimation(
                                        bgView,
                                        cardLayout,
                                        this@VipSubDialogFragment
                                    )
                                }
                            }
                            VipSubLoadingDialogHelper.dismiss()
                        }
                    }
                )
            }
        }
    }

    /**
     * 展示支付提示弹窗，点击后重新发起支付
     */
    fun showPaySucceedNoticeDialog(product: ProductListData.ListData?) {
        // A null product only logs. The retry dialog's click resubmits through
        // onProductPaymentSubmitClick with the platform stored by the last startPayment and pay
        // type 0.
        if (product == null) {
            SSLog.error(
                TAG, null, "srodopf error: selectedP is $product"
            )
            return
        }
        safeActivity()?.let {
            VipSubDialogTypeHelper.showPayRetryDialog(
                it,
                windowConfig.themePathInt,
                product,
                stateCallback,
                object : VipSubDialogTypeHelper.OnDialogClickListener {
                    override fun onClickView() {
                        onProductPaymentSubmitClick(selectedPayPlatform)
                    }
                }
            )
        }
    }

    /**
     * Shared entry for payment attempts from startPayment and the retry dialog. It stores the pay
     * type, needs a selected product, tells the presenter, then runs the consent and login checks.
     * Only a non-null, non-empty bind id refreshes products and submits. A missing consent, a
     * failed login or an empty id ends the attempt here.
     */
    fun onProductPaymentSubmitClick(payPlatform: MTSubConstants.OwnPayPlatform?, selectedPayType: Int = 0) {
        this.selectedPayType = selectedPayType
        val selectedProduct = presenter?.getProductAdapter()?.getSelectedData() ?: return
        // check login and agreement before launch payment
        presenter?.onPaymentSubmit(selectedProduct)
        checkProductPaymentSubmit(selectedProduct, hostActivity) { bindId ->
            SSLog.debug(TAG, "onProductPaymentSubmitClick,bindId($bindId)")
            if (bindId != null && bindId.isNotEmpty()) {
                refreshProducts()
                submitProductPayment(selectedProduct, payPlatform, bindId)
            }
        }
    }

    /**
     * 根据渠道发起支付
     */
    private fun startPayment(channel: ProductListData.OuterShowChannel?) {
        // The resolved platform is stored before submission so the retry dialog can reuse it. A
        // null channel, as sent by the channel entry, is left to the presenter to resolve.
        // Offline, a network error toast appears and nothing is stored.
        if (NetworkUtils.isNetworkAvailable(context)) {
            val platform = presenter?.getOwnPayPlatform(channel)
            selectedPayPlatform = platform
            onProductPaymentSubmitClick(platform)
        } else {
            hostActivity?.let {
                VipSubToastHelper.showToast(
                    windowConfig.themePathInt,
                    R.string.mtsub_vip__vip_sub_network_error,
                    it
                )
            }
        }
    }

    /**
     * 注销资源
     */
    private fun releaseResources() {
        // Runs from both onDismiss and onDestroy. On a second pass stateCallback and
        // googleLoginHelper are already null, so their steps do nothing, while the banner helper
        // and presenter receive onDestroy again. stateCallback receives onDestroy before the field
        // is cleared.
        bannerHelper?.onDestroy()
        presenter?.onDestroy()
        AccountsBaseUtil.setOnLoginCallback(null)
        stateCallback?.onDestroy()
        stateCallback = null
        googleLoginHelper = null
        VipSubToastHelper.cancel()
    }

    /**
     * Confirming opens the system uninstall screen for the host package, using ACTION_DELETE and
     * the caller's request code. MTSub.closePayDialog runs right after the dialog is requested,
     * not after confirmation.
     */
    fun showUninstallDialog(requestCode: Int) {
        safeActivity()?.let { activity ->
            VipSubDialogTypeHelper.showUninstallDialog(
                activity,
                windowConfig.themePathInt,
                object : VipSubDialogTypeHelper.OnDialogClickListener {
                    override fun onClickView() {
                        activity.startActivityForResult(
                            Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.packageName)),
                            requestCode
                        )
                    }
                }
            )
        }
        MTSub.closePayDialog()
    }

    /**
     * 延迟展示账号受限提示
     */
    fun showVipLimitTips(delayMillis: Long) {
        // limit_type is read from the store when the delayed task runs, not when it is posted.
        // Type 1 uses a string resource, type 2 a fixed message, and any other value shows
        // nothing. If vipInfoView is null, nothing is scheduled.
        vipInfoView?.postDelayed({
            val vipInfo = VipSubDataStore.getVipInfoData()
            if (vipInfo?.vip_info?.limit_type == 1) {
                safeActivity()?.let { activity ->
                    VipSubDialogTypeHelper.showTipsDialog(
                        windowConfig.themePathInt, activity,
                        ResourcesUtils.getString(R.string.mtsub_vip__dialog_vip_sub_user_msg)
                    )
                }
            } else if (vipInfo?.vip_info?.limit_type == 2) {
                safeActivity()?.let { activity ->
                    VipSubDialogTypeHelper.showTipsDialog(
                        windowConfig.themePathInt, activity,
                        "\u76d1\u6d4b\u5230\u8be5\u8d26\u53f7\u5b58\u5728\u98ce\u9669\uff0c\u76f8\u5173\u6743\u76ca\u6682\u4e0d\u53ef\u7528"
                    )
                }
            }
        }, delayMillis)
    }

    /**
     * Without a presenter the fragment releases resources and dismisses itself. Otherwise the
     * Google login helper is bound to this lifecycle. The presenter receives the saved state or,
     * on first creation, the arguments holding key_theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (null == presenter) {
            releaseResources()
            dismiss()
            SSLog.warn(
                TAG, null, "on-create fail! p=$presenter"
            )
            return
        }
        // Google登录发起程序
        googleLoginHelper = VipSubFragmentPartOfGoogleLogin().also {
            it.bind(lifecycle, this)
        }
        presenter.onCreate(savedInstanceState ?: arguments)
        stateCallback?.onCreate()
    }

    /**
     * Releases resources, stops the adapter countdown and tells the H5 callback the dialog is
     * gone. The adapter is read after releaseResources has already passed onDestroy to the
     * presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
        presenter?.getProductAdapter()?.releaseCountDown()
        stateCallbackH5?.onDialogDismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        releaseResources()
    }

    /**
     * The banner and the countdown pause here; onResume restarts them only outside its 2-second
     * window.
     */
    override fun onPause() {
        super.onPause()
        bannerHelper?.onPause()
        presenter?.getProductAdapter()?.pauseCountDown()
    }

    /**
     * Skips everything within 2000 ms of onCreateContentView, so onViewCreated's refresh stands
     * alone right after creation. For example, a resume at 1500 ms is skipped, while one at 2500
     * ms resumes the banner, refreshes products and resumes the countdown.
     */
    override fun onResume() {
        super.onResume()

        if (System.currentTimeMillis() - createTime < 2000L) {
            return
        }
        bannerHelper?.onResume()
        presenter?.refreshProducts()
        presenter?.getProductAdapter()?.resumeCountDown()
    }

    /**
     * Sets up the view in a fixed order: window background and enter animation, click listeners,
     * footer visibility from the config, style-specific protocol and explain sizing,
     * presenter.initData, banners, channel specifics, and finally refreshProducts, refreshUserInfo
     * and initProductList. The protocol layouts are looked up before initProductList creates the
     * adapter, whose selection callbacks update them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val presenter = presenter
        if (null == presenter) {
            SSLog.warn(
                TAG, null, "can't not be use at this p=$presenter"
            )
            return
        }

        dialog?.window?.setBackgroundDrawable(presenter.getWindowBackground(view))
        backgroundView?.let {
            cardLayout?.let { cardLayout ->
                VipSubFragmentPartOfAnimator.startEnterAnimation(
                    view,
                    it,
                    cardLayout
                )
            }
        }
        backgroundView?.setOnClickListener(this)

        closeIcon?.setText(R.string.mtsub_close)
        closeIcon?.setOnClickListener(this)

        // 去掉书名号
        vipAgreementFooterView?.text = VipSubStringHelper.getVipAgreementText().replace("[\u300A\u300B]".toRegex(), "")
        submitLayout?.setOnClickListener(this)
        contactUsView?.setOnClickListener(this)
        view.findViewById<View>(R.id.mtsub_vip__tv_footer_friend_buy)?.setOnClickListener(this)
        vipAgreementFooterView?.setOnClickListener(this)
        privacyPolicyView?.setOnClickListener(this)
        faqView?.setOnClickListener(this)
        serviceView?.setOnClickListener(this)
        redeemCodeView?.setOnClickListener(this)
        avatarIcon?.setOnClickListener(this)
        userAvatarImage?.setOnClickListener(this)
        vipInfoView?.setOnClickListener(this)
        userNameView?.setOnClickListener(this)

        resumeBuyLayout?.setOnClickListener(this)
        renewalManagementView?.setOnClickListener(this)
        renewalManagementFooterView?.setOnClickListener(this)
        protocolAgreementWrap?.setOnClickListener(this)
        // Each footer link follows its config flag. Friend buy, contact us and privacy are hidden
        // when their flag is false. FAQ, service and redeem code are only ever shown when their
        // flag is true, so otherwise they keep their layout default.
        if (!windowConfig.friendBuyViewVisible) {
            friendBuyLayout?.visibility = View.GONE
        }
        if (!windowConfig.contactUsViewVisible) {
            contactUsLayout?.visibility = View.GONE
        }
        if (windowConfig.faqViewVisible) {
            questionLayout?.visibility = View.VISIBLE
        }
        if (!windowConfig.vipPrivacyVisible) {
            privacyPolicyLayout?.visibility = View.GONE
        }
        if (windowConfig.serviceViewVisible) {
            serviceLayout?.visibility = View.VISIBLE
        }
        // The redeem code link never shows on Google Play, even when its flag is true.
        if (windowConfig.redeemCodeViewVisible && !RuntimeInfo.isGooglePlayChannel()) {
            redeemCodeLayout?.visibility = View.VISIBLE
        }
        if (RuntimeInfo.isGooglePlayChannel()) {
            resumeBuyLayout?.visibility = View.VISIBLE
            // When all four optional links are off on Google Play, the last divider is removed and
            // the flex box gets a 26dp end margin. The cast assumes a ConstraintLayout parent.
            if (!windowConfig.contactUsViewVisible && !windowConfig.renewalManagementVisible && !windowConfig.vipPrivacyVisible && !windowConfig.serviceViewVisible) {
                footerDivider4?.visibility = View.GONE
                (flexBoxLayout?.layoutParams as ConstraintLayout.LayoutParams).marginEnd = 26.dpToPx()
            }
            protocolAgreementScrollView?.visibility = View.GONE
            protocolAgreementWrap?.visibility = View.GONE
            bottomBgView?.visibility = View.GONE
        }
        flexBoxLayout?.apply {
            setHorizontalSpace(8)
            setVerticalSpace(8)
        }
        userNameView?.highlightColor = Color.TRANSPARENT
        protocolAgreementView?.highlightColor = Color.TRANSPARENT

        // Style 1 has two tabs, read from product_list[0] and product_list[1], so the list needs
        // at least two entries. The tab button shows the other tab's title. For example, with
        // product_list[0].select == 1 tab 1 is active and the button reads
        // product_list[1].tab_title.
        if (windowConfig.subPayDialogStyleType == 1) {
            val tabName = view.findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_btn)
            val tabLayout = view.findViewById<MtSubGradientBackgroundLayout>(R.id.mtsub_vip__tv_vip_sub_btn_ll)
            if (presenter.getProductListsData().product_list[0].select == 1) {
                tabName.text = presenter.getProductListsData().product_list[1].tab_title
                showRights = presenter.getProductListsData().product_list[0].show_rights
                tabIndex = 1
            } else {
                // Starting on tab 2 immediately replaces the presenter's product list with the
                // second tab's products.
                tabName.text = presenter.getProductListsData().product_list[0].tab_title
                showRights = presenter.getProductListsData().product_list[1].show_rights
                //直接显示第二个tab
                presenter.getProductListsData().product_list[1].let { presenter.updateProductList(ProductListData(it.products)) }
                tabIndex = 2
            }
            // Each tap flips tabIndex and swaps the button title, show_rights and product list,
            // then refreshes the rights tips. Switching to tab 2 logs click_type "1"; switching to
            // tab 1 logs "2".
            tabLayout.setOnClickListener {
                if (tabIndex == 1) {
                    tabIndex = 2
                    tabName.text = presenter.getProductListsData().product_list[0].tab_title
                    showRights = presenter.getProductListsData().product_list[1].show_rights
                    presenter.getProductListsData().product_list[1].let { presenter.updateProductList(ProductListData(it.products)) }
                    showRightsTips()
                    val eventProperty = HashMap<String, String>().apply {
                        put("click_type", "1")
                    }
                    eventProperty.putAll(windowConfig.pointArgs.customParams)
                    StatisticsUtils.onEvent(
                        eventName = "vip_halfwindow_recharge_type_click",
                        argExt = eventProperty
                    )
                } else {
                    tabIndex = 1
                    tabName.text = presenter.getProductListsData().product_list[1].tab_title
                    showRights = presenter.getProductListsData().product_list[0].show_rights
                    presenter.getProductListsData().product_list[0].let { presenter.updateProductList(ProductListData(it.products)) }
                    showRightsTips()
                    val eventProperty = HashMap<String, String>().apply {
                        put("click_type", "2")
                    }
                    eventProperty.putAll(windowConfig.pointArgs.customParams)
                    StatisticsUtils.onEvent(
                        eventName = "vip_halfwindow_recharge_type_click",
                        argExt = eventProperty
                    )
                }
            }
        } else if (windowConfig.subPayDialogStyleType == 0) {
            // Measures the explain and explain2 texts of every product in every tab, so the scroll
            // area fits the widest text whichever product gets selected.
            if (!RuntimeInfo.isGooglePlayChannel()) {
                protocolScroll = view.findViewById(R.id.mtsub_vip__iv_vip_protocol_llll)
                protocolLayoutFour = view.findViewById(R.id.mtsub_vip__iv_vip_protocol_ll)
                protocolExplainTwoLayout = view.findViewById(R.id.mtsub_vip__iv_vip_protocol_explain2)
                var maxOneWidth = 0f
                var maxTwoWidth = 0f
                presenter.getProductListsData().product_list.forEach { listData ->
                    listData.products.forEach { childItem ->
                        childItem.bottom_explain?.explain?.let { text ->
                            val textWidth = ViewUtils.getTextWidth(text)
                            if (maxOneWidth < textWidth) {
                                maxOneWidth = textWidth
                            }
                        }
                        childItem.bottom_explain?.explain2?.let { text ->
                            val textWidth = ViewUtils.getTextWidth(text)
                            if (maxTwoWidth < textWidth) {
                                maxTwoWidth = textWidth
                            }
                        }
                    }
                }
                // When either text exists, all explain rows show. One line, 8+17+8+4 = 37dp, is
                // used when both widths fit the screen and one of them is zero; the empty row is
                // then hidden. Otherwise two lines are used, 8+17+8+17+8+4 = 62dp.
                if (maxOneWidth != 0f || maxTwoWidth != 0f) {
                    protocolScroll?.visibility = View.VISIBLE
                    explainTop1Layout?.visibility = View.VISIBLE
                    explainBottom1Layout?.visibility = View.VISIBLE
                    explainTop2Layout?.visibility = View.VISIBLE
                    explainBottom2Layout?.visibility = View.VISIBLE
                    explainTop3Layout?.visibility = View.VISIBLE
                    explainBottom3Layout?.visibility = View.VISIBLE
                    protocolAgreementView?.let {
                        if (!(maxOneWidth > getScreenWidth(it)) && !(maxTwoWidth > getScreenWidth(it)) &&
                            (maxOneWidth == 0f || maxTwoWidth == 0f)
                        ) {
                            // 只有一行说明
                            protocolScrollView?.layoutParams?.height =
                                8.dpToPx() + 17.dpToPx() + 8.dpToPx() + 4.dpToPx()
                            if (maxOneWidth == 0f) {
                                protocolExplainLayout?.visibility = View.GONE
                            }
                            if (maxTwoWidth == 0f) {
                                protocolExplainTwoBox?.visibility = View.GONE
                            }
                        } else {
                            protocolScrollView?.layoutParams?.height =
                                8.dpToPx() + 17.dpToPx() + 8.dpToPx() + 17.dpToPx() + 8.dpToPx() + 4.dpToPx()
                        }
                    }
                }
                var maxWidth = 0f
                presenter.getProductListsData().product_list.forEach { listData ->
                    listData.products.forEach { childItem ->
                        val text = childItem.check_box.explain
                        val textWidth = ViewUtils.getTextWidth(text)
                        if (maxWidth < textWidth) {
                            maxWidth = textWidth
                        }
                    }
                }
                protocolAgreementView?.visibility = View.VISIBLE
                // The checkbox wrap is pushed below the explain scroll area by that area's height
                // plus 12dp, for example 37 + 12 = 49dp. The cast assumes a ConstraintLayout
                // parent.
                val layoutParams = protocolAgreementWrap?.layoutParams as ConstraintLayout.LayoutParams
                if (protocolLayoutFour != null && protocolLayoutFour?.layoutParams?.height != 0) {
                    protocolScroll?.layoutParams?.let {
                        layoutParams.topMargin = it.height + 12.dpToPx()
                    }
                }
            }
        }

        // Explain row height depends on whether the widest bottom explain is wider than the
        // screen. If it is, heights are 37, 37 and 25dp; otherwise 29, 29 and 17dp.
        if (windowConfig.subPayDialogStyleType == 1) {
            protocolLayoutTwo = view.findViewById(R.id.mtsub_vip__iv_vip_protocol_lll)
            protocolLayoutOne = view.findViewById(R.id.mtsub_vip__iv_vip_protocol_ll)
            var maxBottomExplainWidth = 0f
            presenter.getProductListsData().product_list.forEach { listData ->
                listData.products.forEach { childItem ->
                    val text = childItem.bottom_explain?.explain ?: return@forEach
                    val textWidth = ViewUtils.getTextWidth(text)
                    if (maxBottomExplainWidth < textWidth) {
                        maxBottomExplainWidth = textWidth
                    }
                }
            }
            if (maxBottomExplainWidth != 0f) {
                protocolLayoutTwo?.visibility = View.VISIBLE
                protocolLayoutThree?.visibility = View.VISIBLE
                val screen = protocolAgreementView?.let { getScreenWidth(it) }!!
                if (maxBottomExplainWidth > screen) {
                    protocolLayoutThree?.layoutParams?.height = 37.dpToPx()
                    protocolLayoutTwo?.layoutParams?.height = 37.dpToPx()
                    protocolLayoutOne?.layoutParams?.height = 25.dpToPx()
                } else {
                    protocolLayoutThree?.layoutParams?.height = 29.dpToPx()
                    protocolLayoutTwo?.layoutParams?.height = 29.dpToPx()
                    protocolLayoutOne?.layoutParams?.height = 17.dpToPx()
                }
            }
            // 修改协议文案的高度
            var maxAgreementWidth = 0f
            presenter.getProductListsData().product_list.forEach { listData ->
                listData.products.forEach { childItem ->
                    val text = childItem.check_box.explain
                    val textWidth = ViewUtils.getTextWidth(text)
                    if (maxAgreementWidth < textWidth) {
                        maxAgreementWidth = textWidth
                    }
                }
            }

            // The agreement text gets 45dp when half its width still exceeds the screen width
            // minus 60dp, meaning more than two lines. For example, if 60dp is 180 px on a 1080 px
            // screen, that means more than 1800 px of text.
            if (!RuntimeInfo.isGooglePlayChannel()) {
                protocolAgreementView?.visibility = View.VISIBLE
                protocolAgreement2View?.visibility = View.GONE
                protocolAgreementView?.let {
                    // 协议文案超过两行时加高
                    if (maxAgreementWidth / 2 > getScreenWidth(it) - 60.dpToPx()) {
                        it.layoutParams.height = 45.dpToPx()
                    }
                }
                if (maxBottomExplainWidth != 0f) {
                    val layoutParams = protocolAgreementWrap?.layoutParams as ConstraintLayout.LayoutParams
                    if (protocolLayoutOne != null && protocolLayoutOne?.layoutParams?.height != 0) {
                        protocolLayoutTwo?.layoutParams?.let {
                            layoutParams.topMargin = it.height
                        }
                        protocolLayoutThree?.layoutParams?.let {
                            layoutParams.topMargin = it.height
                        }
                    }
                }
            } else {
                protocolAgreement2View?.visibility = View.VISIBLE
                protocolAgreementView?.visibility = View.GONE
                protocolAgreement2View?.let {
                    // 协议文案超过两行时加高
                    if (maxAgreementWidth / 2 > getScreenWidth(it) - 60.dpToPx()) {
                        it.layoutParams.height = 45.dpToPx()
                    }
                }
            }
        }

        // Data initialization runs after the layouts are prepared and before the banners and the
        // product list.
        presenter.initData()

        // bannerType 1 hides the banner list. Type 2 builds the banner helper, shows the logo and
        // requests banner data. Any other value leaves the banner list as laid out.
        if (windowConfig.bannerType == 1) {
            //整拼banner
            bannerRecyclerView?.visibility = View.GONE
        } else if (windowConfig.bannerType == 2) {
            //多拼banner
            bannerHelper = bannerRecyclerView?.let { a ->
                accountLayout?.let { b ->
                    VipSubFragmentPartOfBannerView(
                        a, this@VipSubDialogFragment, RuntimeInfo.isGooglePlayChannel(), b, stateCallback, windowConfig.pointArgs
                    )
                }
            }

            bannerLogoImage?.visibility = View.VISIBLE
            bannerLogoImage?.let { GlideUtil.loadImage(windowConfig.vipLogoImage, it) }
            presenter.requestBannerData()
        }

        // A banner string that parses as an Int is loaded as a drawable resource id with a cache
        // signature. If toInt throws, the catch loads the string as a URL. Only the top corners
        // are rounded, and an empty string leaves the banner invisible, keeping its space.
        if (presenter.getBannerImage().isNotEmpty()) {
            bannerImage?.let { view ->
                view.layoutParams = presenter.getBannerLayoutParams(requireActivity())
            }
            try {
                // 先按资源id加载，失败再按url加载
                val drawRes = presenter.getBannerImage().toInt()
                bannerImage?.let { view ->
                    Glide.with(view)
                        .load(drawRes)
                        .signature(ObjectKey(SystemUtils.getCacheSignature()))
                        .apply(
                            RequestOptions.bitmapTransform(
                                RoundedCornersTransform(
                                    requireActivity(),
                                    presenter.getBannerCornerRadius(view),
                                    isLeftBottom = false,
                                    isRightBottom = false
                                )
                            )
                        )
                        .into(view)
                }
            } catch (t: Throwable) {
                bannerImage?.let { view ->
                    Glide.with(view)
                        .load(presenter.getBannerImage())
                        .apply(
                            RequestOptions.bitmapTransform(
                                RoundedCornersTransform(
                                    requireActivity(),
                                    presenter.getBannerCornerRadius(view),
                                    isLeftBottom = false,
                                    isRightBottom = false
                                )
                            )
                        )
                        .into(view)
                }
            }

        } else {
            bannerImage?.visibility = View.INVISIBLE
        }

        // Google Play hides the agreement footer and makes the account row invisible, so it keeps
        // its space. It also fits the list height to the products and gives the submit button a
        // 20dp top margin.
        if (RuntimeInfo.isGooglePlayChannel()) {
            footerDivider1?.visibility = View.GONE
            vipAgreementFooterView?.visibility = View.GONE
            accountLayout?.visibility = View.INVISIBLE
            ViewUtils.adjustRecyclerViewHeight(productsRecyclerView, presenter.getProductListData())
            submitLayout?.let {
                (it.layoutParams as ConstraintLayout.LayoutParams).topMargin = 20.dpToPx()
            }
        } else {
            // Other channels add item spacing. With channel_show_style 1, the channel entry
            // notifies the host, logs an event and starts payment with a null channel, and the
            // submit button moves 48dp further down.
            productsRecyclerView?.addItemDecoration(VipSubItemDecoration(16f.dpToPxFloat(), 2f.dpToPxFloat(), true))
            if (presenter.getProductListsData().channel_show_style == 1 && !RuntimeInfo.isGooglePlayChannel()) {
                // 渠道入口点击
                outerShowChannelLayout?.setOnClickListener {
                    val selectedProduct = presenter.getProductAdapter()?.getSelectedData()
                    selectedProduct?.let { product -> stateCallback?.onPayChannelClick(product) }
                    StatisticsUtils.onEvent(
                        eventName = "vip_pay_channel_click",
                        argExt = windowConfig.pointArgs.customParams
                    )
                    startPayment(null)
                }
                submitLayout?.let {
                    val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topMargin = layoutParams.topMargin + 48.dpToPx()
                }
            }
        }
        // Refreshing products and user info comes after presenter.initData, and the product list
        // is built last.
        refreshProducts()
        refreshUserInfo()

        initProductList()
    }

    /**
     * 更新开通按钮标题
     */
    fun updateProductTitle(data: ProductListData.ListData) {
        // The subtitle shows the original price title when present and is hidden when it is null
        // or empty. The main title shrinks from 16 to 14 sp while a subtitle shows. Layouts
        // without a subtitle view keep the title size unchanged.
        submitTitleView?.text = data.getSubmitTitle()
        if (submitSubtitleView != null) {
            val originalPriceTitle = data.getOriginalPriceTitle()
            submitSubtitleView?.let {
                it.text = originalPriceTitle
                it.visibleIf(originalPriceTitle.isNullOrEmpty().not())
            }
            submitTitleView?.textSize = if (originalPriceTitle.isNullOrEmpty()) 16f else 14f
        }
    }

    /**
     * Unlike the FragmentManager overload, this path does not call stateCallback.onShow.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return super.show(transaction, tag)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        stateCallback?.onShow()
    }

    /**
     * 检查协议勾选和登录
     */
    private fun checkProductPaymentSubmit(
        selectedP: ProductListData.ListData,
        activity: FragmentActivity?,
        onBindIdReady: (bind: String?) -> Unit
    ) {
        // Checks consent before payment. If the product needs login and a protocol check, the box
        // is unchecked and the channel is not Google Play, one of two things happens. With no
        // agreement URL, the tips show and the callback gets null. With a URL, the agreement
        // dialog opens; agreeing ticks the box and runs this check again, submitting directly.
        // Otherwise Google Play gets a bind id from Google login, and other channels log in if
        // needed and pass the user token.
        SSLog.debug(
            TAG,
            "checkProductPaymentSubmit",
        )
        //需要校验登录的商品才需要检测协议是否勾选
        if (presenter?.isLoginRequired(selectedP) == true && !isProtocolChecked(selectedP) &&
            selectedP.isProtocolCheckNeeded() && !RuntimeInfo.isGooglePlayChannel()
        ) {
            if (windowConfig.vipAgreementUrl.isEmpty()) {
                SSLog.debug(TAG, "checkProductPaymentSubmit->showAgreementTips")
                protocolAgreementTipsLayout?.let {
                    protocolAgreementTipsText?.text = presenter.getProductAdapter()?.getSelectedData()?.check_box?.check_tips
                    it.alpha = 1f
                    it.show()
                    // The tips stay for 2000 ms, then fade over 200 ms. Setting alpha to 1 undoes
                    // the earlier fade.
                    it.postDelayed({ startProtocolAgreementTipsHideAnimation() }, 2000L)
                }
                onBindIdReady(null)
                protocolAgreementView?.scrollTo(0, 0)
            } else if (activity != null) {
                ServiceAgreementDialog(
                    activity,
                    windowConfig.themePathInt,
                    windowConfig.vipAgreementUrl,
                    windowConfig.pointArgs.customParams,
                    object : ServiceAgreementDialog.ServiceAgreementDialogCallback {
                        // This dialog only opens while the box is unchecked, so the toggle ticks
                        // it and the repeat check passes the protocol step.
                        override fun onAgree() {
                            protocolCheckIcon?.let {
                                it.isSelected = !it.isSelected
                                if (it.isSelected) {
                                    it.setText(R.string.mtsub_checkMarkBold)
                                } else {
                                    it.text = ""
                                }
                            }
                            checkProductPaymentSubmit(selectedP, hostActivity) { bindId ->
                                if (!bindId.isNullOrEmpty()) {
                                    refreshProducts()
                                    submitProductPayment(selectedP, selectedPayPlatform, bindId)
                                }
                            }
                        }

                        override fun onClose() {
                            SSLog.debug("", "")
                        }
                    }).show()
            }
            return
        }
        if (RuntimeInfo.isGooglePlayChannel()) {
            googleLoginHelper?.login(onBindIdReady)
        } else {
            SSLog.debug(TAG, "checkProductPaymentSubmit->loginIfNeed")
            // Login state is read before loginIfNeed. A fresh login therefore also refreshes
            // products with protocol before the token is passed on.
            var wasLoggedIn = true
            if (!AccountsBaseUtil.isLogin()) {
                wasLoggedIn = false
            }
            AccountsBaseUtil.loginIfNeed(
                presenter?.getProductAdapter()?.getSelectedData(),
                stateCallback,
                activity
            ) { result ->
                if (result) {
                    if (!wasLoggedIn) {
                        refreshProducts(true)
                    }
                    onBindIdReady(AccountsBaseUtil.getUserIdAccessToken())
                }
            }
        }
    }

    /**
     * Reads only the icon's selected state; the product argument is never used.
     */
    private fun isProtocolChecked(product: ProductListData.ListData): Boolean {
        return protocolCheckIcon?.isSelected == true
    }

    /**
     * 提交支付
     */
    private fun submitProductPayment(
        selectedP: ProductListData.ListData,
        payPlatform: MTSubConstants.OwnPayPlatform?,
        bindId: String,
    ) {
        // check has promotion authority
        if (selectedP.promotion_authority != null) {
            // A product with promotion_authority must be confirmed in a dialog first, and payment
            // is submitted only from that dialog's click. Without it, submission happens at once.
            VipSubDialogTypeHelper.showPromotionAuthorityDialog(
                windowConfig.themePathInt,
                requireActivity(),
                selectedP.promotion_authority!!.main_tip_text,
                selectedP.promotion_authority!!.second_tip_text,
                selectedP.promotion_authority!!.button_text,
                object : VipSubDialogTypeHelper.OnDialogClickListener {
                    override fun onClickView() {
                        presenter?.submitPayment(bindId, payPlatform)
                    }
                })
            return
        }
        presenter?.submitPayment(bindId, payPlatform)
    }

    /**
     * Adapter selection callback. The presenter hears first. The list then scrolls to the item,
     * but only once it is laid out (width > 0) and the position is not -1. Finally the button
     * title, protocol and explain area, and channel row are updated.
     */
    override fun onProductSelected(product: ProductListData.ListData, position: Int) {
        presenter?.selectProduct(product, position)
        productsRecyclerView?.let { rv ->
            if (rv.width > 0 && -1 != position) {
                layoutManager?.smoothScrollToPosition(rv, null, position)
            }
        }
        updateProductTitle(product)
        updateProductSelected(product)
        setOuterShowChannel(product)
    }

    companion object {
        private const val TAG = "VipSubDialogFragment"

        /**
         * Fetches vip info for the given app and group, then shows the limit tips dialog only for
         * limit_type 1; any other value shows nothing.
         */
        fun showUserExceptionDialog(
            activity: FragmentActivity,
            themePathInt: Int,
            appId: Long,
            vipGroupId: String
        ) {
            VipSubApiHelper.getVipInfoByEntrance(appId, vipGroupId, { vipInfoData ->
                if (vipInfoData?.vip_info?.limit_type == 1) {
                    VipSubDialogTypeHelper.showTipsDialog(
                        themePathInt, activity,
                        ResourcesUtils.getString(R.string.mtsub_vip__dialog_vip_sub_user_msg)
                    )
                }
            })
        }
    }
}
