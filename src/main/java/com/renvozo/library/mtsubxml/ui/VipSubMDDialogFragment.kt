/*
 * Runs a subscription dialog with two product tabs (main products and meidou products), an account
 * header, agreement text and a pay button, and sends its events to a presenter and to optional
 * state callbacks. The full constructor builds the presenter and stores the theme in the
 * arguments; onCreate hands those arguments to the presenter, onCreateContentView inflates the
 * binding, and onViewCreated lays out the views, builds the product list and picks the first tab.
 * Selecting a product refreshes the price and agreement views. The pay button goes through a
 * network check, an agreement or login check and an optional promotion dialog before
 * presenter.pay. showDialog must be used so presenter.prepare runs before show, and
 * config.pointArgs.customParams is changed in place as tabs change.
 */
package com.renvozo.library.mtsubxml.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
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
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.GetValidContractData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.ProductListData.ListData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.VipInfoByEntranceData
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsub.core.io.getSubscriptionContext
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsub.core.log.StatisticsUtils
import com.renvozo.library.mtsub.core.utils.NetworkUtils
import com.renvozo.library.mtsubxml.MTSubXml.OnVipSubStateCallback
import com.renvozo.library.mtsubxml.MTSubXml.OnVipSubStateCallbackH5
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.ext.getOriginalPriceText
import com.renvozo.library.mtsubxml.api.ext.getPriceText
import com.renvozo.library.mtsubxml.api.ext.isAgreementRequired
import com.renvozo.library.mtsubxml.base.BaseVipSubDialogFragment
import com.renvozo.library.mtsubxml.base.rv.BaseRecyclerViewAdapter
import com.renvozo.library.mtsubxml.base.rv.BaseRecyclerViewData
import com.renvozo.library.mtsubxml.base.rv.CenterLayoutManager
import com.renvozo.library.mtsubxml.base.rv.CenterLayoutManagerWithInitPosition
import com.renvozo.library.mtsubxml.config.MTSubWindowConfigForServe
import com.renvozo.library.mtsubxml.config.SubInternalH5PageUrl
import com.renvozo.library.mtsubxml.config.VipSubDataStore
import com.renvozo.library.mtsubxml.databinding.MtsubVipDialogFragmentVipSubMd2Binding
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
import com.renvozo.library.mtsubxml.util.dp2px
import com.renvozo.library.mtsubxml.util.getSafeActivity
import com.renvozo.library.mtsubxml.util.gone
import com.renvozo.library.mtsubxml.util.invisible
import com.renvozo.library.mtsubxml.util.isAlive
import com.renvozo.library.mtsubxml.util.visible
import com.renvozo.library.mtsubxml.util.visibleOrGone
import com.renvozo.library.mtsubxml.widget.MTSubProtocolViewHelper
import com.renvozo.library.mtsubxml.widget.ServiceAgreementDialog
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * A dialog fragment that is also the click listener for its own views, the product adapter's
 * listener and a coroutine scope tied to its lifecycle.
 */
class VipSubMDDialogFragment : BaseVipSubDialogFragment, View.OnClickListener, CoroutineScope,
    OnVipSubProductAdapterListener,
    BaseRecyclerViewAdapter.OnGlobalEventListener {

    companion object

    /**
     * Assigned in onCreateContentView and cleared in onDestroyView; binding throws a
     * NullPointerException if read outside that span, including from delayed posts or animation
     * callbacks that fire after the view is gone.
     */
    private var _binding: MtsubVipDialogFragmentVipSubMd2Binding? = null
    val binding: MtsubVipDialogFragmentVipSubMd2Binding
        get() = _binding!!

    /**
     * getActivity() runs while the object is being built, before any attach, so it gives null;
     * only the full constructor sets a real activity, and showDialog returns early while this
     * stays null.
     */
    var hostActivity: FragmentActivity? = getActivity()
        private set
    /**
     * Set when the view is inflated; onResume skips its refresh work until 2000 ms have passed
     * since then.
     */
    private var launchTime: Long = 0
    /**
     * Keeps the index passed to the most recent onProductPaymentSubmitClick call.
     */
    var selectedIndex = 0
        private set
    /**
     * One-shot flag: a RESULT_OK from the renewal screen sets it, and the next updateVipInfo that
     * sees show_renew_flag clears it instead of showing the renew tip again.
     */
    private var skipRenewRefresh = false
    /**
     * Together with desiredVITab, decides whether a tab click sends a second vip_halfwindow_exp
     * event; onViewCreated sets it to false when the window opens on the meidou tab.
     */
    var mainTabVisible = true
    /**
     * Written only through updatePendingTime.
     */
    private var pendingTime: Long = 0
    var desiredVITab = false

    /**
     * Window settings used throughout: theme, images, agreement URL, flags for optional footer
     * items and the tracking arguments whose customParams map this class mutates.
     */
    private var config: MTSubWindowConfigForServe = MTSubWindowConfigForServe()

    /**
     * Null only after the no-argument constructor; then onCreate dismisses the window and
     * onViewCreated returns before touching any view.
     */
    private val presenter: VipSubMDDialogPresenter?
    private var centerLayoutManager: CenterLayoutManager? = null
    /**
     * Built in onViewCreated; releaseResources calls its onDestroy, and onPause/onResume are
     * forwarded to it.
     */
    var bannerView: VipSubFragmentPartOfBannerView? = null
        private set

    private var callback: OnVipSubStateCallback? = null
    var callbackH5: OnVipSubStateCallbackH5? = null
        private set
    /**
     * Read in onViewCreated: 0 lets the presenter's page type decide the first tab, 2 opens on the
     * meidou products.
     */
    var openMode: Int = 0
        private set

    /**
     * These three views are looked up in onViewCreated; bindBottomExplain finds the gift image and
     * badge text inside the two layouts, so it does nothing useful before that lookup.
     */
    private var protocolScrollView: ScrollView? = null
    private var protocolBgLayout: LinearLayout? = null
    private var protocolExplain2Layout: LinearLayout? = null

    /**
     * No-argument form used when the framework rebuilds the fragment; it has no presenter, so
     * onCreate closes the window straight away.
     */
    constructor() : super() {
        this.presenter = null
        this.config = MTSubWindowConfigForServe()
    }

    /**
     * Main constructor: wires the loading callback, access token and store token, builds the
     * presenter and stores the theme id for onCreate.
     */
    constructor(
        activity: FragmentActivity,
        inputConfig: MTSubWindowConfigForServe,
        callbackH5: OnVipSubStateCallbackH5? = null,
        openMode: Int = 0
    ) : super() {
        MTSub.setCustomLoadingCallback(MTVipSubGlobalHelper.getCustomLoadingCallback())
        // callback is assigned before the presenter is built, so the presenter receives the window
        // callback rather than null.
        this.callback = inputConfig.vipWindowCallback
        this.callbackH5 = callbackH5

        this.presenter = VipSubMDDialogPresenter(activity, this@VipSubMDDialogFragment, inputConfig, callback, this.callbackH5)
        val accessToken = AccountsBaseUtil.getUserIdAccessToken()
        MTSub.setUserIdAccessToken(accessToken)
        this.config = inputConfig
        this.hostActivity = activity
        this.openMode = openMode
        RuntimeInfo.setGoogleToken(inputConfig.googleToken)

        // Both tracking maps start with half_window_type "0"; onViewCreated and switchTab later
        // overwrite it with "4" or "5".
        inputConfig.pointArgs.transferData["half_window_type"] = "0"
        inputConfig.pointArgs.customParams["half_window_type"] = "0"

        // The theme bundle is created only once per presenter; onCreate then passes either the
        // saved state or these arguments to presenter.onCreate.
        if (!this.presenter!!.isArgumentsSet()) {
            val bundle = Bundle()
            bundle.putInt("key_theme", inputConfig.themePathInt)
            this.arguments = bundle
            this.presenter!!.setArgumentsSet(true)
        }
    }

    /**
     * Pays straight away with the bind id when the product has no promotion_authority; otherwise
     * shows a dialog built from its tip and button texts, and only the positive button calls pay.
     */
    private fun handlePromotionSubmit(data: ListData, bindId: String) {
        val authority = data.promotion_authority
        if (authority == null) {
            presenter?.pay(bindId)
        } else {
            VipSubDialogTypeHelper.showPromotionAuthorityDialog(
                config.themePathInt,
                requireActivity(),
                data.promotion_authority!!.main_tip_text,
                data.promotion_authority!!.second_tip_text,
                data.promotion_authority!!.button_text,
                object : VipSubDialogTypeHelper.OnDialogClickListener {
                    override fun onPositiveClick() {
                        presenter?.pay(bindId)
                    }
                }
            )
        }
    }

    /**
     * Opens the redeem-code page at once for a logged-in user; otherwise starts a login and, on
     * success, notifies both callbacks and then opens the page.
     */
    private fun loginThenSubmit() {
        if (AccountsBaseUtil.isLogin()) {
            presenter?.openRedeemCode()
            return
        }
        AccountsBaseUtil.login(hostActivity, object : AccountsBaseUtil.OnLoginCallback() {
            override fun onLoginSuccess() {
                super.onLoginSuccess()
                callbackH5?.onLoginSuccess()
                callback?.onLoginSuccess(
                    presenter?.getProductAdapter()!!.getSelectedData() as ListData
                )
                presenter?.openRedeemCode()
            }
        })
    }

    /**
     * Fills the bottom explain area for one product: gift icons show only when icon or icon2
     * equals 1, using the configured image when it is non-empty and the bundled mipmap when it is
     * empty.
     */
    private fun bindBottomExplain(data: ListData) {
        val ivGiftImage = this.protocolBgLayout?.findViewById<ImageView>(R.id.mtsub_vip__iv_vip_protocol_image_bg)
        if (data.bottom_explain?.icon == 1) {
            ivGiftImage?.visibility = View.VISIBLE
            ivGiftImage?.let {
                if (config.giftImage1.isNotEmpty()) {
                    Glide.with(it).load(config.giftImage1).into(it)
                } else {
                    Glide.with(it).load(R.mipmap.mtsub_gift1).into(it)
                }
            }
        } else {
            ivGiftImage?.visibility = View.GONE
        }

        val tvProtocol = this.protocolBgLayout?.findViewById<TextView>(R.id.mtsub_vip__tv_vip_protocol_badge)
        tvProtocol?.text = data.bottom_explain?.explain

        // Visibility of protocolExplain changes only when explain is non-null; a null explain
        // leaves whatever state the previous product set.
        data.bottom_explain?.explain?.let {
            if (it.isEmpty()) {
                binding.protocolExplain.visibility = View.GONE
            } else {
                binding.protocolExplain.visibility = View.VISIBLE
            }
        }

        val ivGiftImage2 = this.protocolExplain2Layout?.findViewById<ImageView>(R.id.mtsub_vip__iv_vip_protocol_image_bg_explain2)
        if (data.bottom_explain?.icon2 == 1) {
            ivGiftImage2?.visibility = View.VISIBLE

            ivGiftImage2?.let {
                if (config.giftImage2.isNotEmpty()) {
                    Glide.with(it).load(config.giftImage2).into(it)
                } else {
                    Glide.with(it).load(R.mipmap.mtsub_gift2).into(it)
                }
            }
        } else {
            ivGiftImage2?.visibility = View.GONE
        }

        val tvProtocolExplain2 = this.protocolExplain2Layout?.findViewById<TextView>(R.id.mtsub_vip__tv_vip_protocol_badge_explain2)
        tvProtocolExplain2?.text = data.bottom_explain?.explain2
    }

    private fun bindVipInfoText(vipInfoByEntranceData: VipInfoByEntranceData?) {
        binding.vipInfo.text = VipSubStringHelper.getVipInfoText(vipInfoByEntranceData)
    }

    /**
     * Decides whether payment may go on and reports through function: null means stop, a non-empty
     * bind id from presenter.requestBindId means pay. The agreement branch shows an inline tip or
     * a dialog; the other branch logs in if needed and then asks for a bind id.
     */
    private fun checkProductPaymentSubmit(data: ListData, activity: FragmentActivity?, function: (String?) -> Unit) {
        SSLog.d("VipSubMDDialogFragment", "checkProductPaymentSubmit")
        // Agreement handling applies only when the presenter wants the protocol shown,
        // hasMeidouRights is false (no meidou count, and not both box ticked and agreement
        // required) and the channel is not Google.
        if (this.presenter?.isShowProtocol(data) == true && !this.hasMeidouRights(data) && !RuntimeInfo.isGoogleChannel()) {
            // 命中上次/本次有协议，展示协议弹窗
            if (config.vipAgreementUrl.isEmpty()) {
                SSLog.d("VipSubDialogFragment", "checkProductPaymentSubmit->showAgreementTips")
                binding.agreementTips.apply {
                    this.alpha = 1f
                    visible(this)
                }
                binding.agreementTipsText.text = presenter?.getProductAdapter()?.getSelectedData()?.check_box?.check_tips
                binding.agreementTips.postDelayed({ hideAgreementAnimated() }, 2000L)
                function.invoke(null)
                binding.mtsubVipTvVipProtocolAgreement.scrollTo(0, 0)
            } else {
                // With an agreement URL, a dialog is shown and nothing is reported until the user
                // agrees; with a null activity nothing happens and function is never called.
                if (activity != null) {
                    ServiceAgreementDialog(
                        activity,
                        config.themePathInt,
                        config.vipAgreementUrl,
                        config.pointArgs.customParams, // 埋点参数
                        object : ServiceAgreementDialog.ServiceAgreementDialogCallback {
                            override fun onAgree() {
                                // Agreeing flips the box; from unticked it becomes ticked, so if
                                // isAgreementRequired(data) holds, hasMeidouRights is now true and
                                // the second call below takes the login branch.
                                binding.agreementCheck.isSelected = !binding.agreementCheck.isSelected
                                if (binding.agreementCheck.isSelected) {
                                    binding.agreementCheck.setText(R.string.mtsub_checkMarkBold)
                                } else {
                                    binding.agreementCheck.text = ""
                                }
                                checkProductPaymentSubmit(data, this@VipSubMDDialogFragment.hostActivity) { bindId: String? ->
                                    if (!bindId.isNullOrEmpty()) {
                                        setRefreshEnabled()
                                        handlePromotionSubmit(data, bindId)
                                    }
                                }
                            }

                            override fun onClose() {
                                SSLog.d("", "")
                            }
                        }).show()
                }
            }
        } else { // 正常流程,未命中协议
            SSLog.d("VipSubMDDialogFragment", "checkProductPaymentSubmit->loginIfNeed")
            // Remembers whether the user was logged in before this flow, so a login made here
            // turns refresh on with true.
            var loginAble = true
            if (!AccountsBaseUtil.isLogin()) { // 验证当前是否已登录
                loginAble = false
            }

            // loginIfNeed reports whether a logged-in user now exists; a declined or failed login
            // passes null to function.
            AccountsBaseUtil.loginIfNeed(presenter?.getProductAdapter()?.getSelectedData(), callback, activity) { isLogin: Boolean ->
                if (isLogin) {
                    if (!loginAble) {
                        setRefreshEnabled(true)
                    }
                    presenter?.requestBindId(function)
                } else {
                    function.invoke(null)
                }
            }
        }
    }

    /**
     * Uses the display width in pixels, not the view's own width.
     */
    private fun getScreenWidth(rv: View): Int {
        return rv.resources.displayMetrics.widthPixels
    }

    /**
     * Kotlin binds && tighter than ||, so this is count-not-empty OR (box ticked AND agreement
     * required); a count of "3" gives true even with the box unticked.
     */
    private fun hasMeidouRights(data: ListData): Boolean {
        val meidouDeduction = data.meidou_rights.count.length
        return meidouDeduction > 0 || binding.agreementCheck.isSelected && isAgreementRequired(data)
    }

    /**
     * A missing presenter means the no-argument constructor was used, so resources are released
     * and the window closes before any callback fires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.presenter == null) {
            releaseResources()
            this.dismiss()
            SSLog.w("VipSubMDDialogFragment", null, "on-create fail! p=$presenter")
            return
        }
        this.presenter.onCreate(savedInstanceState ?: this.arguments)
        callback?.onVipSubWindowCreate()
    }

    /**
     * Any RESULT_OK hides the renew tip and sets skipRenewRefresh, whatever the request code; the
     * rights flow is re-laid out because the tip's space changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            skipRenewRefresh = true
            gone(binding.renewTip)
            binding.vipRightsFlow.requestLayout()
        }
    }

    /**
     * Forwards to the presenter; the argument defaults to false, which the submit paths use just
     * before paying.
     */
    fun setRefreshEnabled(enable: Boolean = false) {
        this.presenter?.setRefreshEnabled(enable)
    }

    /**
     * Starts a login only when no user is logged in, an activity is available and a product is
     * selected; any exception is logged and swallowed.
     */
    private fun onUserLoginClick() {
        try {
            if (AccountsBaseUtil.isLogin()) return
            val activity = getSafeActivity(this@VipSubMDDialogFragment) ?: return
            if (this.presenter?.getProductAdapter() == null) return
            if (this.presenter.getProductAdapter()?.getSelectedData() == null) return
            val selectedData = presenter.getProductAdapter()?.getSelectedData() ?: return
            AccountsBaseUtil.loginIfNeed(
                selectedData, callback,
                activity
            ) { isLoginInit: Boolean ->
                if (isLoginInit) {
                    callback?.onLoginSuccess(selectedData)
                    callbackH5?.onLoginSuccess()
                    if (callback != null) {
                        setRefreshEnabled(true)
                        presenter!!.refreshProducts()
                    }
                }
            }
        } catch (e: Throwable) {
            SSLog.e("VipSubMDDialogFragment", e, "onUserLoginClick")
        }
    }

    /**
     * Creates the product adapter and fills it with the first product group when isVipFirst is
     * true, or with the meidou products otherwise; product_list must hold at least one group in
     * the first case.
     */
    private fun initProductList() {
        val rv = binding.mtsubVipRvVipSubVipProducts
        val adapter = VipSubProductAdapter(this@VipSubMDDialogFragment, binding.mtsubVipRvVipSubVipProducts,
            RuntimeInfo.isGoogleChannel(), config.meidouIcon)
        val currentPresenter = this.presenter
        if (currentPresenter != null) {
            val listData = if (currentPresenter.isVipFirst()) {
                ProductListData(currentPresenter.getProductLists().product_list[0].products)
            } else {
                ProductListData(currentPresenter.getMeidouProducts())
            }
            adapter.updateProducts(listData)
        }
        // The adapter is handed to the presenter before the layout manager is set, so later
        // presenter.updateProducts calls from switchTab have an adapter to fill.
        this.presenter?.setProductAdapter(adapter)

        val lm = CenterLayoutManagerWithInitPosition(rv.context, RecyclerView.HORIZONTAL)
        val selectedPosition = adapter.getSelectedPosition()
        // Only a selected position above zero is pre-scrolled; for 0 or -1 the list starts at its
        // left edge.
        if (-1 != selectedPosition && selectedPosition > 0) {
            // 让选中项居中：两侧留白 = (屏宽 - 条目宽) / 2
            val vColorPaddingEnd = (getScreenWidth(rv) - dp2px(107F)) / 2F
            lm.scrollToPositionWithOffset(adapter.getSelectedPosition(), vColorPaddingEnd.toInt())
        }
        centerLayoutManager = lm
        rv.layoutManager = lm
        rv.adapter = adapter
    }

    /**
     * Updates the bottom explain, the agreement text and the price offset for the selected
     * product.
     */
    private fun refreshProductState(data: ListData) {
        bindBottomExplain(data)
        if (this.presenter?.isShowProtocol(data) == true) { // 展示协议
            binding.agreementWrap?.apply {
                visible(this)
            }
            hostActivity?.let {
                // Protocol text is applied only while hostActivity is set; a tapped protocol link
                // is passed on to the window callback with its type.
                MTSubProtocolViewHelper.applyProtocolText(data, binding.mtsubVipTvVipProtocolAgreement, config.themePathInt, it, object : MTSubProtocolViewHelper.MTSubProtocolCallback {
                    override fun onProtocolClick(protocolType: Int) {
                        callback?.onAgreementClick(it, protocolType)
                    }
                })
            }
        } else { // 不展示协议
            binding.agreementWrap?.apply {
                invisible(this)
            }
            invisible(binding.mtsubVipTvVipProtocolAgreement)
        }

        // Meidou products hide the agreement box and pull the price 20 dp left into that space;
        // other products reset the margin to 0.
        val meidouDeduction = data.meidou_rights.count.length > 0
        val params = binding.priceLayout.layoutParams as ConstraintLayout.LayoutParams
        if (meidouDeduction) {
            binding.agreementWrap?.visibility = View.INVISIBLE
            params.leftMargin = dp2px(-20)
        } else {
            params.leftMargin = dp2px(0)
        }
        binding.priceLayout.layoutParams = params
    }

    /**
     * Without a network the submit flow never starts and a themed toast is shown instead.
     */
    private fun checkNetworkAndLoad() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            onProductPaymentSubmitClick()
        } else {
            hostActivity?.let {
                VipSubToastHelper.showToast(config.themePathInt, R.string.mtsub_vip__vip_sub_network_error, it)
            }
        }
    }

    /**
     * Runs from onDismiss, from onDestroy and from a failed onCreate, so it can run more than
     * once; because callback is nulled the first time, onVipSubWindowDismiss is sent at most once
     * per callback.
     */
    private fun releaseResources() {
        bannerView?.onDestroy()
        presenter?.release()
        AccountsBaseUtil.setLoginCallback(null)
        callback?.onVipSubWindowDismiss()
        callback = null
        // 避免窗口关闭后，还有toast
        VipSubToastHelper.cancel()
    }

    /**
     * Restyles the two tab labels, swaps the product list, banners, submit button and rights flow,
     * then sends tracking events; click is true only for user taps.
     */
    private fun switchTab(isBeautyTab: Boolean, click: Boolean = false) {
        val beautySelectedColor = ResourcesUtils.getColorByAttr(
            binding.mtsubVipTvOption1.context,
            R.attr.mtsub_color_contentSegmentedControlSelected
        )
        val beautyUnselectedColor = ResourcesUtils.getColorByAttr(
            binding.mtsubVipTvOption1.context,
            R.attr.mtsub_color_contentSegmentedControlUnselected
        )

        // Copy of the tracking parameters so the "tab" key stays out of config, while
        // half_window_type is written to both maps.
        val customerParams = HashMap<String, String>(config.pointArgs.customParams)

        if (isBeautyTab) {
            this.binding.mtsubVipTvOption1.isSelected = true
            this.binding.mtsubVipTvOption2.isSelected = false
            binding.mtsubVipTvOption1.setTextColor(beautySelectedColor)
            binding.mtsubVipTvOption2.setTextColor(beautyUnselectedColor)
        } else {
            this.binding.mtsubVipTvOption1.isSelected = false
            this.binding.mtsubVipTvOption2.isSelected = true
            binding.mtsubVipTvOption1.setTextColor(beautyUnselectedColor)
            binding.mtsubVipTvOption2.setTextColor(beautySelectedColor)
        }
        if (presenter != null) {
            // 当前选择主会员tab
            if (isBeautyTab && presenter.isVipFirst() || (!isBeautyTab && !presenter.isVipFirst())) {
                this.presenter.updateProducts(ProductListData(presenter.getProductLists().product_list[0].products))
                this.binding.mtsubVipLlVipSubProductSubmitMeidou.visibility = View.INVISIBLE
                this.binding.mtsubVipLlVipSubProductSubmit.visibility = View.VISIBLE
                this.bannerView?.updateBanners(this.presenter.getVipBanners())
                this.binding.vipRightsFlow.visibility = View.VISIBLE
                customerParams["tab"] = "vip"
                customerParams["half_window_type"] = "4"
                config.pointArgs.customParams["half_window_type"] = "4"
                // A tap on the main tab sends an extra exposure event only while mainTabVisible is
                // false, then sets both flags to true.
                if (click) {
                    if (!mainTabVisible) {
                        mainTabVisible = true
                        desiredVITab = true
                        StatisticsUtils.trackEvent(
                            "vip_halfwindow_exp",
                            config.pointArgs.touch,
                            config.pointArgs.materialId,
                            config.pointArgs.modelId,
                            config.pointArgs.location,
                            config.pointArgs.functionId,
                            source = config.pointArgs.source,
                            customParams = customerParams
                        )
                    }
                }

            } else { // 美豆tab
                this.presenter.updateProducts(ProductListData(presenter.getMeidouProducts()))
                this.bannerView?.updateBanners(this.presenter.getMeidouBanners())
                this.binding.mtsubVipLlVipSubProductSubmitMeidou.visibility = View.VISIBLE
                this.binding.mtsubVipLlVipSubProductSubmit.visibility = View.INVISIBLE
                this.binding.vipRightsFlow.visibility = View.INVISIBLE
                customerParams["tab"] = "beauty_beans"
                customerParams["half_window_type"] = "5"
                config.pointArgs.customParams["half_window_type"] = "5"
                // A tap on the meidou tab sends the extra exposure event only while desiredVITab
                // is false, then sets both flags to true.
                if (click) {
                    if (!desiredVITab) {
                        mainTabVisible = true
                        desiredVITab = true
                        StatisticsUtils.trackEvent(
                            "vip_halfwindow_exp",
                            config.pointArgs.touch,
                            config.pointArgs.materialId,
                            config.pointArgs.modelId,
                            config.pointArgs.location,
                            config.pointArgs.functionId,
                            source = config.pointArgs.source,
                            customParams = customerParams
                        )
                    }
                }
            }
        }
        // Sent on every call, including the ones onViewCreated makes with click false.
        StatisticsUtils.trackEvent(
            "vip_halfwindow_tab_click",
            customParams = customerParams
        )
    }

    /**
     * Shows the themed loading dialog only when hostActivity is set, but reloads through the
     * presenter either way.
     */
    fun showLoadingAndRefresh() {
        if (this.presenter == null) {
            SSLog.e("VipSubMDDialogFragment", null, "fatal error p is $presenter")
            return
        }
        hostActivity?.let { VipSubLoadingDialogHelper.show(it, config.themePathInt) }
        this.presenter.reload()
    }

    /**
     * Refreshes the account header; by default it reads the cached entrance data from
     * VipSubDataStore.
     */
    fun updateVipInfo(vipInfoByEntranceData: VipInfoByEntranceData? = VipSubDataStore.getVipInfoByEntranceData()) {
        if (this.presenter == null) {
            return
        }
        if (AccountsBaseUtil.isLogin()) {
            // A pending skipRenewRefresh suppresses the renew tip once and is then cleared; a
            // false flag from the server hides the tip whatever the skip state.
            val renewVipDays: Boolean = vipInfoByEntranceData?.vip_info?.show_renew_flag == true
            if (renewVipDays) {
                if (!skipRenewRefresh) {
                    visible(binding.renewTip)
                    binding.vipRightsFlow.requestLayout()
                } else {
                    skipRenewRefresh = false
                }
            } else {
                gone(binding.renewTip)
            }

            visible(binding.userAvatar)
            // limit_type 1 and 2 both show the tip and badge; any other value leaves their
            // visibility unchanged in the logged-in branch.
            val limitType = vipInfoByEntranceData?.vip_info?.limit_type == 1
            if (limitType) {
                visible(binding.loginLimitTip)
                visible(binding.loginLimitBadge)
            } else {
                val limitType1 = vipInfoByEntranceData?.vip_info?.limit_type == 2
                if (limitType1) {
                    visible(binding.loginLimitTip)
                    visible(binding.loginLimitBadge)
                }
            }

            // If loading the avatar throws, the method returns here, so the default avatar, user
            // name and vip-info text are not updated on this call.
            try {
                if (this.binding.userAvatar == null ||
                    this.binding.userAvatar.context == null
                ) {
                    return
                }
                val avatarUrl = AccountsBaseUtil.getAvatarUrl()
                // Crops to fill first and then to a circle, so non-square avatars end up as full
                // circles.
                val multiTransformation = MultiTransformation(
                    CenterCrop(),
                    CircleCrop()
                )
                Glide.with(this.binding.userAvatar)
                    .load(avatarUrl)
                    .transform(multiTransformation)
                    .into(this.binding.userAvatar)
            } catch (th: Throwable) {
                SSLog.d("VipSubMDDialogFragment", th.message)
                return
            }
            gone(binding.defaultAvatar)
            gone(binding.logoutLimitTip)
        } else {
            visible(binding.defaultAvatar)
            val limitType = vipInfoByEntranceData?.vip_info?.limit_type == 1
            if (limitType) {
                visible(binding.logoutLimitTip)
            } else {
                val limitType1 = vipInfoByEntranceData?.vip_info?.limit_type == 2
                if (limitType1) {
                    visible(binding.logoutLimitTip)
                }
            }
            gone(binding.userAvatar)
            gone(binding.loginLimitTip)
            gone(binding.loginLimitBadge)
        }
        // A missing or empty user name falls back to the click-to-login string.
        val userNameText = AccountsBaseUtil.getUserName().let {
            if (it.isNullOrEmpty()) {
                ResourcesUtils.getString(R.string.mtsub_vip__dialog_click_login)
            } else {
                it
            }
        }
        this.binding.userName.text = userNameText
        this.binding.userName.requestLayout()

        bindVipInfoText(vipInfoByEntranceData)
    }

    /**
     * Logs and returns on a null product; a confirm in the overdue dialog restarts the normal
     * submit flow.
     */
    fun showOverdueDialog(data: ListData?) {
        if (data == null) {
            SSLog.e("VipSubMDDialogFragment", null, "srodopf error: selectedP is $data")
            return
        }
        val activity = getSafeActivity(this@VipSubMDDialogFragment)
        if (activity != null) {
            VipSubDialogTypeHelper.showOverdueDialog(activity, config.themePathInt, data, callback, object : VipSubDialogTypeHelper.OnDialogClickListener {
                override fun onPositiveClick() {
                    onProductPaymentSubmitClick()
                }
            })
        }
    }

    /**
     * Shows the meidou or the normal success dialog depending on whether the product carries a
     * meidou count; confirming notifies the H5 and state callbacks and closes this window.
     */
    fun showPaySuccessDialog(
        data: ListData?, callback: OnVipSubStateCallback?, callbackH5: OnVipSubStateCallbackH5?, progressCheckData: ProgressCheckData
    ) {
        if (data == null) {
            SSLog.e("VipSubMDDialogFragment", null, "spsd error: selectedP is $data")
            return
        }

        val multi = data.meidou_rights.count.isNotEmpty()

        // Returns without any dialog unless paySucceedDialogInvisible is true.
        if (!config.paySucceedDialogInvisible) {
            return
        }
        if (multi) {
            val activity: FragmentActivity? = getSafeActivity(this@VipSubMDDialogFragment)
            if (activity != null) {
                VipSubDialogTypeHelper.showMeidouPaySuccessDialog(
                    activity,
                    config.themePathInt,
                    config.payDialogOkCountDown,
                    config.alertBackgroundImage,
                    config.mdBackgroundImage,
                    "充值成功",
                    object : VipSubDialogTypeHelper.OnDialogClickListener {
                        override fun onPositiveClick() {
                            // The meidou dialog calls the callback parameter, while the other
                            // dialog passes and calls this fragment's own callback field.
                            callbackH5?.onPaySuccess(progressCheckData, data)
                            callback?.onPaySuccess(progressCheckData, data)
                            dismissAllowingStateLoss()
                        }
                    }
                )
            }
        } else {
            val activity: FragmentActivity? = getSafeActivity(this@VipSubMDDialogFragment)
            if (activity != null) {
                VipSubDialogTypeHelper.showPaySuccessDialog(activity,
                    config.themePathInt, this.callback, data, config.payDialogOkCountDown,
                    config.alertBackgroundImage,
                    object : VipSubDialogTypeHelper.OnDialogClickListener {
                        override fun onPositiveClick() {
                            callbackH5?.onPaySuccess(progressCheckData, data)
                            this@VipSubMDDialogFragment.callback?.onPaySuccess(progressCheckData, data)
                            dismissAllowingStateLoss()
                        }
                    })
            }
        }
    }

    /**
     * MTSub.closePayDialog runs even when no activity is available for the uninstall dialog.
     */
    fun showUninstallDialog(state: Int) {
        val activity = getSafeActivity(this@VipSubMDDialogFragment)
        if (activity != null) {
            VipSubDialogTypeHelper.showUninstallDialog(activity, config.themePathInt, object : VipSubDialogTypeHelper.OnDialogClickListener {
                override fun onPositiveClick() {
                    SSLog.d("VipSubMDDialogFragment", "showUninstallDialog(${activity.localClassName},$state)")
                }
            })
        }
        MTSub.closePayDialog()
    }

    /**
     * Shared submit entry used by the network check and the overdue dialog; it returns quietly
     * when no product is selected.
     */
    fun onProductPaymentSubmitClick(index: Int = 0) {
        selectedIndex = index
        val data: ListData? = presenter?.getProductAdapter()?.getSelectedData()
        if (null == data) {
            return
        }

        // The presenter hears about the submit before any agreement or login check, so it is told
        // even when payment stops later.
        this.presenter!!.onProductSubmit(data)

        checkProductPaymentSubmit(data, hostActivity) { bindId: String? ->
            SSLog.d(
                "VipSubMDDialogFragment",
                "onProductPaymentSubmitClick,bindId($bindId)"
            )
            if (!bindId.isNullOrEmpty()) {
                setRefreshEnabled()
                handlePromotionSubmit(data, bindId)
            }
        }
    }

    /**
     * Routes every click wired in setListeners by view id; EventUtil.isFastClick drops rapid
     * repeats first.
     */
    override fun onClick(view: View?) {
        if (EventUtil.isFastClick()) {
            return
        }
        val id = view?.id
        if (id == R.id.mtsub_vip__v_sub_background ||
            id == R.id.mtsub_vip__iv_vip_sub_close) {
            val background = binding.mtsubVipVSubBackground
            val card = binding.mtsubVipClVipSubDialogCard
            // Background and close button both play the dismiss animation instead of dismissing at
            // once.
            VipSubFragmentPartOfAnimator.playDismissAnimation(background, card, this)
        } else if (id == R.id.mtsub_vip__ll_vip_sub_product_submit ||
            id == R.id.mtsub_vip__ll_vip_sub_product_submit_meidou) {
            // The callback hears about the tap before the network check, so it is told even when
            // the device is offline.
            presenter?.getProductAdapter()?.getSelectedData()?.let { callback?.onPaymentSubmitClick(it) }
            checkNetworkAndLoad()
        } else if (id == R.id.mtsub_vip__tv_footer_contact_us) {
            StatisticsUtils.trackEvent("vip_halfwindow_contact_us_click",
                source = config.pointArgs.source,
                customParams = config.pointArgs.customParams
            )
            callback?.onContactUsClick(requireActivity())
        } else if (id == R.id.mtsub_vip__tv_footer_vip_agreement) {
            StatisticsUtils.trackEvent("vip_halfwindow_protocol_click",
                source = config.pointArgs.source,
                customParams = config.pointArgs.customParams
            )
            this.presenter?.getProductAdapter()?.getSelectedData()?.check_box?.let {
                callback?.onAgreementClick(requireActivity(), it.protocol_type)
            }
        } else if (id == R.id.mtsub_vip__tv_footer_privacy_policy) {
            StatisticsUtils.trackEvent("vip_halfwindow_privacy_clause_click",
                source = config.pointArgs.source,
                customParams = config.pointArgs.customParams
            )
            callback?.onPrivacyPolicyClick(requireActivity())
        } else if (id == R.id.mtsub_vip__tv_footer_faq) {
            callback?.onFaqClick(requireActivity())
        } else if (id == R.id.mtsub_vip__tv_footer_redeem_code) {
            StatisticsUtils.trackEvent("vip_halfwindow_exchange_click")
            // The redeem page needs a logged-in user, so login comes first when needed.
            loginThenSubmit() //在兑换码内部进行强绑定登录
        } else if (id == R.id.mtsub_vip__tv_vip_sub_vip_info ||
            id == R.id.mtsub_vip__tv_vip_sub_user_name ||
            id == R.id.mtsub_vip__iv_vip_sub_avatar) {
            StatisticsUtils.trackEvent("vip_halfwindow_account_loginup",
                customParams = config.pointArgs.customParams)

            onUserLoginClick()
        } else if (id == R.id.mtsub_vip__iv_vip_sub_user_avatar) {
            // The avatar tap shows the limit dialog after a 100 ms post on the vip-info view.
            postLimitCheck(100L)
        } else if (id == R.id.mtsub_vip__iv_vip_sub_meidou_ll) {
            StatisticsUtils.trackEvent("vip_halfwindow_beauty_beans_balance_click",
                customParams = config.pointArgs.customParams)

            SubSimpleWebActivity.start(
                requireContext(), config.themePathInt,
                SubInternalH5PageUrl.getH5PageUrl(5, 1, this.config.appId, "", this.config.isDarkModel),
                true
            )
        } else if (id == R.id.mtsub_vip__tv_option1) {
            switchTab(true, true)
        } else if (id == R.id.mtsub_vip__tv_option2) {
            switchTab(false, true)
        } else if (id == R.id.mtsub_vip__tv_footer_sub_renewal_management) {
            StatisticsUtils.trackEvent("vip_halfwindow_renew_click",
                customParams = config.pointArgs.customParams)
            // Request code 100; onActivityResult does not check it and reacts only to the result
            // code.
            startActivityForResult(presenter?.getRenewalManagementIntent(view), 100)
        } else if (id == R.id.mtsub_vip__iv_vip_protocol_agreement_wrap) {
            StatisticsUtils.trackEvent(
                "vip_halfwindow_agreement_click",
                customParams = HashMap<String, String>().apply {
                    // "type" records the state before the toggle: "0" when a ticked box is being
                    // cleared, "1" when it is being ticked; putAll runs afterwards, so a "type"
                    // key already in customParams wins.
                    put("type", if (binding.agreementCheck.isSelected) "0" else "1")
                    putAll(config.pointArgs.customParams)
                })
            binding.agreementCheck.isSelected = !binding.agreementCheck.isSelected
            if (binding.agreementCheck.isSelected) {
                binding.agreementCheck.setText(R.string.mtsub_checkMarkBold)
                // Ticking the box also fades out any agreement tip left from a blocked submit.
                hideAgreementAnimated()
            } else {
                binding.agreementCheck.text = ""
            }
        }

    }

    /**
     * Builds the whole window once the view exists; returns before touching binding when the
     * presenter is missing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this.presenter == null) {
            SSLog.w(
                "VipSubMDDialogFragment",
                null,
                "can't not be use at this p=$presenter"
            )
            return
        }

        if (dialog != null) {
            val window = dialog!!.window
            window?.setBackgroundDrawable(ViewUtils.getDialogBackground(view))
        }
        VipSubFragmentPartOfAnimator.playShowAnimation(view, binding.mtsubVipVSubBackground, binding.mtsubVipClVipSubDialogCard)
        setListeners()

        val textSubBtn = VipSubStringHelper.getVipAgreementText()
        // Strips the 《 and 》 brackets from the agreement label.
        binding.footerVipAgreement.text = textSubBtn.replace("[《》]".toRegex(), "")

        binding.mtsubVipTvOption1.isSelected = true
        this.binding.mtsubVipTvOption2.isSelected = false
        // The categories must hold at least two entries, one label per tab.
        this.binding.mtsubVipTvOption1.text = this.presenter.getCategories().data[0].category_name
        this.binding.mtsubVipTvOption2.text = this.presenter.getCategories().data[1].category_name
        if (config.faqViewVisible) {
            binding.faqLayout.visibility = View.VISIBLE
        }
        if (config.redeemCodeViewVisible && !RuntimeInfo.isGoogleChannel()) {
            binding.redeemCodeLayout.visibility = View.VISIBLE
        }
        binding.vipRightsFlow.horizontalSpace = 8
        binding.vipRightsFlow.verticalSpace = 8
        // A zero highlight colour stops clickable spans in these texts from flashing a background
        // when tapped.
        binding.userName.highlightColor = 0
        binding.mtsubVipTvVipProtocolAgreement.highlightColor = 0

        protocolScrollView = view.findViewById<ScrollView>(R.id.mtsub_vip__iv_vip_protocol_llll)
        protocolBgLayout = view.findViewById<LinearLayout>(R.id.mtsub_vip__iv_vip_protocol_ll)
        protocolExplain2Layout = view.findViewById<LinearLayout>(R.id.mtsub_vip__iv_vip_protocol_explain2)

        var maxExplainWidth = 0F
        var maxExplain2Width = 0F
        // 动态计算当前协议、说明的最大长度，进行宽度匹配
        this.presenter.getProductLists().product_list.forEach { item ->
            // 服务端配置权益商品
            for (product in item.products) {
                product.bottom_explain?.explain?.let { s ->
                    val measureWith = ViewUtils.measureTextWidth(s)
                    if (maxExplainWidth < measureWith) {
                        maxExplainWidth = measureWith
                    }
                }
                product.bottom_explain?.explain2?.let { s ->
                    val measureWith = ViewUtils.measureTextWidth(s)
                    if (maxExplain2Width < measureWith) {
                        maxExplain2Width = measureWith
                    }
                }
            }
        }
        // 服务端配置美豆商品
        this.presenter.getMeidouProducts().forEach { product ->
            product.bottom_explain?.explain?.let { s ->
                val measureWith = ViewUtils.measureTextWidth(s)
                if (maxExplainWidth < measureWith) {
                    maxExplainWidth = measureWith
                }
            }
            product.bottom_explain?.explain2?.let { s ->
                val measureWith = ViewUtils.measureTextWidth(s)
                if (maxExplain2Width < measureWith) {
                    maxExplain2Width = measureWith
                }
            }
        }
        // The explain area is shown only when at least one product has a measurable explain or
        // explain2 text.
        if (maxExplainWidth != 0f || maxExplain2Width != 0f) {
            protocolScrollView?.visibility = View.VISIBLE
            binding.protocolBadge.visibility = View.VISIBLE
            binding.protocolGiftImage.visibility = View.VISIBLE
            binding.protocolBadgeExplain2.visibility = View.VISIBLE
            binding.protocolGiftImageExplain2.visibility = View.VISIBLE
            // 文案未换行且只有一条时按一行高度，否则按两行高度
            if (!(maxExplainWidth > getScreenWidth(binding.mtsubVipTvVipProtocolAgreement)) &&
                !(maxExplain2Width > getScreenWidth(binding.mtsubVipTvVipProtocolAgreement)) &&
                (maxExplainWidth == 0f || maxExplain2Width == 0f)
            ) {
                val layoutParams = binding.protocolScroll.layoutParams
                layoutParams?.height = dp2px(8) + dp2px(17) + dp2px(8) + dp2px(4)
                if (maxExplainWidth == 0f) {
                    binding.protocolExplain.visibility = View.GONE
                }
                if (maxExplain2Width == 0f) {
                    binding.protocolExplain2.visibility = View.GONE
                }
            } else {
                val layoutParams = binding.protocolScroll.layoutParams
                layoutParams?.height = dp2px(8) + dp2px(17) + dp2px(8) + dp2px(17) + dp2px(8) + dp2px(4)
            }
        }
        var maxProtocolWidth = 0F
        this.presenter.getProductLists().product_list.forEach { item ->
            // 服务端配置权益商品
            for (product in item.products) {
                val measureWith = ViewUtils.measureTextWidth(product.check_box.explain)
                if (maxProtocolWidth < measureWith) {
                    maxProtocolWidth = measureWith
                }
            }
        }
        this.presenter.getMeidouProducts().forEach { product ->
            val measureWith = ViewUtils.measureTextWidth(product.check_box.protocol_words)
            if (maxProtocolWidth < measureWith) {
                maxProtocolWidth = measureWith
            }
        }
        binding.mtsubVipTvVipProtocolAgreement?.visibility = View.VISIBLE
        // When explain text exists, the agreement box is pushed below the explain area: its top
        // margin becomes the scroll view's layout height plus 12 dp, unless protocolBgLayout has
        // layout params with a height of 0.
        if (maxExplainWidth != 0f) {
            val params = binding.agreementWrap.layoutParams as ConstraintLayout.LayoutParams
            protocolBgLayout?.let {
                if (it.layoutParams == null || it.layoutParams.height != 0) {
                    protocolScrollView?.layoutParams?.let { scrollParams ->
                        params.topMargin = scrollParams.height + dp2px(12)
                    }
                }
            }
        }

        // The banner view also gets the account layout and the tracking arguments.
        this.bannerView = VipSubFragmentPartOfBannerView(
            binding.mtsubVipRvVipSubBannerRv, this@VipSubMDDialogFragment, RuntimeInfo.isGoogleChannel(),
            binding.layoutAccount, callback, config.pointArgs
        )

        this.binding.mtsubVipRvVipSubBannerLogo.visibility = View.VISIBLE
        GlideUtil.loadImage(config.vipLogoImage, binding.mtsubVipRvVipSubBannerLogo)
        presenter.initData()
        // A numeric banner string is loaded as a resource id; any other string makes toInt throw
        // and is loaded as-is, both with only the top corners rounded.
        if (presenter.getBannerImage().isNotEmpty()) {
            this.binding.bannerImage.layoutParams = presenter.getBannerLayoutParams(requireActivity())
            try {
                val resourceId = presenter.getBannerImage().toInt()
                Glide.with(this.binding.bannerImage).load(resourceId).apply(RequestOptions.bitmapTransform(
                    RoundedCornersTransform(
                        requireActivity(), ViewUtils.getCornerRadius(view), isLeftBottom = false, isRightBottom = false))).into(this.binding.bannerImage)
            } catch (e: Throwable) {
                Glide.with(this.binding.bannerImage).load(presenter.getBannerImage()).apply(RequestOptions.bitmapTransform(
                    RoundedCornersTransform(
                        requireActivity(), ViewUtils.getCornerRadius(view), isLeftBottom = false, isRightBottom = false))
                ).into(this.binding.bannerImage)
            }
        } else {
            this.binding.bannerImage.visibility = View.INVISIBLE
        }

        binding.mtsubVipRvVipSubVipProducts.addItemDecoration(
            VipSubItemDecoration(
                dp2px(16f),
                dp2px(2f),
                true
            )
        )

        // Order matters: initProductList must run before any switchTab below, since switchTab
        // updates products through the adapter it creates.
        setRefreshEnabled()
        updateVipInfo()
        initProductList()
        // half_window_type is "4" for a window that opens on the main products and "5" for one
        // that opens on the meidou products.
        config.pointArgs.customParams["half_window_type"] = "4"
        if (openMode == 0) {
            // Page types 2 and 3 open on the meidou products: with isVipFirst true the tab must be
            // switched, with it false initProductList already loaded them.
            if (presenter.getPageType() == 2 || presenter.getPageType() == 3) {
                if (presenter.isVipFirst()) {
                    switchTab(false)
                    config.pointArgs.customParams["half_window_type"] = "5"
                    mainTabVisible = false
                    desiredVITab = true
                } else {
                    config.pointArgs.customParams["half_window_type"] = "5"
                    mainTabVisible = false
                    desiredVITab = true
                }
            }
        } else if (openMode == 2) {
            if (presenter.isVipFirst()) {
                switchTab(false)
                config.pointArgs.customParams["half_window_type"] = "5"
                mainTabVisible = false
                desiredVITab = true
            }
        }
        // One exposure event per creation, carrying the half_window_type chosen above.
        StatisticsUtils.trackEvent(
            "vip_halfwindow_exp",
            config.pointArgs.touch,
            config.pointArgs.materialId,
            config.pointArgs.modelId,
            config.pointArgs.location,
            config.pointArgs.functionId,
            source = config.pointArgs.source,
            customParams = config.pointArgs.customParams
        )
    }

    /**
     * Every clickable view in the window is routed to onClick, which tells them apart by id.
     */
    private fun setListeners() {
        binding.mtsubVipVSubBackground?.setOnClickListener(this)
        binding.mtsubVipIvVipSubClose?.apply {
            setText(R.string.mtsub_close)
            setOnClickListener(this@VipSubMDDialogFragment)
        }
        this.binding.mtsubVipLlVipSubProductSubmit.setOnClickListener(this)
        this.binding.mtsubVipLlVipSubProductSubmitMeidou.setOnClickListener(this)
        this.binding.footerContactUs.setOnClickListener(this)
        this.binding.footerVipAgreement.setOnClickListener(this)
        this.binding.footerPrivacyPolicy.setOnClickListener(this)
        this.binding.footerFaq.setOnClickListener(this)
        this.binding.footerRedeemCode.setOnClickListener(this)
        this.binding.defaultAvatar.setOnClickListener(this)
        this.binding.userAvatar.setOnClickListener(this)
        this.binding.meidouBalance.setOnClickListener(this)
        this.binding.vipInfo.setOnClickListener(this)
        this.binding.userName.setOnClickListener(this)
        this.binding.mtsubVipTvOption1.setOnClickListener(this)
        this.binding.mtsubVipTvOption2.setOnClickListener(this)
        this.binding.footerRenewalManagement.setOnClickListener(this)
        this.binding.agreementWrap.setOnClickListener(this)
    }

    /**
     * Only logs the first contract id, or null when there is none.
     */
    fun onValidContractChanged(
        validContractData: GetValidContractData?,
    ) {
        SSLog.d(
            "VipSubMDDialogFragment",
            "onValidContractChanged(${validContractData?.data?.getOrNull(0)?.contract_id})"
        )
    }

    /**
     * Pauses banner playback and the product countdown; onResume restarts both.
     */
    override fun onPause() {
        super.onPause()
        this.bannerView?.onPause()
        presenter?.getProductAdapter()?.pauseCountDown()
    }

    override fun onResume() {
        super.onResume()
        // Within 2000 ms of inflation the first resume does nothing, so opening the window does
        // not refresh vip info straight away and the countdown is not resumed then.
        if (System.currentTimeMillis() - launchTime < 2000) {
            return
        }
        this.bannerView?.onResume()
        presenter?.refreshVipInfo()
        presenter?.getProductAdapter()?.resumeCountDown()
    }

    /**
     * Drops the binding so the view tree can be collected; binding must not be read after this.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this._binding = null
    }

    /**
     * Runs releaseResources again after onDismiss has usually run it, then stops the countdown and
     * tells the H5 callback.
     */
    override fun onDestroy() {
        super.onDestroy()

        releaseResources()
        presenter?.getProductAdapter()?.releaseCountDown()
        callbackH5?.onVipSubWindowDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        releaseResources()
    }

    /**
     * Inflates the layout without attaching it and starts the 2000 ms window onResume checks.
     */
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this._binding = MtsubVipDialogFragmentVipSubMd2Binding.inflate(
            inflater, container, false)
        launchTime = System.currentTimeMillis()
        return binding.root
    }

    /**
     * Coroutines started here run on the lifecycle scope's context combined with the subscription
     * context, so they are cancelled with the fragment's lifecycle.
     */
    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext + getSubscriptionContext()

    override fun onProductItemClick(product: ListData, position: Int) {
        presenter?.onProductItemClick(product, position)
    }

    /**
     * Smooth scrolling is skipped before the list has been laid out (width 0) or for position -1.
     */
    override fun onProductItemSelected(product: ListData, position: Int) {
        presenter?.onProductItemSelected(product, position)
        val rv = binding.mtsubVipRvVipSubVipProducts
        if (rv.width > 0 && -1 != position) {
            centerLayoutManager?.smoothScrollToPosition(rv, null, position)
        }

        // A product with no meidou count shows the normal submit button and rights; otherwise the
        // meidou price replaces them.
        if (product.meidou_rights.count.isEmpty()) {
            binding.meidouPrice.visibility = View.INVISIBLE
            binding.mtsubVipLlVipSubProductSubmit.visibility = View.VISIBLE
            binding.vipRightsFlow.visibility = View.VISIBLE
        } else {
            binding.meidouPrice.visibility = View.VISIBLE
            binding.mtsubVipLlVipSubProductSubmit.visibility = View.INVISIBLE
            binding.vipRightsFlow.visibility = View.INVISIBLE
        }
        bindProductPrice(product)
        refreshProductState(product)
    }

    /**
     * Both price views get the same text; each original-price view is hidden when the text is null
     * or empty.
     */
    fun bindProductPrice(product: ListData) {
        binding.vipPrice.text = getPriceText(product)
        binding.meidouPrice.text = getPriceText(product)

        val tvProductOriPrice = binding.vipOriginalPrice
        tvProductOriPrice.text = getOriginalPriceText(product).also {
            visibleOrGone(tvProductOriPrice, !it.isNullOrEmpty())
        }
        val tvMeiDouOriPrice = binding.meidouOriginalPrice
        tvMeiDouOriPrice.text = getOriginalPriceText(product).also {
            visibleOrGone(tvMeiDouOriPrice, !it.isNullOrEmpty())
        }
    }

    /**
     * When a product countdown ends, the countdown is stopped before the products are reloaded.
     */
    override fun onProductCountDownEnd() {
        // 强刷新一份数据
        presenter?.getProductAdapter()?.getCountDownHelper()?.stop()
        presenter?.refreshProducts()
    }

    /** Loads the window's tabs first, then shows it over the activity it was made for. */
    fun showDialog() {
        // Does nothing when hostActivity is null, as after the no-argument constructor.
        val activity = hostActivity ?: return
        presenter?.prepare { show(activity.supportFragmentManager, "VipSubMDDialogFragment") }
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return super.show(transaction, tag)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The show callback fires after the fragment transaction has been committed by super.show.
        super.show(manager, tag)
        callback?.onVipSubWindowShow()
    }

    fun updatePendingTime(time: Long) {
        this.pendingTime = time
    }

    /**
     * Posted on the vip-info view, so it needs the binding to exist when called.
     */
    fun postLimitCheck(delayMillis: Long) {
        binding.vipInfo.postDelayed({ showLimitDialog() }, delayMillis)
    }

    /**
     * Reads the cached entrance data: limit_type 1 shows a resource message, 2 shows a fixed
     * message, and any other value shows nothing.
     */
    private fun showLimitDialog() {
        val vipInfoByEntranceData = VipSubDataStore.getVipInfoByEntranceData()
        if (vipInfoByEntranceData?.vip_info?.limit_type == 1) {
            val activity = getSafeActivity(this@VipSubMDDialogFragment) ?: return
            VipSubDialogTypeHelper.showMessageDialog(
                config.themePathInt, activity,
                ResourcesUtils.getString(R.string.mtsub_vip__dialog_vip_sub_user_msg)
            )
        } else if (vipInfoByEntranceData?.vip_info?.limit_type == 2) {
            val activity = getSafeActivity(this@VipSubMDDialogFragment) ?: return
            VipSubDialogTypeHelper.showMessageDialog(
                config.themePathInt, activity,
                "\u76d1\u6d4b\u5230\u8be5\u8d26\u53f7\u5b58\u5728\u98ce\u9669\uff0c\u76f8\u5173\u6743\u76ca\u6682\u4e0d\u53ef\u7528"
            )
        }
    }

    /**
     * Closes the shared loading dialog first; any exception from the dismiss is logged and
     * swallowed.
     */
    override fun dismissAllowingStateLoss() {
        try {
            VipSubLoadingDialogHelper.dismiss()
            super.dismissAllowingStateLoss()
        } catch (th: Throwable) {
            SSLog.e("VipSubMDDialogFragment", th, "dismissAllowingStateLoss")
        }
    }

    /**
     * 隐藏立即订阅按钮上方的协议提示
     */
    private fun hideAgreementAnimated() {
        // Returns when the fragment is no longer alive or the tip is not visible; otherwise fades
        // the tip to 0 over 200 ms and hides it when the fade ends.
        if (!isAlive(this@VipSubMDDialogFragment) || binding.agreementTips.visibility != View.VISIBLE) {
            return
        }
        binding.agreementTips.animate()
            .alpha(0F)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    binding.agreementTips?.let { gone(it) }
                }
            })
            .setDuration(200).start()
    }

    /**
     * Treats every global event from the adapter as handled without acting on it.
     */
    override fun onGlobalEvent(type: Int, action: Int, data: BaseRecyclerViewData<out Any>, sender: Any?): Boolean {
        return true
    }
}
