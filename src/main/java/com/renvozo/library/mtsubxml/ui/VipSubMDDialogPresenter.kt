package com.renvozo.library.mtsubxml.ui

import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.BannersData
import com.renvozo.library.mtsub.bean.CategoriesData
import com.renvozo.library.mtsub.bean.EntranceBannerListByGroupReqData
import com.renvozo.library.mtsub.bean.EntranceCategoryListByGroupReqData
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.PayResultData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.ProductListsData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.TransactionCreateReqData
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubBanner
import com.renvozo.library.mtsubxml.api.ext.getProductType
import com.renvozo.library.mtsubxml.config.MTSubWindowConfigForServe
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.util.VipSubLoadingDialogHelper
import com.renvozo.library.mtsubxml.util.VipSubToastHelper

/**
 * The mixed VIP/meidou window's data and actions: the categories of the window's entrance group
 * (a VIP tab and a meidou tab), their banners, the user's VIP info, and the payment of the
 * selected product.
 */
internal class VipSubMDDialogPresenter(
    activity: FragmentActivity,
    private val fragment: VipSubMDDialogFragment,
    config: MTSubWindowConfigForServe,
    stateCallback: MTSubXml.OnVipSubStateCallback?,
    private val stateCallbackH5: MTSubXml.OnVipSubStateCallbackH5?
) : BaseVipSubPresenter(activity, config, stateCallback) {
    private var argumentsSet = false
    private var refreshEnabled = false
    private var categories = CategoriesData()
    private var banners = BannersData()
    /** Whether the meidou products are the ones shown (set with each change of the list). */
    private var meidouShown: Boolean? = null

    private fun isMeidouShown(): Boolean = meidouShown ?: !isVipFirst()

    fun isArgumentsSet(): Boolean = argumentsSet

    fun setArgumentsSet(set: Boolean) {
        argumentsSet = set
    }

    /**
     * Fetches the categories of the window's entrance group; the window is shown (onReady) once
     * it has its two tabs. A failed fetch is told to the user and the page; nothing is shown.
     */
    fun prepare(onReady: () -> Unit) {
        MTSub.getEntranceCategoryListByGroup(
            EntranceCategoryListByGroupReqData(config.entranceBizCodeGroup, config.appId),
            object : MTSub.RequestCallback<CategoriesData> {
                override fun onSuccess(requestBody: CategoriesData) {
                    activity.runOnUiThread {
                        if (requestBody.data.size < 2) {
                            onPrepareFailed(ErrorData("", "categories: ${requestBody.data.size}"))
                            return@runOnUiThread
                        }
                        categories = requestBody
                        if (!activity.isFinishing && !activity.isDestroyed) onReady()
                    }
                }

                override fun onFailure(error: ErrorData) {
                    activity.runOnUiThread { onPrepareFailed(error) }
                }
            })
    }

    private fun onPrepareFailed(error: ErrorData) {
        VipSubLoadingDialogHelper.dismiss()
        SSLog.warn(TAG, null, "categories: ${error.error_code} ${error.message}")
        if (!activity.isFinishing && !activity.isDestroyed) {
            VipSubToastHelper.showToast(config.themePathInt, R.string.mtsub_vip__vip_sub_network_error, activity)
        }
        stateCallback?.onError(error)
        stateCallbackH5?.onDialogDismiss()
    }

    fun getCategories(): CategoriesData = categories

    private fun vipCategory(): CategoriesData.CategoryData? =
        categories.data.firstOrNull { it.category_type != MEIDOU_TYPE }

    private fun meidouCategory(): CategoriesData.CategoryData? =
        categories.data.firstOrNull { it.category_type == MEIDOU_TYPE }

    /** The first tab holds the VIP products (else the meidou ones). */
    fun isVipFirst(): Boolean = categories.data.firstOrNull()?.category_type != MEIDOU_TYPE

    /** The category the server selects by default: its type is the page's type (2 meidou, 3 mixed). */
    fun getPageType(): Int = (categories.data.firstOrNull { it.default_select == 1 } ?: categories.data.firstOrNull())
        ?.category_type ?: 1

    fun getProductLists(): ProductListsData = vipCategory()?.scribe_product ?: ProductListsData()

    fun getMeidouProducts(): List<ProductListData.ListData> = meidouCategory()?.meidou_product ?: emptyList()

    fun updateProducts(productListData: ProductListData) {
        meidouShown = productListData.data == getMeidouProducts()
        productAdapter?.updateProducts(productListData)
    }

    fun getVipBanners(): List<VipSubBanner> =
        banners.data.firstOrNull { it.category_type != MEIDOU_TYPE }?.scribe_banner_list.orEmpty().map { VipSubBanner(it) }

    fun getMeidouBanners(): List<VipSubBanner> =
        banners.data.firstOrNull { it.category_type == MEIDOU_TYPE }?.meidou_banner_list.orEmpty().map { VipSubBanner(it) }

    /** The user's VIP info and the banners of the window's group. */
    fun initData() {
        refreshVipInfo()
        MTSub.getEntranceBannerListByGroup(
            EntranceBannerListByGroupReqData(config.entranceBizCodeGroup, config.appId),
            object : MTSub.RequestCallback<BannersData> {
                override fun onSuccess(requestBody: BannersData) {
                    activity.runOnUiThread {
                        banners = requestBody
                        if (released) return@runOnUiThread
                        fragment.bannerView?.setBannerData(if (isMeidouShown()) getMeidouBanners() else getVipBanners())
                    }
                }

                override fun onFailure(error: ErrorData) {
                    SSLog.warn(TAG, null, "banners: ${error.error_code}")
                }
            })
    }

    fun refreshVipInfo() = fetchVipInfo(config.vipGroupId) { fragment.updateVipInfo(it) }

    /** The window fetches again what a login changed once refreshing was turned on. */
    fun setRefreshEnabled(enable: Boolean) {
        refreshEnabled = enable
    }

    /** The categories again; the tab shown gets its products anew. */
    fun refreshProducts() {
        prepare {
            VipSubLoadingDialogHelper.dismiss()
            if (released) return@prepare
            updateProducts(
                if (isMeidouShown()) ProductListData(getMeidouProducts())
                else ProductListData(getProductLists().product_list.firstOrNull()?.products ?: emptyList())
            )
        }
    }

    /** Everything again (the loading dialog shown by the window is dismissed when done). */
    fun reload() {
        refreshVipInfo()
        refreshProducts()
    }

    /** The protocol row shows for a product that asks for it (its check box shown). */
    fun isShowProtocol(data: ProductListData.ListData): Boolean = data.check_box.show_flag

    fun onProductItemClick(product: ProductListData.ListData, position: Int) {
        stateCallback?.onProductClicked(product)
    }

    fun onProductItemSelected(product: ProductListData.ListData, position: Int) {
        stateCallback?.onProductSelected(true, product)
    }

    /** The account's bind id is the logged-in user's id; none (null) when logged out. */
    fun requestBindId(function: (String?) -> Unit) {
        val uid = AccountsBaseUtil.getUid()
        function(if (AccountsBaseUtil.isLogin() && uid > 0) uid.toString() else null)
    }

    /**
     * Pays for the selected product as account bindId, then checks the payment: paid shows the
     * success dialog, anything else is told to the callbacks as failed.
     */
    fun pay(bindId: String) {
        val product = productAdapter?.getSelectedData() ?: return
        val request = TransactionCreateReqData(product.product_id, 1, bindId, product.getProductType())
        VipSubLoadingDialogHelper.show(activity, config.themePathInt)
        MTSub.payAndCheckProgress(
            activity, request, bindId.toLong(),
            object : MTSub.RequestCallback<ProgressCheckData> {
                override fun onSuccess(requestBody: ProgressCheckData) {
                    activity.runOnUiThread {
                        VipSubLoadingDialogHelper.dismiss()
                        if (!released) fragment.showPaySuccessDialog(product, stateCallback, stateCallbackH5, requestBody)
                    }
                }

                override fun onFailure(error: ErrorData) {
                    activity.runOnUiThread {
                        VipSubLoadingDialogHelper.dismiss()
                        stateCallback?.onPayResult(PayResultData(false, false).also { it.errorData = error }, product)
                        stateCallbackH5?.onPayFailed()
                        if (!released && !activity.isFinishing && !activity.isDestroyed) {
                            VipSubToastHelper.showMessageToast(config.themePathInt, error.message, activity)
                        }
                    }
                }
            },
            null, config.pointArgs.customParams
        )
    }

    fun release() {
        released = true
    }

    companion object {
        private const val TAG = "VipSubMDDialogPresenter"
        /** category_type of the meidou tab. */
        const val MEIDOU_TYPE = 2
    }
}
