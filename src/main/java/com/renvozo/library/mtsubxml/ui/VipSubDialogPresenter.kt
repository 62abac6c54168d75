/*
 * Backs the VIP half window: it fetches the user's VIP info, the entrance's product tabs and
 * banners, and pays for the product selected in the adapter. Product tabs live in VipSubDataStore,
 * so getProductListData reads the latest stored tabs, and refreshProducts writes there before
 * updating the list. Answers that reach the fragment check released, which onDestroy sets, while
 * the state callback still hears payment results. List updates and payments need an adapter set
 * through setProductAdapter first.
 */
package com.renvozo.library.mtsubxml.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.EntranceProductByBizCodeReqData
import com.renvozo.library.mtsub.bean.GetBannerData
import com.renvozo.library.mtsub.bean.GetBannerDataReqData
import com.renvozo.library.mtsub.bean.PayResultData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.ProductListsData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.TransactionCreateReqData
import com.renvozo.library.mtsub.core.config.MTSubConstants
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsub.core.log.StatisticsUtils
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.api.VipSubBanner
import com.renvozo.library.mtsubxml.api.ext.getProductType
import com.renvozo.library.mtsubxml.config.MTSubWindowConfigForServe
import com.renvozo.library.mtsubxml.config.VipSubDataStore
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.util.ViewUtils

/**
 * The VIP half window's data and actions: the product lists of the window's entrance, the user's
 * VIP info, the banners, and the payment of the selected product.
 */
internal class VipSubDialogPresenter(
    activity: FragmentActivity,
    private val fragment: VipSubDialogFragment,
    config: MTSubWindowConfigForServe,
    stateCallback: MTSubXml.OnVipSubStateCallback?,
    stateCallbackH5: MTSubXml.OnVipSubStateCallbackH5?
) : BaseVipSubPresenter(activity, config, stateCallback) {
    /**
     * A plain flag that the fragment sets and reads; this class never changes it on its own.
     */
    private var themeArgumentsSet = false
    private var selectedProduct: ProductListData.ListData? = null

    fun isThemeArgumentsSet(): Boolean = themeArgumentsSet

    fun setThemeArgumentsSet(set: Boolean) {
        themeArgumentsSet = set
    }

    /**
     * Also drops the adapter, so late product updates and submitPayment find nothing to act on.
     */
    fun onDestroy() {
        released = true
        productAdapter = null
    }

    /** The tabs of products the window was opened with (kept by the window module). */
    fun getProductListsData(): ProductListsData = VipSubDataStore.getProductListsData() ?: ProductListsData()

    /** The products of the selected tab (select 1), else of the first tab. */
    fun getProductListData(): ProductListData {
        val lists = getProductListsData().product_list
        // Example: tabs with select values 0 and 1 give the second tab's products; with no tab
        // marked 1 the first tab is used; with no tabs at all the list is empty.
        val tab = lists.firstOrNull { it.select == 1 } ?: lists.firstOrNull()
        return ProductListData(tab?.products ?: emptyList())
    }

    /** Shows another tab's products. */
    fun updateProductList(productListData: ProductListData) {
        productAdapter?.updateProducts(productListData)
    }

    fun initData() {
        refreshVipInfo()
    }

    fun refreshData() {
        refreshVipInfo()
        refreshProducts()
    }

    private fun refreshVipInfo() = fetchVipInfo(config.entranceBizCode) { fragment.refreshUserInfo(it) }

    /** Fetches the entrance's products again; the list shows them (and the protocol when asked). */
    fun refreshProducts(refreshProtocol: Boolean = false) {
        MTSub.getEntranceProductsByBizCode(
            EntranceProductByBizCodeReqData(config.appId, config.entranceBizCode),
            object : MTSub.RequestCallback<ProductListsData> {
                override fun onSuccess(requestBody: ProductListsData) {
                    // Stored before the released check, so the newest tabs are kept even after the
                    // window has closed.
                    VipSubDataStore.setProductListsData(requestBody)
                    if (released) return
                    activity.runOnUiThread {
                        productAdapter?.updateProducts(getProductListData())
                        // The title is updated only when refreshProtocol is set, and only if the
                        // adapter has a current selection.
                        if (refreshProtocol) productAdapter?.getSelectedData()?.let { fragment.updateProductTitle(it) }
                    }
                }

                override fun onFailure(error: ErrorData) {
                    SSLog.warn(TAG, null, "products: ${error.error_code}")
                }
            })
    }

    fun requestBannerData() {
        MTSub.getBannerData(
            GetBannerDataReqData(config.entranceBizCode, "1"),
            object : MTSub.RequestCallback<GetBannerData> {
                override fun onSuccess(requestBody: GetBannerData) {
                    // A missing banner block gives an empty list, which is still handed to the
                    // helper.
                    val banners = requestBody.banner?.material_list.orEmpty().map { VipSubBanner(it) }
                    // If bannerHelper is null, the banners are dropped.
                    if (!released) activity.runOnUiThread { fragment.bannerHelper?.setBannerData(banners) }
                }

                override fun onFailure(error: ErrorData) {
                    SSLog.warn(TAG, null, "banners: ${error.error_code}")
                }
            })
    }

    fun selectProduct(product: ProductListData.ListData, position: Int) {
        selectedProduct = product
        stateCallback?.onProductSelected(true, product)
    }

    fun onProductShow(product: ProductListData.ListData, position: Int) {
        stateCallback?.onProductShown(product)
    }

    /** A product is bought by a logged-in account on every channel but Google Play. */
    fun isLoginRequired(product: ProductListData.ListData?): Boolean =
        !com.renvozo.library.mtsub.core.config.RuntimeInfo.isGooglePlayChannel()

    /** The product's agreement words, its link words in the link colour. */
    fun updateProtocolText(product: ProductListData.ListData, textView: TextView?) {
        val view = textView ?: return
        // Uses protocol_words when it is not empty, otherwise explain; the link words are coloured
        // with the theme's content link attribute.
        val words = product.check_box.protocol_words.ifEmpty { product.check_box.explain }
        view.text = ViewUtils.getLinkText(
            words, product.check_box.link_words, com.renvozo.library.mtsubxml.R.attr.mtsub_color_contentLink, view.context
        )
        // A tap anywhere in the text, not only on the link words, passes the product's
        // protocol_type to the state callback.
        view.setOnClickListener { stateCallback?.onVipAgreementClick(activity, product.check_box.protocol_type) }
    }

    fun onRightsInfoClick(commodityId: String) {
        StatisticsUtils.onEvent(eventName = "vip_halfwindow_rights_click", productId = commodityId)
    }

    fun onRedeemCodeClick() = openRedeemCode()

    /** "Resume buy": the user's VIP info is fetched again and the window hears of it. */
    fun onResumeBuyClick() {
        // This only starts the VIP info request; onSuccess goes to the callback at once, before
        // the answer arrives.
        refreshVipInfo()
        stateCallback?.onSuccess()
    }

    fun onPaymentSubmit(product: ProductListData.ListData) = onProductSubmit(product)

    fun onLoadingShown() {
        SSLog.debug(TAG, "loading shown")
    }

    /** The window's own pay channel for an outside channel: "weixin" is WeChat, any other Alipay. */
    fun getOwnPayPlatform(channel: ProductListData.OuterShowChannel?): MTSubConstants.OwnPayPlatform? = when {
        // Example: a null channel or an empty pay_channel gives null; "weixin" gives WECHAT; any
        // other non-empty value gives ALI.
        channel == null || channel.pay_channel.isEmpty() -> null
        channel.pay_channel == "weixin" -> MTSubConstants.OwnPayPlatform.WECHAT
        else -> MTSubConstants.OwnPayPlatform.ALI
    }

    /**
     * Pays for the selected product as the account bindId stands for, then checks the payment:
     * paid shows the success dialog, anything else the notice to pay again.
     */
    fun submitPayment(bindId: String, payPlatform: MTSubConstants.OwnPayPlatform?) {
        // With no adapter or no selection, this returns before the loading is shown, so no payment
        // starts.
        val product = productAdapter?.getSelectedData() ?: return
        val request = TransactionCreateReqData(product.product_id, 1, AccountsBaseUtil.getUid().toString(), product.getProductType())
        // The loading is shown through the fragment, while both answers below dismiss it through
        // VipSubLoadingDialogHelper.
        fragment.showLoading()
        MTSub.payAndCheckProgress(
            activity, request, AccountsBaseUtil.getUid(),
            object : MTSub.RequestCallback<ProgressCheckData> {
                override fun onSuccess(requestBody: ProgressCheckData) {
                    activity.runOnUiThread {
                        com.renvozo.library.mtsubxml.util.VipSubLoadingDialogHelper.dismiss()
                        stateCallback?.onPayResult(PayResultData(true, false), product)
                        // The state callback hears the result even after release; only the dialogs
                        // need the live window.
                        if (!released) fragment.showPaySucceedDialog(product)
                    }
                }

                override fun onFailure(error: ErrorData) {
                    activity.runOnUiThread {
                        com.renvozo.library.mtsubxml.util.VipSubLoadingDialogHelper.dismiss()
                        stateCallback?.onPayResult(PayResultData(false, false).also { it.errorData = error }, product)
                        // Every failure shows the pay-again notice, and the callback receives a
                        // failed result that carries the error.
                        if (!released) fragment.showPaySucceedNoticeDialog(product)
                    }
                }
            },
            payPlatform, config.pointArgs.customParams
        )
    }

    /**
     * Returns a new transparent ColorDrawable on each call.
     */
    fun getWindowBackground(view: View): Drawable = ColorDrawable(Color.TRANSPARENT)

    fun getBannerCornerRadius(view: View): Float = ViewUtils.getCornerRadius(view)

    companion object {
        private const val TAG = "VipSubDialogPresenter"
    }
}
