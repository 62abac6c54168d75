/*
 * Shows a dialog that offers a function's entrance products, a row of subscription cycles and a
 * single purchase item, and takes the chosen product through the agreement check, login, balance
 * check, recharge, data transfer and payment. loadAndShow fetches the products first and only
 * shows the fragment once the data arrives, so onViewCreated can bind it through
 * refreshSelectedProduct. A submit tap calls startPurchase, then onProductPayment, which goes
 * straight to toPay, opens MDRechargeFragment, or calls toConsumeMeidou before toPay. After
 * payment, showPaySuccessDialog and isToConsumeFunction decide when the window closes. Shared
 * state includes currentProduct, purchaseProduct, entranceData, the two balances, and the selected
 * state of the check-mark views, which together decide what is bought; the secondary constructor
 * must run before loadAndShow, because it supplies hostActivity and windowConfig.
 */
package com.renvozo.library.mtsubxml.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ConsumeData
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.GetEntranceProductsByFunctionData
import com.renvozo.library.mtsub.bean.PayResultData
import com.renvozo.library.mtsub.bean.PopupConfigData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.TransferData
import com.renvozo.library.mtsub.bean.TransferIdData
import com.renvozo.library.mtsub.bean.VipInfoByEntranceData
import com.renvozo.library.mtsub.bean.VirtualCurrencyBalanceData
import com.renvozo.library.mtsub.core.api.TransferDataRequest
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsub.core.log.StatisticsUtils
import com.renvozo.library.mtsub.core.utils.NetworkUtils
import com.renvozo.library.mtsub.core.utils.SystemUtils
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.OnMTSubRequestResultCallback
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.api.ext.formatPrice
import com.renvozo.library.mtsubxml.api.ext.hasErrorCode
import com.renvozo.library.mtsubxml.api.ext.isAlreadyOwned
import com.renvozo.library.mtsubxml.api.ext.isBusinessError
import com.renvozo.library.mtsubxml.api.ext.isGooglePlayFailed
import com.renvozo.library.mtsubxml.api.ext.isGooglePlayRebuyFailed
import com.renvozo.library.mtsubxml.api.ext.isGooglePlayUnavailable
import com.renvozo.library.mtsubxml.api.ext.isIgnorable
import com.renvozo.library.mtsubxml.api.ext.isNetworkError
import com.renvozo.library.mtsubxml.api.ext.isPayAppUninstalled
import com.renvozo.library.mtsubxml.api.ext.isPayChannelUninstalled
import com.renvozo.library.mtsubxml.api.ext.isPromotionAlready
import com.renvozo.library.mtsubxml.api.ext.isRequestError
import com.renvozo.library.mtsubxml.api.ext.isServiceError
import com.renvozo.library.mtsubxml.api.ext.isUserCancel
import com.renvozo.library.mtsubxml.api.ext.needsServiceAgreement
import com.renvozo.library.mtsubxml.api.ext.rechargeProtocolType
import com.renvozo.library.mtsubxml.api.ext.retainPopupType
import com.renvozo.library.mtsubxml.api.ext.showsPriceTip
import com.renvozo.library.mtsubxml.api.ext.subPeriod
import com.renvozo.library.mtsubxml.api.ext.submitSubText
import com.renvozo.library.mtsubxml.api.ext.submitText
import com.renvozo.library.mtsubxml.base.StandardHandleSubDialogFragment
import com.renvozo.library.mtsubxml.base.rv.CenterLayoutManager
import com.renvozo.library.mtsubxml.base.rv.CenterLayoutManagerWithInitPosition
import com.renvozo.library.mtsubxml.config.MTSubWindowConfigForServe
import com.renvozo.library.mtsubxml.config.VipSubDataStore
import com.renvozo.library.mtsubxml.databinding.MtsubVipDialogFragmentVipSubMdBinding
import com.renvozo.library.mtsubxml.ui.product.OnVipSubProductAdapterListener
import com.renvozo.library.mtsubxml.ui.product.VipSubProductAdapter
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.util.AgreementUtil
import com.renvozo.library.mtsubxml.util.DP
import com.renvozo.library.mtsubxml.util.DPF
import com.renvozo.library.mtsubxml.util.EventUtil
import com.renvozo.library.mtsubxml.util.MTVipSubGlobalHelper
import com.renvozo.library.mtsubxml.util.ProductUtil
import com.renvozo.library.mtsubxml.util.ResourcesUtils
import com.renvozo.library.mtsubxml.util.ViewUtils
import com.renvozo.library.mtsubxml.util.VipSubDialogTypeHelper
import com.renvozo.library.mtsubxml.util.VipSubLoadingDialogHelper
import com.renvozo.library.mtsubxml.util.VipSubStringHelper
import com.renvozo.library.mtsubxml.util.VipSubToastHelper
import com.renvozo.library.mtsubxml.util.gone
import com.renvozo.library.mtsubxml.util.isAlive
import com.renvozo.library.mtsubxml.util.safeActivity
import com.renvozo.library.mtsubxml.util.visible
import com.renvozo.library.mtsubxml.util.visibleIf
import com.renvozo.library.mtsubxml.widget.MTSubToast
import com.renvozo.library.mtsubxml.widget.RetainAlertDialog
import com.renvozo.library.mtsubxml.widget.ServiceAgreementDialog
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as the click listener for every tappable view bound in onViewCreated and as the adapter
 * listener for product selection and exposure, while the base class calls the overridden hooks
 * createContentView, reloadOnFirstShow, onDismissCleanup and shouldSkipDialog.
 */
class MDSubDialogFragment :
        StandardHandleSubDialogFragment, View.OnClickListener, OnVipSubProductAdapterListener {

    /**
     * Assigned only in createContentView, so it stays null until the view has been inflated.
     */
    private var binding: MtsubVipDialogFragmentVipSubMdBinding? = null
    /**
     * The non-null assertion throws a NullPointerException if it is read before createContentView
     * has run, so network callbacks that touch views depend on the view already existing when they
     * arrive.
     */
    private val requireBinding get() = binding!!

    /**
     * True only when all three inputs are blank: for example appId -1 with an empty
     * entranceBizCode and an empty functionCode gives true, while appId 0 with the same empty
     * strings gives false.
     */
    override val shouldSkipDialog: Boolean
        get() = windowConfig.appId < 0L && windowConfig.entranceBizCode.isEmpty() &&
                windowConfig.functionModel.functionCode.isEmpty()

    /**
     * onSubRequestStart sets it to true and onSubRequestComplete sets it to false; toPay returns
     * at once while it is true, so a second tap during a running pay request starts no second
     * payment.
     */
    private val payInProgress = AtomicBoolean(false)
    /**
     * Holds the result of the last functionUserConsume call, and isToConsumeFunction reads it to
     * decide whether to close.
     */
    private var hasConsumed = false
    /**
     * The last response of getEntranceProductsByFunction, written by loadProductsForPay and
     * loadEntranceProducts and read when binding the layout, when building the sub_id list and
     * when filling the transfer data.
     */
    var entranceData: GetEntranceProductsByFunctionData? = null
    var entranceProduct = ProductListData.ListData() // 入口的产品
    var currentProduct = ProductListData.ListData() // 当前的选中的产品 默认入口产品
    /**
     * Set from the first product of purchase_info in bindSubscriptionInfo; setMeidouChecked(false)
     * copies it into currentProduct, so it has to be assigned before the check state is applied.
     */
    var purchaseProduct = ProductListData.ListData() // 购买层级最终的产品
    /**
     * The initializer runs while the fragment is not yet attached, so the value that takes effect
     * is the activity the secondary constructor assigns; dialogs, toasts and the recharge fragment
     * are all shown on it.
     */
    var hostActivity: FragmentActivity? = activity
        private set

    /**
     * Holds the subscription cycle products; toPay reports indexOf + 1 as position_id, so a
     * product outside this list, such as the purchase item, is reported as 0.
     */
    var productList = emptyList<ProductListData.ListData>()
    /**
     * Created fresh by each bindSubscriptionInfo call and stays null until data with sub_info has
     * been bound, which is why every use goes through a safe call.
     */
    internal var productAdapter: VipSubProductAdapter? = null
    /**
     * The layout manager of the current cycle list, kept so onProductSelected can smooth-scroll
     * the tapped item.
     */
    private var layoutManager: CenterLayoutManager? = null
    /**
     * Refreshed from getVirtualCurrencyBalance, and compared with price times quantity in
     * onProductPayment to decide whether a recharge is needed.
     */
    var meidouBalance = 0L

    private var needsConsume = false // true --- 会员弹窗扣除权益点

    /**
     * When true, loadProductsForPay drops purchase_info from the response, so only the
     * subscription section remains.
     */
    private var isHalfWindowMode = false
    /**
     * This default instance remains in place only when the no-argument constructor is used; the
     * secondary constructor replaces it with the caller's config.
     */
    private var windowConfig = MTSubWindowConfigForServe()
    /**
     * Told about dismissal, login success, data errors, pay cancel, failure and success, and
     * function availability.
     */
    var h5Callback: MTSubXml.OnVipSubStateCallbackH5? = null
        private set

    /**
     * toPay registers it through MTVipSubGlobalHelper, and onSubRequestComplete removes it, so the
     * pay layer can show and hide the shared loading dialog only while a payment is running.
     */
    private val payDialogCallback =
            object : MTSub.PayDialogCallback {
                override fun showPayDialog(context: Context) {
                    SSLog.log("MDSubDialogFragment", "showPayDialog")
                    // Uses hostActivity instead of the passed context, and shows nothing when no
                    // host is set.
                    hostActivity?.let { VipSubLoadingDialogHelper.show(it, windowConfig.themePathInt) }
                }

                override fun dismissPayDialog(context: Context) {
                    SSLog.log("MDSubDialogFragment", "dismissPayDialog")
                    VipSubLoadingDialogHelper.dismiss()
                }
            }

    /**
     * The no-argument constructor is what the framework uses when it recreates the fragment; it
     * leaves windowConfig at its default and sets neither hostActivity nor h5Callback.
     */
    constructor() : super()

    /**
     * Sets the global MTSub loading callback and user token before any request is made, copies the
     * inputs, and tags the point arguments with the app version and half_window_type "1";
     * loadProductsForPay later changes that tag to "2" when the response has no sub_info.
     */
    constructor(
            activity: FragmentActivity,
            inputConfig: MTSubWindowConfigForServe,
            messageId: String,
            needsConsume: Boolean,
            isHalfWindowMode: Boolean,
            h5Callback: MTSubXml.OnVipSubStateCallbackH5?
    ) : this() {
        MTSub.setCustomLoadingCallback(MTVipSubGlobalHelper.getCustomLoadingCallback())
        MTSub.setUserIdAccessToken(AccountsBaseUtil.getUserIdAccessToken())
        this.hostActivity = activity
        this.windowConfig = inputConfig
        this.messageId = messageId
        this.needsConsume = needsConsume
        this.isHalfWindowMode = isHalfWindowMode
        this.h5Callback = h5Callback
        // After the assignment above, inputConfig and windowConfig are the same object, so these
        // puts write into the same maps.
        inputConfig.pointArgs.transferData.put("version", SystemUtils.getAppVersion(hostActivity))
        windowConfig.pointArgs.customParams.put("version", SystemUtils.getAppVersion(hostActivity))
        windowConfig.pointArgs.transferData.put("half_window_type", "1")
        windowConfig.pointArgs.customParams.put("half_window_type", "1")
        // The theme id travels in the arguments under key_theme; they are set here in the
        // constructor, before show adds the fragment.
        val bundle = Bundle()
        bundle.putInt("key_theme", inputConfig.themePathInt)
        this@MDSubDialogFragment.setArguments(bundle)
    }

    override fun createContentView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToParent false, and the root is returned for the base class to
        // place.
        binding = MtsubVipDialogFragmentVipSubMdBinding.inflate(inflater, container, false)
        return requireBinding.getRoot()
    }

    /**
     * Resets the adapter countdown and fetches the products again; the success path rebinds with
     * reset set to true, which moves currentProduct back to the entrance product.
     */
    override fun reloadOnFirstShow() {
        productAdapter?.getCountDownHelper()?.reset()
        loadEntranceProducts()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup runs after the superclass has finished destroying, so callbacks are notified on
        // every destroy.
        onDismissCleanup()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so user info and balances are refreshed after the user returns,
        // for example from login or a recharge page.
        refreshUserInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding.defaultAvatar?.setOnClickListener(this)
        requireBinding.avatarImage?.setOnClickListener(this)
        requireBinding.vipInfoText?.setOnClickListener(this)
        requireBinding.userNameText?.setOnClickListener(this)
        requireBinding.agreementWrap?.setOnClickListener(this)
        requireBinding.purchaseLayout?.setOnClickListener(this)
        requireBinding.meidouBalanceLayout?.setOnClickListener(this)
        requireBinding.submitLayout2?.setOnClickListener(this)
        requireBinding.submitLayout?.setOnClickListener(this)
        requireBinding.meidouSubmitLayout?.setOnClickListener(this)
        requireBinding.agreementWrap3?.setOnClickListener(this)
        requireBinding.backgroundView?.setOnClickListener(this)
        requireBinding.agreementWrap4?.setOnClickListener(this)
        // By this point loadProductsForPay has already stored entranceData before calling show, so
        // the layout binds at once; if the data is null, this returns without binding.
        refreshSelectedProduct()
        val meidouIconView: ImageView = requireBinding.meidouIcon
        if (windowConfig.meidouIcon.isNotEmpty()) {
            // The icon is loaded only when the config gives one, otherwise the layout's own image
            // stays.
            Glide.with(meidouIconView).load(windowConfig.meidouIcon).into(meidouIconView)
        }
        windowConfig.vipWindowCallback?.onDialogCreated()
        // Works on a copy so that sub_id does not leak into the config's shared customParams map.
        val customParams = HashMap(windowConfig.pointArgs.customParams)
        customParams.put("sub_id", buildSubIdString())
        StatisticsUtils.onEvent(
                optDesc = "vip_halfwindow_exp",
                touch = windowConfig.pointArgs.touch,
                materialId = windowConfig.pointArgs.materialId,
                modelId = windowConfig.pointArgs.modelId,
                location = windowConfig.pointArgs.location,
                functionId = windowConfig.pointArgs.functionId,
                source = windowConfig.pointArgs.source,
                customParams = customParams
        )
    }

    /**
     * When the user is logged out, cached VIP info is bound and the balance row is hidden with
     * INVISIBLE, so it keeps its space. When logged in, the VIP info and balance requests run in
     * parallel, and each callback writes only its own views.
     */
    private fun refreshUserInfo() {
        if (!AccountsBaseUtil.isLogin()) {
            bindUserInfo()
            requireBinding.meidouBalanceLayout.visibility = View.INVISIBLE
            return
        }

        requireBinding.meidouBalanceLayout.visibility = View.VISIBLE
        VipSubApiHelper.getVipInfoByEntrance(
                windowConfig.appId,
                windowConfig.vipGroupId,
                object : OnMTSubRequestResultCallback<VipInfoByEntranceData> {
                    override fun onSuccess(request: VipInfoByEntranceData) {
                        bindUserInfo(data = request)
                    }
                },
                windowConfig.entranceBizCode
        )
        MTSub.getVirtualCurrencyBalance(
                windowConfig.appId,
                object : MTSub.RequestCallback<VirtualCurrencyBalanceData> {
                    // A failure is ignored, so the balances keep their previous values, starting
                    // at 0, and onProductPayment may send a meidou product to recharge.
                    override fun onRequestFailure(error: ErrorData) {}

                    override fun onRequestSuccess(requestBody: VirtualCurrencyBalanceData) {
                        meidouBalance = requestBody.meidouBalance
                        meiyeBalance = requestBody.meiyeBalance
                        // The text shows total_amount, while the two separate balances are stored
                        // for the sufficiency check.
                        requireBinding.meidouBalanceText.setText(requestBody.total_amount.toString())
                    }
                }
        )
    }

    override fun onDismissCleanup() {
        // Releases the countdown and notifies both callbacks; vipWindowCallback is then set to
        // null, so any later safe calls on it do nothing.
        productAdapter?.releaseCountDown()
        windowConfig.vipWindowCallback?.onDialogDestroy()
        h5Callback?.onDismiss()
        windowConfig.vipWindowCallback = null
    }

    override fun onClick(v: View?) {
        // Taps that come too soon after the previous one are dropped for every view.
        if (EventUtil.isFastClick()) return
        if (v?.getId() == R.id.mtsub_vip__tv_vip_sub_vip_info ||
                        v?.getId() == R.id.mtsub_vip__tv_vip_sub_user_name ||
                        v?.getId() == R.id.mtsub_vip__iv_vip_sub_avatar
        ) {
            // Login starts only when the user is logged out; a logged-in tap on the user area does
            // nothing.
            if (!AccountsBaseUtil.isLogin()) {
                onUserLoginClick()
                return
            }
        } else if (v?.getId() == R.id.mtsub_vip__iv_vip_protocol_agreement_wrap) {
            // Switches to the subscription side only if it is not already selected;
            // applyPendingSelection runs first so the adapter has a selected cycle.
            if (!requireBinding.subCheckMark.isSelected) {
                productAdapter?.applyPendingSelection()
                setMeidouChecked(true)
            }
        } else if (v?.getId() == R.id.mtsub_vip__iv_vip_ll2) {
            // Switches to the purchase side, which makes purchaseProduct the current product.
            if (requireBinding.subCheckMark.isSelected) {
                setMeidouChecked(false)
            }
        } else if (v?.getId() == R.id.mtsub_vip__iv_vip_sub_meidou_ll) {
            // Recharge needs the entrance data that loadProductsForPay copies from purchase_info;
            // with an empty biz code or an app id of -1 the tap is ignored.
            if (entranceBizCode.isEmpty() || meidouAppId == -1L) return
            val fragment = MDRechargeFragment()
            hostActivity?.let {
                fragment.showRecharge(
                        it,
                        windowConfig,
                        object : MDRechargeFragment.MDRechargeCallback {
                            override fun rechargeOk() {
                                // A completed recharge reloads the products with reset set to
                                // true, so the selection goes back to the entrance product.
                                loadEntranceProducts()
                            }
                        },
                        entranceBizCode,
                        meidouAppId
                )
            }
        } else if (v?.getId() == R.id.mtsub_vip__ll_vip_sub_product_submit2 ||
                        v?.getId() == R.id.mtsub_vip__ll_vip_sub_product_submit_meidou ||
                        v?.getId() == R.id.mtsub_vip__ll_vip_sub_product_submit
        ) {
            // All three submit buttons share this path; onSubmitClick fires right after
            // startPurchase returns, which may be before any payment starts or after a gate has
            // stopped it.
            startPurchase(currentProduct)
            windowConfig.vipWindowCallback?.onSubmitClick(currentProduct)
        } else if (v?.getId() == R.id.mtsub_vip__iv_vip_protocol_agreement_wrap3) {
            // Agreement mark 3 belongs to the two-section layout and mark 4 to the single layout;
            // startPurchase reads the selected state of whichever mark matches isAlternateLayout.
            requireBinding.mtsubVipIvVipProtocolAgreement3.isSelected =
                    !requireBinding.mtsubVipIvVipProtocolAgreement3.isSelected
            if (requireBinding.mtsubVipIvVipProtocolAgreement3.isSelected) {
                requireBinding.mtsubVipIvVipProtocolAgreement3.setText(R.string.mtsub_checkMarkBold)
            }
        } else if (v?.getId() == R.id.mtsub_vip__iv_vip_protocol_agreement_wrap4) {
            requireBinding.mtsubVipIvVipProtocolAgreement4.isSelected =
                    !requireBinding.mtsubVipIvVipProtocolAgreement4.isSelected
            if (requireBinding.mtsubVipIvVipProtocolAgreement4.isSelected) {
                requireBinding.mtsubVipIvVipProtocolAgreement4.setText(R.string.mtsub_checkMarkBold)
            }
        } else if (v?.getId() == R.id.mtsub_vip__v_sub_background) {
            // A tap outside the content closes the dialog with the shared animation.
            VipSubFragmentPartOfAnimator.closeWithAnimation(
                    requireBinding.backgroundView,
                    requireBinding.contentLayout,
                    this
            )
        }
    }

    override fun onProductSelected(product: ProductListData.ListData, position: Int) {
        val customParams = HashMap(windowConfig.pointArgs.customParams)
        StatisticsUtils.onEvent(
                optDesc = "vip_halfwindow_beauty_beans_price_click",
                productId = product.product_id,
                customParams = customParams
        )
        // Selecting a cycle always moves the choice to the subscription side; the checked branch
        // of setMeidouChecked leaves currentProduct alone, so the product is assigned right after
        // it.
        setMeidouChecked(true)
        currentProduct = product
        val rvProductsView = requireBinding.mtsubVipRvVipSubVipProducts
        // Scrolls only once the list has been measured and the position is real; before layout,
        // width is 0 and the scroll is skipped.
        if (rvProductsView.width > 0 && RecyclerView.NO_POSITION != position) {
            layoutManager?.smoothScrollToPosition(rvProductsView, null, position)
        }
        // Refreshes the price tip, agreement text and submit button of the two-section layout for
        // the new product.
        setAgreementView(selected = false)
    }

    override fun onProductExposed(product: ProductListData.ListData, position: Int) {
        val customParams = HashMap(windowConfig.pointArgs.customParams)
        StatisticsUtils.onEvent(
                optDesc = "vip_halfwindow_beauty_beans_price_exp",
                productId = product.product_id,
                customParams = customParams
        )
    }

    /**
     * The default argument reads cached VIP info, so a logged-out state or a call made before the
     * network result arrives still fills the text. The avatar is center-cropped and then
     * circle-cropped, and an empty nickname falls back to the login prompt string.
     */
    private fun bindUserInfo(data: VipInfoByEntranceData = VipSubDataStore.getVipInfo()) {
        if (AccountsBaseUtil.isLogin()) {
            requireBinding.avatarImage.visible()
            val avatar = AccountsBaseUtil.getAvatar()
            Glide.with(requireBinding.avatarImage)
                    .load(avatar)
                    .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                    .into(requireBinding.avatarImage)
            requireBinding.defaultAvatar.gone()
            requireBinding.avatarDecoration.gone()
        } else {
            requireBinding.defaultAvatar.visible()
            requireBinding.avatarImage.gone()
            requireBinding.avatarBorder.gone()
            requireBinding.avatarVipIcon.gone()
        }
        val name = AccountsBaseUtil.getNickname()
        requireBinding.userNameText.text =
                if (name.isNullOrEmpty())
                        ResourcesUtils.getString(R.string.mtsub_vip__dialog_click_login)
                else name
        // Asks for a new layout pass so the row is measured again for the new name length.
        requireBinding.userNameText.requestLayout()
        requireBinding.vipInfoText.text = VipSubStringHelper.getVipInfoText(data)
    }

    /**
     * A failure is only logged, so the dialog keeps the data it already shows; a success rebinds
     * with reset set to true.
     */
    private fun loadEntranceProducts() {
        MTSub.getEntranceProductsByFunction(
                windowConfig.appId,
                windowConfig.functionModel.functionCode,
                windowConfig.functionModel.functionCount,
                object :
                        MTSub.RequestCallback<GetEntranceProductsByFunctionData> {
                    override fun onRequestFailure(error: ErrorData) {
                        SSLog.log("MDSubDialogFragment", error.message)
                    }

                    override fun onRequestSuccess(requestBody: GetEntranceProductsByFunctionData) {
                        entranceData = requestBody
                        refreshSelectedProduct(true)
                    }
                }
        )
    }

    /**
     * Does nothing without data or without an entrance product from ProductUtil. currentProduct is
     * replaced when it has no id yet or when reset is true. Style 3 binds the two-section layout,
     * and style 4 hides that layout and binds the single purchase layout. Any other style updates
     * only the product fields and binds no views.
     */
    private fun refreshSelectedProduct(reset: Boolean = false) {
        val data = entranceData ?: return
        val product = ProductUtil.getEntranceProduct(data) ?: return
        entranceProduct = product
        if (currentProduct.product_id.isEmpty() || reset) {
            currentProduct = entranceProduct
        }
        when (data.style) {
            3 -> {
                isAlternateLayout = false
                bindSubscriptionInfo(data)
            }
            4 -> {
                isAlternateLayout = true
                requireBinding.subLayout.visibility = View.GONE
                requireBinding.purchaseLayout.visibility = View.GONE
                requireBinding.priceTipLayout.visibility = View.GONE
                requireBinding.submitLayout?.visibility = View.GONE
                requireBinding.meidouSubmitLayout?.visibility = View.GONE
                requireBinding.singlePurchaseLayout.visibility = View.VISIBLE
                bindPurchaseInfo(data.purchase_info)
            }
        }
    }

    /**
     * Binds the purchase row from the first product of purchase_info, so that list must not be
     * empty, since indexing [0] on an empty list throws, and then the subscription row and cycle
     * list from sub_info. A missing purchase_info hides the row and leaves purchaseProduct
     * unchanged.
     */
    private fun bindSubscriptionInfo(purchaseOrSubInfo: GetEntranceProductsByFunctionData) {
        purchaseOrSubInfo.purchase_info?.let {
            requireBinding.purchaseTitleText.text = it.products[0].title
            if (it.products[0].explain.isNullOrEmpty().not()) {
                // A row with explain text gets the taller fixed height so the second line fits.
                requireBinding.purchaseLayout.layoutParams.height = 73.DP
                requireBinding.purchaseExplainText.visibility = View.VISIBLE
                requireBinding.purchaseExplainText.text = it.products[0].explain
                if (it.products[0].explain_line) {
                    requireBinding.purchaseExplainText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                }
            }
            if (it.products[0].promotion_banner.isNullOrEmpty().not()) {
                requireBinding.purchaseBannerLayout.visibility = View.VISIBLE
                requireBinding.purchaseBannerText?.text = it.products[0].promotion_banner
                // With a banner shown, autoFitTitleWidth divides the row width between the title
                // and the banner.
                autoFitTitleWidth(it.products[0].title, it.products[0].promotion_banner)
            } else {
                requireBinding.purchaseBannerLayout.visibility = View.GONE
            }
            // Assigned before the sub_info block, because setMeidouChecked(false) there copies
            // purchaseProduct into currentProduct.
            purchaseProduct = it.products[0]
            val customParams = windowConfig.pointArgs.customParams
            val customCopy = HashMap(customParams)
            StatisticsUtils.onEvent(
                optDesc = "vip_halfwindow_beauty_beans_price_exp",
                productId = purchaseProduct.product_id,
                customParams = customCopy
            )
        }
        if (purchaseOrSubInfo.purchase_info == null) {
            requireBinding.purchaseLayout.visibility = View.GONE
        }
        purchaseOrSubInfo.sub_info?.let { subInfo ->
            setMeidouChecked(subInfo.select == 1)
            requireBinding.subTitleText.text = subInfo.title
            val rvCycles = requireBinding.mtsubVipRvVipSubVipProducts
            // With a title explanation, the list moves down from a 47 to a 56 top margin and gets
            // an item decoration; without one, only the smaller margin is set.
            if (subInfo.title_explain != null) {
                requireBinding.subExplainText.visibility = View.VISIBLE
                requireBinding.subExplainText.text = subInfo.title_explain
                if (subInfo.explain_line) {
                    requireBinding.subExplainText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                }
                val rvCyclesLayoutParams =
                        rvCycles.layoutParams as FrameLayout.LayoutParams
                rvCyclesLayoutParams.topMargin = 56.DP
                rvCycles.addItemDecoration(
                        VipSubItemDecoration(
                                16F.DPF,
                                2F.DPF,
                                true
                        )
                )
            } else {
                requireBinding.subExplainText.visibility = View.GONE
                (rvCycles.layoutParams as FrameLayout.LayoutParams).topMargin = 47.DP
            }
            // 处理rv
            val adapter = VipSubProductAdapter(this, rvCycles, false)
            // The second argument is 1 for a vertical layout and 0 otherwise, matching the
            // RecyclerView values for vertical and horizontal orientation.
            val layoutManager =
                    CenterLayoutManagerWithInitPosition(
                            rvCycles.context,
                            if (RuntimeInfo.isVerticalLayout()) 1 else 0
                    )
            // 居中
            val curPos = adapter.getSelectedPosition()
            if (RecyclerView.NO_POSITION != curPos && curPos > 0) {
                // The offset centers an item whose width is given by 107F.DPF: on a
                // 1080-pixel-wide screen where that value is 321, start is (1080 - 321) / 2 =
                // 379.5, passed as 379.
                val start = (rvCycles.screenWidth - 107F.DPF) / 2F
                layoutManager.scrollToPositionWithOffset(adapter.getSelectedPosition(), start.toInt())
            }
            this@MDSubDialogFragment.layoutManager = layoutManager
            rvCycles.layoutManager = layoutManager
            rvCycles.adapter = adapter
            productAdapter = adapter
            productList = subInfo.products
            // Products are handed to the adapter only when the list is non-empty, but the adapter
            // is refreshed in both cases.
            if (productList.isNotEmpty()) productAdapter?.updateProducts(ProductListData(productList))
            productAdapter?.notifyDataSetChanged()
        }
    }

    private val View.screenWidth: Int
        get() {
            // Uses the width of the whole display, not of the view, so the centering offset
            // assumes the list spans the screen.
            return resources.displayMetrics.widthPixels
        }

    /**
     * Keeps the subscription check mark and the purchase check mark mutually exclusive. Checking
     * only switches the marks and frames and leaves currentProduct to the caller. Unchecking
     * clears the cycle selection, makes purchaseProduct current, refreshes the agreement views and
     * records a click event for it. meiyeNotSelected follows the unchecked state.
     */
    private fun setMeidouChecked(checked: Boolean) {
        requireBinding.subCheckMark.isSelected = checked
        if (requireBinding.subCheckMark.isSelected) {
            meiyeNotSelected = false
            requireBinding.purchaseCheckMark.isSelected = false
            requireBinding.subCheckMark.setText(R.string.mtsub_checkMarkBold)
            requireBinding.purchaseCheckMark.setText("")
            requireBinding.subSelectedFrame.visibility = View.VISIBLE
            requireBinding.subSelectedBackground.visibility = View.VISIBLE
            requireBinding.purchaseSelectedFrame.visibility = View.INVISIBLE
            requireBinding.purchaseSelectedBackground.visibility = View.INVISIBLE
        } else {
            meiyeNotSelected = true
            productAdapter?.clearSelection()
            currentProduct = purchaseProduct
            requireBinding.purchaseCheckMark.isSelected = true
            requireBinding.subCheckMark.setText("")
            requireBinding.purchaseCheckMark.setText(R.string.mtsub_checkMarkBold)
            requireBinding.subSelectedFrame.visibility = View.INVISIBLE
            requireBinding.subSelectedBackground.visibility = View.INVISIBLE
            requireBinding.purchaseSelectedFrame.visibility = View.VISIBLE
            requireBinding.purchaseSelectedBackground.visibility = View.VISIBLE
            setAgreementView(selected = false)
            val customParams = HashMap(windowConfig.pointArgs.customParams)
            StatisticsUtils.onEvent(
                    optDesc = "vip_halfwindow_beauty_beans_price_click",
                    productId = currentProduct.product_id,
                    customParams = customParams
            )
        }
    }

    private fun setAgreementView(selected: Boolean) {
        // The price-tip row shows only in the two-section layout (selected false) and only for
        // products whose showsPriceTip is true, while the tip icon depends on showsPriceTip alone.
        if (!selected && currentProduct.showsPriceTip()) {
            requireBinding.priceTipLayout.visibility = View.VISIBLE
        } else {
            requireBinding.priceTipLayout.visibility = View.GONE
        }
        if (currentProduct.showsPriceTip()) {
            requireBinding.priceTipIcon.visibility = View.VISIBLE
        } else {
            requireBinding.priceTipIcon.visibility = View.GONE
        }
        // selected true means the single purchase layout; its own agreement text and submit views
        // are used instead of the two-section ones.
        val agreementView: TextView =
                if (selected) requireBinding.singleAgreementText else requireBinding.agreementText
        // pay_scene values 1, 2 and 3 count as meidou payment; they pick the meidou submit button
        // and background, and the same three values make onProductPayment check the balance.
        val isMeidouPay =
                currentProduct.pay_scene == 1 || currentProduct.pay_scene == 2 ||
                        currentProduct.pay_scene == 3
        hostActivity?.let {
            AgreementUtil.setAgreementText(
                    it,
                    windowConfig.themePathInt,
                    currentProduct,
                    agreementView,
                    object : AgreementUtil.VipAgreementLinkClickCallback {
                        override fun onLinkClick() {
                            openProtocolPage()
                        }
                    },
                    isMeidouPay
            )
        }
        if (selected) {
            requireBinding.singleSubmitTitle.text = currentProduct.submitText()
            val subTitle = requireBinding.singleSubmitSubtitle
            val subText = currentProduct.submitSubText()
            subTitle.text = subText
            // The subtitle is hidden whenever the product gives no submit subtext, so an empty
            // line takes no space.
            subTitle.visibleIf(subText.length > 0)
        } else {
            val meidouSubmit = requireBinding.meidouSubmitLayout
            // For example, pay_scene 2 shows the meidou submit layout, hides the regular one and
            // gives mark 3 the meidou background, while pay_scene 0 does the reverse.
            if (isMeidouPay) {
                meidouSubmit.visibility = View.VISIBLE
                requireBinding.submitLayout.visibility = View.GONE
                requireBinding.meidouSubmitTitle?.text = currentProduct.submitText()
                val subTitle = requireBinding.meidouSubmitSubtitle
                val subText = currentProduct.submitSubText()
                subTitle.text = subText
                subTitle.visibleIf(subText.length > 0)
                requireBinding.mtsubVipIvVipProtocolAgreement3.setBackgroundResource(
                        R.drawable.mtsub_vip__bg_vip_sub_agreement_check_meidou
                )
            } else {
                meidouSubmit.visibility = View.GONE
                requireBinding.submitLayout.visibility = View.VISIBLE
                requireBinding.submitTitle.text = currentProduct.submitText()
                val subTitle = requireBinding.submitSubtitle
                val subText = currentProduct.submitSubText()
                subTitle.text = subText
                subTitle.visibleIf(subText.length > 0)
                requireBinding.mtsubVipIvVipProtocolAgreement3.setBackgroundResource(
                        R.drawable.mtsub_vip__bg_vip_sub_agreement_check
                )
            }
        }
    }

    /**
     * After a login, asks the server whether the function can already be used; a true result
     * closes the dialog and reports availability to both callbacks, while a failure or false
     * result leaves the dialog open.
     */
    private fun checkFunctionUser() {
        windowConfig.vipWindowCallback?.onCheckFunction(currentProduct)
        MTSub.functionUserCheck(
                windowConfig.appId,
                windowConfig.functionModel.functionCode,
                windowConfig.functionModel.functionCount,
                object : MTSub.RequestCallback<ConsumeData> {
                    override fun onRequestFailure(error: ErrorData) {}

                    override fun onRequestSuccess(requestBody: ConsumeData) {
                        if (requestBody.result) {
                            VipSubFragmentPartOfAnimator.closeWithAnimation(
                                    requireBinding.backgroundView,
                                    requireBinding.contentLayout,
                                    this@MDSubDialogFragment
                            )
                            h5Callback?.onFunctionAvailable()
                            windowConfig.vipWindowCallback?.onFunctionAvailable()
                        }
                    }
                }
        )
    }

    /**
     * Lists the purchase ids and then the subscription ids, each followed by a comma: ids a, b and
     * c give "a,b,c,". With no data the result is an empty string.
     */
    private fun buildSubIdString(): String {
        val subIdBuilder = StringBuilder()
        entranceData?.purchase_info?.products?.forEach { subIdBuilder.append(it.product_id).append(",") }
        entranceData?.sub_info?.products?.forEach { subIdBuilder.append(it.product_id).append(",") }
        return subIdBuilder.toString()
    }

    /**
     * Binds the single purchase layout from the first product, and returns at once when
     * purchase_info is null.
     */
    private fun bindPurchaseInfo(info: GetEntranceProductsByFunctionData.PurchaseInfo?) {
        val purchaseInfo = info ?: return
        val product = purchaseInfo.products[0]
        // A banner needs room, so the title and explanation get narrower maximum widths of 186 and
        // 220 plus a 24 end margin, against 300 and 320 without a banner.
        if (product.promotion_banner.length > 0) {
            requireBinding.singleBannerLayout.visibility = View.VISIBLE
            requireBinding.singleBannerText?.text = product.promotion_banner
            val linkIconParams =
                    requireBinding.singleTitleContainer.layoutParams as ConstraintLayout.LayoutParams
            linkIconParams.marginEnd = 24.DP
            requireBinding.singleTitleText.maxWidth = 186.DP
            requireBinding.singleExplainText?.maxWidth = 220.DP
        } else {
            requireBinding.singleBannerLayout?.visibility = View.GONE
            requireBinding.singleTitleText?.maxWidth = 300.DP
            requireBinding.singleExplainText?.maxWidth = 320.DP
        }
        if (!product.explain.isNullOrEmpty()) {
            requireBinding.singleExplainText?.visibility = View.VISIBLE
            requireBinding.singleExplainText?.text = product.explain
            if (product.explain_line) {
                requireBinding.singleExplainText?.getPaint()?.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            }
        } else {
            requireBinding.singleExplainText?.visibility = View.GONE
        }
        requireBinding.singleAgreementText.text = product.explain
        requireBinding.singleTitleText.text = product.title
        // The title is measured at its full size; if it would exceed the max width, the text drops
        // to 15 sp and the icon is made smaller, otherwise it stays at 20 sp with the larger icon.
        val titleWidth = ViewUtils.measureTextWidth(product.title, 20F.DPF)
        if (titleWidth > requireBinding.singleTitleText.maxWidth) {
            requireBinding.singleTitleText.textSize = 15F
            requireBinding.meidouIcon.getLayoutParams().height = 20.DP
            requireBinding.meidouIcon.getLayoutParams().width = 20.DP
        } else {
            requireBinding.singleTitleText.textSize = 20F
            requireBinding.meidouIcon.getLayoutParams().height = 24.DP
            requireBinding.meidouIcon.getLayoutParams().width = 24.DP
        }
        // Called after the texts are set, so the single agreement view and submit title reflect
        // this product.
        setAgreementView(selected = true)
        val customParams = HashMap(windowConfig.pointArgs.customParams)
        StatisticsUtils.onEvent(
                optDesc = "vip_halfwindow_beauty_beans_price_exp",
                productId = product.product_id,
                customParams = customParams
        )
    }

    /**
     * The available width in dp is the screen width minus fixed spacings totaling 141, so a 360 dp
     * screen leaves 219 dp, which is 657 px at density 3. The title is measured at 16 dp text and
     * the banner at 11 dp. When both fit, nothing changes. The return inside apply returns from
     * the whole function.
     */
    private fun autoFitTitleWidth(title: String, subTitle: String) {
        val ctx: Context? = activity
        // Uses the attached activity, so a detached fragment skips the fitting.
        ctx ?: return
        val sw = ctx.resources.configuration.screenWidthDp
        val autoWidth = sw - 16 - 16 - 12 - 16 - 30 - 2 - 2 - 6 - 16 - 20 - 5
        if (autoWidth <= 0) {
            SSLog.log("MDSubDialogFragment", "auto width failure $autoWidth")
            return
        }

        val scale = ctx.resources.displayMetrics.density
        val size = (autoWidth * scale)
        Paint().apply {
            textSize = 16 * scale
            val titleWidth: Float = measureText(title)
            textSize = 11 * scale
            val subTitleWidth: Float = measureText(subTitle)
            if (titleWidth + subTitleWidth <= size) {
                return
            }
            SSLog.log("MDSubDialogFragment", "size $size $titleWidth $subTitleWidth")
            val hopeWidth = (size * 6F) / 10F
            val minWidth = (size * 4F) / 10F
            // With size 657, the target title width is 394.2 and the minimum banner width is
            // 262.8. A 500-pixel title with a 200-pixel banner overflows, and only the title is
            // too wide, so the title gets 657 - 200 = 457. When both are too wide, each gets its
            // fixed share.
            if (titleWidth > hopeWidth && subTitleWidth > minWidth) {
                requireBinding.purchaseTitleText.getLayoutParams().width =
                        hopeWidth.toInt()
                requireBinding.purchaseBannerText.getLayoutParams().width =
                        minWidth.toInt()
            } else if (titleWidth > hopeWidth) {
                requireBinding.purchaseTitleText.getLayoutParams().width =
                        (size - subTitleWidth).toInt()
            } else {
                requireBinding.purchaseBannerText.getLayoutParams().width =
                        (size - titleWidth).toInt()
            }
        }
    }

    /**
     * Login runs on the live activity, or not at all when there is none. Only a successful login
     * reloads the products, notifies the H5 callback and checks whether the function is already
     * available; the purchase that asked for login is not resumed.
     */
    private fun onUserLoginClick() {
        val ctx: FragmentActivity? = safeActivity()
        ctx ?: return
        AccountsBaseUtil.login(
                currentProduct,
                windowConfig.vipWindowCallback,
                ctx,
                { success: Boolean ->
                    if (success) {
                        loadEntranceProducts()
                        h5Callback?.onLoginSuccess()
                        windowConfig.vipWindowCallback?.onCheckFunction(currentProduct)
                        checkFunctionUser()
                    }
                }
        )
    }

    private fun openProtocolPage() {
        // The recharge protocol type opens a fixed agreement page in the in-app web activity;
        // every other type goes to vipWindowCallback, and requireActivity there throws if the
        // fragment is detached.
        if (currentProduct.check_box.protocol_type == rechargeProtocolType()) {
            hostActivity?.let {
                SubSimpleWebActivity.start(
                        it,
                        windowConfig.themePathInt,
                        "https://h5.example/subscription/agreements/recharge-service.html",
                        false,
                        getString(R.string.mtsub_webview_title)
                )
            }
        } else {
            windowConfig.vipWindowCallback?.onAgreementClick(
                    requireActivity(),
                    currentProduct.check_box.protocol_type
            )
        }
    }

    /**
     * True for style 4; it decides whether startPurchase and showCheckTip use agreement mark 4 or
     * mark 3.
     */
    var isAlternateLayout = false
    /**
     * Copied from purchase_info's meidou entrance in loadProductsForPay and passed to the recharge
     * fragment; it is separate from windowConfig.entranceBizCode.
     */
    var entranceBizCode: String = ""
    var meidouAppId: Long = 0L
    /**
     * Set by setMeidouChecked: true while the purchase side is selected.
     */
    private var meiyeNotSelected: Boolean = false
    /**
     * Added to meidouBalance for pay_scene 3 in the balance check.
     */
    var meiyeBalance = 0L
    /**
     * Sent with functionUserConsume to identify the consumption.
     */
    private var messageId: String = ""

    /**
     * Entry point: the loading dialog stays up until the product request returns, and the fragment
     * itself is shown only on a usable response.
     */
    fun loadAndShow() {
        hostActivity?.let { VipSubLoadingDialogHelper.show(it, windowConfig.themePathInt) }
        loadProductsForPay()
    }

    private fun loadProductsForPay() {
        // On failure, a data error is shown and the H5 callback is notified. On success,
        // half-window mode first drops purchase_info; a response with neither section counts as a
        // data error, and otherwise the fragment is shown on the host under a fixed tag.
        MTSub.getEntranceProductsByFunction(
                windowConfig.appId,
                windowConfig.functionModel.functionCode,
                windowConfig.functionModel.functionCount,
                object :
                        MTSub.RequestCallback<GetEntranceProductsByFunctionData> {
                    override fun onRequestFailure(error: ErrorData) {
                        showToastMessage(
                                ResourcesUtils.getString(R.string.mtsub_md_data_error)
                        )
                        h5Callback?.onDataError()
                        VipSubLoadingDialogHelper.dismiss()
                        SSLog.log("MDSubDialogFragment", error.message)
                        h5Callback?.onDataError()
                    }

                    override fun onRequestSuccess(requestBody: GetEntranceProductsByFunctionData) {
                        VipSubLoadingDialogHelper.dismiss()
                        entranceData = requestBody
                        entranceData?.let {
                            if (isHalfWindowMode) {
                                it.purchase_info = null
                            }
                            if (it.purchase_info == null && it.sub_info == null) {
                                showToastMessage(
                                        ResourcesUtils.getString(R.string.mtsub_md_data_error)
                                )
                                h5Callback?.onDataError()
                            } else {
                                // A response with only the purchase section retags the point
                                // arguments as half_window_type "2", replacing the "1" set in the
                                // constructor.
                                if (it.sub_info == null) {
                                    windowConfig.pointArgs.transferData.put(
                                            "half_window_type",
                                            "2"
                                    )
                                    windowConfig.pointArgs.customParams.put("half_window_type", "2")
                                }
                                // Without purchase_info, these stay at "" and 0, so the
                                // balance-row tap in onClick has no recharge target.
                                it.purchase_info?.let { info ->
                                    meidouAppId = info.meidou_entrance.app_id
                                    entranceBizCode = info.meidou_entrance.entrance_biz_code
                                }
                                hostActivity?.let { host ->
                                    this@MDSubDialogFragment.show(
                                            host.supportFragmentManager,
                                            "MDSubDialogFragment"
                                    )
                                }
                            }
                        }
                    }
                }
        )
    }

    /**
     * Applies the agreement gate of the current layout before login and payment. In the
     * two-section layout, an unchecked mark with must_check shows the service-agreement dialog
     * when an agreement URL is set, the product needs it and product_type is not 4; otherwise a
     * tip is shown. A logged-out user is sent to login, which does not resume the purchase.
     */
    fun startPurchase(data: ProductListData.ListData) {
        if (!isAlternateLayout && requireBinding.mtsubVipIvVipProtocolAgreement3.isSelected.not() &&
                        data.check_box.must_check
        ) {
            if (windowConfig.vipAgreementUrl.isNotEmpty() &&
                            data.needsServiceAgreement() &&
                            data.product_type != 4
            ) {
                activity?.let {
                    ServiceAgreementDialog(
                                    it,
                                    windowConfig.themePathInt,
                                    windowConfig.vipAgreementUrl,
                                    windowConfig.pointArgs.customParams,
                                    object :
                                            ServiceAgreementDialog
                                                    .ServiceAgreementDialogCallback {
                                        override fun onAgree() {
                                            // This point is reached only with mark 3 unchecked, so
                                            // the toggle checks it, and the recursive
                                            // startPurchase then passes the first gate.
                                            requireBinding.mtsubVipIvVipProtocolAgreement3.isSelected =
                                                    requireBinding.mtsubVipIvVipProtocolAgreement3.isSelected.not()
                                            if (requireBinding.mtsubVipIvVipProtocolAgreement3.isSelected) {
                                                requireBinding.mtsubVipIvVipProtocolAgreement3.setText(
                                                        R.string.mtsub_checkMarkBold
                                                )
                                            } else {
                                                requireBinding.mtsubVipIvVipProtocolAgreement3.setText("")
                                            }
                                            startPurchase(data)
                                        }

                                        override fun onDisagree() {
                                            SSLog.log("", "")
                                        }
                                    }
                            )
                            .show()
                }
            } else {
                showCheckTip()
            }
            return
        }
        // The single layout has no agreement dialog; an unchecked mark 4 on a must-check product
        // only shows the tip.
        if (isAlternateLayout && requireBinding.mtsubVipIvVipProtocolAgreement4.isSelected.not() &&
                        data.check_box.must_check
        ) {
            showCheckTip()
            return
        }
        if (AccountsBaseUtil.isLogin()) {
            onProductPayment(data)
        } else {
            onUserLoginClick()
        }
    }

    private fun onProductPayment(data: ProductListData.ListData) {
        // Without a network connection, nothing is requested and a network toast is shown.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showToast(R.string.mtsub_vip__vip_sub_network_error)
            return
        }
        // Products with a pay_scene other than 1, 2 or 3 skip the balance check and go straight to
        // payment.
        if (data.pay_scene != 1 && data.pay_scene != 3 && data.pay_scene != 2) {
            toPay(data)
            return
        }
        // A null product_price stops the flow without any message. Scene 1 compares the cost with
        // meidouBalance, scene 3 compares it with meiye plus meidou, and scene 2 always opens
        // recharge. For example, price 30 times quantity 2 gives 60, which is more than a
        // meidouBalance of 50, so recharge opens; under scene 3 with meiye 20, 60 does not exceed
        // 70, so it consumes.
        data.product_price?.let {
            val insufficientBalance =
                    (data.pay_scene == 1 && it.price * data.quantity > meidouBalance) ||
                            (data.pay_scene == 3 &&
                                    (it.price * data.quantity > meiyeBalance + meidouBalance)) ||
                            (data.pay_scene == 2)
            if (insufficientBalance) {
                val fragment = MDRechargeFragment()
                hostActivity?.let { host ->
                    fragment.showRecharge(
                            host,
                            windowConfig,
                            object : MDRechargeFragment.MDRechargeCallback {
                                // After a recharge, products and balances are reloaded, but the
                                // purchase is not retried; the user taps submit again.
                                override fun rechargeOk() {
                                    loadEntranceProducts()
                                    MTSub.getVirtualCurrencyBalance(
                                            windowConfig.appId,
                                            object : MTSub.RequestCallback<VirtualCurrencyBalanceData> {
                                                override fun onRequestFailure(error: ErrorData) {}

                                                override fun onRequestSuccess(
                                                        requestBody: VirtualCurrencyBalanceData
                                                ) {
                                                    meidouBalance = requestBody.meidouBalance
                                                    meiyeBalance = requestBody.meiyeBalance
                                                    requireBinding.meidouBalanceText.setText(
                                                            requestBody.total_amount.toString()
                                                    )
                                                }
                                            }
                                    )
                                }
                            },
                            entranceBizCode,
                            meidouAppId
                    )
                }
            } else {
                toConsumeMeidou(data)
            }
        }
    }

    /**
     * Sends the function details and the transfer-data map to the server before payment, and pays
     * only if that request succeeds. When function_info is missing, the function object is sent
     * empty.
     */
    private fun toConsumeMeidou(data: ProductListData.ListData) {
        hostActivity?.let { VipSubLoadingDialogHelper.show(it, windowConfig.themePathInt) }
        val jsonObject = JSONObject()
        entranceData?.function_info?.let {
            jsonObject.put("function_code", it.function_code)
            jsonObject.put("function_name", it.function_name)
            jsonObject.put("function_type", it.function_type)
            jsonObject.put("free_limit", it.free_limit)
            jsonObject.put("device_type", 1)
            jsonObject.put("oper_system", SystemUtils.getOsName(RuntimeInfo.getContext()))
        }
        val transferDataObj = JSONObject()
        // Every entry of transferData is copied as a JSON string pair at the moment of the call.
        for ((key, value) in windowConfig.pointArgs.transferData) {
            transferDataObj.put(key, value)
        }
        val transferData = TransferData(jsonObject.toString(), "", transferDataObj.toString())
        TransferDataRequest(transferData).execute(
                object : MTSub.RequestCallback<TransferIdData> {
                    override fun onRequestFailure(error: ErrorData) {
                        VipSubLoadingDialogHelper.dismiss()
                        showToastMessage(error.message)
                    }

                    override fun onRequestSuccess(requestBody: TransferIdData) {
                        VipSubLoadingDialogHelper.dismiss()
                        toPay(data)
                    }
                },
                TransferIdData::class.java
        )
    }

    private fun toPay(product: ProductListData.ListData) {
        // Returns while another pay request is between start and completion.
        if (payInProgress.get()) return
        // The loading callback is set again before each payment, and the pay-dialog callback is
        // registered here and removed on completion.
        MTSub.setCustomLoadingCallback(MTVipSubGlobalHelper.getCustomLoadingCallback())
        MTVipSubGlobalHelper.addPayDialogCallback(payDialogCallback)
        val customParams = HashMap(windowConfig.pointArgs.customParams)
        customParams["product_type"] = product.product_type.toString()
        customParams["product_id"] = product.product_id
        customParams["price"] = product.formatPrice(2)
        customParams["money_unit"] = product.promote_product_price?.money_symbol ?: ""
        // indexOf is -1 for a product outside productList, so position_id becomes "0".
        customParams["position_id"] = (productList.indexOf(product) + 1).toString()
        customParams["sub_period"] = product.subPeriod().toString()
        StatisticsUtils.onEvent(optDesc = "vip_halfwindow_pay_click", customParams = customParams)
        val pointArgs = windowConfig.pointArgs
        // These flags write into the config's own transferData map, so the added keys remain for
        // later calls too; with isFillBigDataAll, customParams entries overwrite any key of the
        // same name.
        if (windowConfig.isFillBigData) {
            pointArgs.transferData["material_id"] = pointArgs.materialId
            pointArgs.transferData["model_id"] = pointArgs.modelId
            pointArgs.transferData["function_id"] = pointArgs.functionId
            pointArgs.transferData["source"] = pointArgs.source.toString()
            pointArgs.transferData["touch_type"] = pointArgs.touch.toString()
            pointArgs.transferData["location"] = pointArgs.location.toString()
            pointArgs.transferData["activity"] = pointArgs.activity
        }
        if (windowConfig.isFillBigDataAll) {
            for (entry in pointArgs.customParams.entries) {
                pointArgs.transferData[entry.key] = entry.value
            }
        }
        VipSubApiHelper.pay(
                activity,
                product,
                AccountsBaseUtil.getUid(),
                pointArgs.transferData,
                object : OnMTSubRequestResultCallback<ProgressCheckData> {
                    override fun onSubRequestComplete() {
                        super.onSubRequestComplete()
                        payInProgress.set(false)
                        windowConfig.vipWindowCallback?.onPayRequestComplete()
                        windowConfig.vipWindowCallback?.onPayFlowComplete()
                        VipSubLoadingDialogHelper.dismiss()
                        MTVipSubGlobalHelper.removePayDialogCallback(payDialogCallback)
                    }

                    override fun onSubRequestStart() {
                        super.onSubRequestStart()
                        payInProgress.set(true)
                    }

                    // The failure is reported to vipWindowCallback and H5, and an ignorable error
                    // stops there without a toast. The when branches are checked in order and only
                    // the first match acts, so an unrecognized error falls through to the network
                    // toast.
                    override fun onSubRequestFailed(error: ErrorData) {
                        StatisticsUtils.onEvent(
                                optDesc = "vip_halfwindow_pay_failed",
                                customParams = customParams
                        )
                        val result = PayResultData(false, false)
                        result.errorData = error
                        windowConfig.vipWindowCallback?.onPayResult(result, product)
                        if (error.isUserCancel()) {
                            h5Callback?.onPayCancel()
                        } else {
                            h5Callback?.onPayFailed()
                        }
                        if (error.isIgnorable()) return
                        when {
                            error.isPromotionAlready() ->
                                    showToast(R.string.mtsub_vip__dialog_vip_sub_promotion_already)
                            error.hasErrorCode("30009") ->
                                    showToast(R.string.mtsub_vip__dialog_vip_sub_suspended_error)
                            error.isAlreadyOwned() ->
                                    showToast(R.string.mtsub_vip__dialog_vip_sub_already_owned)
                            error.isUserCancel() -> {
                                // With the configured retain dialog, its button restarts the full
                                // startPurchase flow; otherwise only the retain popup config is
                                // requested, and nothing is done with its result here.
                                if (windowConfig.retainDialogVisible) {
                                    val host = safeActivity() ?: return
                                    RetainAlertDialog(
                                                    host,
                                                    windowConfig.themePathInt,
                                                    windowConfig.retainDialogPics,
                                                    DialogInterface.OnClickListener { _, _ ->
                                                        startPurchase(product)
                                                    }
                                            )
                                            .show()
                                } else {
                                    VipSubApiHelper.getRetainPopup(
                                            windowConfig.appId,
                                            windowConfig.entranceBizCode,
                                            product.popup_keys,
                                            product.retainPopupType(),
                                            object : OnMTSubRequestResultCallback<PopupConfigData> {
                                                override fun onSuccess(request: PopupConfigData) {}
                                            }
                                    )
                                }
                            }
                            error.isPayChannelUninstalled() -> showUninstallDialog(2)
                            error.isPayAppUninstalled() -> showUninstallDialog(1)
                            error.isGooglePlayFailed() || error.isGooglePlayUnavailable() ->
                                    showToast(R.string.mtsub_vip__dialog_vip_sub_google_play_common_failed)
                            error.isNetworkError() ->
                                    showToast(R.string.mtsub_vip__vip_sub_network_error)
                            error.isGooglePlayRebuyFailed() ->
                                    showToast(R.string.mtsub_vip__dialog_vip_sub_google_play_rebuy_fail)
                            error.isRequestError() || error.isServiceError() || error.isBusinessError() ->
                                    showToastMessage(error.message)
                            // isPayFinish opens the pay-check dialog, whose confirm button retries
                            // the purchase.
                            error.isPayFinish -> showPayCheckDialog(product)
                            else -> showToast(R.string.mtsub_vip__vip_sub_network_error)
                        }
                    }

                    // The order id is added to the event parameters, and the window callback first
                    // gets an unconfirmed success; the confirmed one follows from the success
                    // dialog's button.
                    override fun onSuccess(request: ProgressCheckData) {
                        customParams["order_id"] = request.transaction_id.toString()
                        StatisticsUtils.onEvent(
                                optDesc = "vip_halfwindow_pay_success",
                                customParams = customParams
                        )
                        windowConfig.vipWindowCallback?.onPayResult(PayResultData(true, false), product)
                        showPaySuccessDialog(product, request)
                        // paySuccess true keeps isToConsumeFunction from closing the window,
                        // because the success dialog's confirm button closes it.
                        isToConsumeFunction(true)
                    }
                },
                windowConfig.appId,
                windowConfig.payCheckDelayTime,
                null,
                customParams
        )
    }

    /**
     * With needsConsume, the function use is consumed on the server, and the window closes only
     * for a successful consume outside the pay-success path. Without it, the loading dialog is
     * dismissed, and outside the pay-success path the window closes with a fixed toast; after a
     * payment, only the loading dialog is dismissed.
     */
    fun isToConsumeFunction(paySuccess: Boolean = false) {
        if (needsConsume) {
            hostActivity?.let { VipSubLoadingDialogHelper.show(it, windowConfig.themePathInt) }
            MTSub.functionUserConsume(
                    windowConfig.appId,
                    windowConfig.functionModel.functionCode,
                    windowConfig.functionModel.functionCount,
                    messageId,
                    object : MTSub.RequestCallback<ConsumeData> {
                        override fun onRequestFailure(error: ErrorData) {
                            VipSubLoadingDialogHelper.dismiss()
                            showToastMessage(error.message)
                        }

                        override fun onRequestSuccess(requestBody: ConsumeData) {
                            VipSubLoadingDialogHelper.dismiss()
                            hasConsumed = requestBody.result
                            if (hasConsumed && !paySuccess) {
                                VipSubFragmentPartOfAnimator.closeWithAnimation(
                                        requireBinding.backgroundView,
                                        requireBinding.contentLayout,
                                        this@MDSubDialogFragment
                                )
                            }
                        }
                    }
            )
        } else {
            VipSubLoadingDialogHelper.dismiss()
            if (!paySuccess) {
                VipSubFragmentPartOfAnimator.closeWithAnimation(
                        requireBinding.backgroundView,
                        requireBinding.contentLayout,
                        this
                )
                MTSubToast.show("\u8d2d\u4e70\u6210\u529f")
            }
        }
    }

    /**
     * Without a live activity, no dialog appears, and the window stays open with no confirm step.
     * Confirming reports the confirmed success to both callbacks and then closes the window.
     */
    fun showPaySuccessDialog(selectedProduct: ProductListData.ListData, request: ProgressCheckData) {
        val host = safeActivity() ?: return
        VipSubDialogTypeHelper.showPaySuccessDialog(
                host,
                windowConfig.themePathInt,
                null,
                selectedProduct,
                windowConfig.payDialogOkCountDown,
                windowConfig.alertBackgroundImage,
                object : VipSubDialogTypeHelper.OnDialogClickListener {
                    override fun onConfirmClick() {
                        h5Callback?.onPaySuccess(request, selectedProduct)
                        windowConfig.vipWindowCallback?.onPayResult(PayResultData(true, true), selectedProduct)
                        windowConfig.vipWindowCallback?.onPaySuccessConfirm(selectedProduct)
                        VipSubFragmentPartOfAnimator.closeWithAnimation(
                                requireBinding.backgroundView,
                                requireBinding.contentLayout,
                                this@MDSubDialogFragment
                        )
                    }
                }
        )
    }

    /**
     * Confirming reruns startPurchase from the start, including the agreement and login gates.
     */
    fun showPayCheckDialog(product: ProductListData.ListData) {
        val host = safeActivity() ?: return
        VipSubDialogTypeHelper.showPayCheckDialog(
                host,
                windowConfig.themePathInt,
                product,
                windowConfig.vipWindowCallback,
                object : VipSubDialogTypeHelper.OnDialogClickListener {
                    override fun onConfirmClick() {
                        startPurchase(product)
                    }
                }
        )
    }

    /**
     * Shows the uninstall dialog with a confirm button that does nothing, and closes the MTSub pay
     * dialog even when there is no host.
     */
    fun showUninstallDialog(type: Int) {
        hostActivity?.let {
            VipSubDialogTypeHelper.showUninstallDialog(
                    it,
                    windowConfig.themePathInt,
                    object : VipSubDialogTypeHelper.OnDialogClickListener {
                        override fun onConfirmClick() {}
                    }
            )
        }
        MTSub.closePayDialog()
    }

    /**
     * Shows nothing when the fragment has no live activity.
     */
    fun showToast(resId: Int) {
        val host = safeActivity() ?: return
        VipSubToastHelper.showToast(windowConfig.themePathInt, resId, host)
    }

    fun showToastMessage(msg: String) {
        // Uses the stored host activity rather than the fragment's current one.
        hostActivity?.let { VipSubToastHelper.showMessageToast(windowConfig.themePathInt, msg, it) }
    }

    companion object

    /**
     * Returns when the fragment is not alive or the tip is already hidden; otherwise the tip fades
     * to 0 over 200 ms and is then set to gone.
     */
    private fun hideCheckTip() {
        if (!isAlive() || requireBinding.checkTipLayout.visibility != View.VISIBLE) return
        requireBinding.checkTipLayout
                ?.animate()
                ?.alpha(0f)
                ?.setListener(
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                requireBinding.checkTipLayout?.gone()
                            }
                        }
                )
                ?.setDuration(200L)
                ?.start()
    }

    /**
     * Places the tip above and to the left of the mark the current layout uses, at the mark's
     * window position minus 17.DP and 35.DP. The alpha is reset to 1, because the previous hide
     * left it at 0, and the hide is posted 2000 ms later.
     */
    private fun showCheckTip() {
        // showTips
        val selectLoc = IntArray(2)
        if (isAlternateLayout) {
            requireBinding.mtsubVipIvVipProtocolAgreement4.getLocationInWindow(selectLoc)
        } else {
            requireBinding.mtsubVipIvVipProtocolAgreement3.getLocationInWindow(selectLoc)
        }
        val tipView = requireBinding.checkTipLayout
        tipView.x = selectLoc[0].toFloat() - 17.DP
        tipView.y = selectLoc[1].toFloat() - 35.DP
        requireBinding.checkTipText.text = currentProduct.check_box.check_tips
        tipView.alpha = 1F
        tipView.visible()
        tipView.postDelayed({ hideCheckTip() }, 2000)
    }
}
