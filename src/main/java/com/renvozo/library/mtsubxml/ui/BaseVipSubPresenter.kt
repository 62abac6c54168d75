package com.renvozo.library.mtsubxml.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.VipInfoByEntranceData
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsub.core.log.StatisticsUtils
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.api.OnMTSubRequestResultCallback
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.config.MTSubWindowConfigForServe
import com.renvozo.library.mtsubxml.ui.product.VipSubProductAdapter

/**
 * What the two VIP windows' presenters share: the window's theme, its product list, the user's VIP
 * info, the banner picture, the renewal management and redeem-code pages and the pay-click event.
 */
internal abstract class BaseVipSubPresenter(
    protected val activity: FragmentActivity,
    protected val config: MTSubWindowConfigForServe,
    protected val stateCallback: MTSubXml.OnVipSubStateCallback?
) {
    @JvmField protected var productAdapter: VipSubProductAdapter? = null
    /** The window is gone: answers that come in later change nothing. */
    protected var released = false

    /** The theme handed in the arguments ("key_theme") is the window's theme. */
    fun onCreate(bundle: Bundle?) {
        val theme = bundle?.getInt("key_theme", 0) ?: 0
        if (theme != 0) config.themePathInt = theme
    }

    fun setProductAdapter(adapter: VipSubProductAdapter) {
        productAdapter = adapter
    }

    fun getProductAdapter(): VipSubProductAdapter? = productAdapter

    /** The user's VIP info for the entrance; show hears it on the main thread while the window lives. */
    protected fun fetchVipInfo(entranceBizCode: String, show: (VipInfoByEntranceData) -> Unit) {
        VipSubApiHelper.getVipInfoByEntrance(config.appId, config.vipGroupId, object : OnMTSubRequestResultCallback<VipInfoByEntranceData> {
            override fun onSuccess(requestBody: VipInfoByEntranceData) {
                activity.runOnUiThread { if (!released) show(requestBody) }
            }

            override fun onError(error: ErrorData) {
                SSLog.warn(javaClass.simpleName, null, "vip info: ${error.error_code}")
            }
        }, entranceBizCode)
    }

    fun openRedeemCode() {
        VipSubRedeemCodeActivity.start(
            activity, config.appId, config.themePathInt, config.useRedeemCodeSuccessImage, stateCallback, config.activityId
        )
    }

    /** The pay button was pressed for the product. */
    fun onProductSubmit(product: ProductListData.ListData) {
        StatisticsUtils.onEvent(
            eventName = "vip_halfwindow_pay_click", productId = product.product_id,
            argExt = config.pointArgs.customParams
        )
    }

    fun getRenewalManagementIntent(view: View?): Intent =
        Intent(activity, VipSubMangerActivity::class.java)
            .putExtra("appId", config.appId)
            .putExtra("managerBg", config.vipManagerImage)
            .putExtra("themeId", config.themePathInt)
            .putExtra("groupId", config.vipGroupId)

    /** The single banner picture (a resource id or a url); "" when the window has none. */
    fun getBannerImage(): String = config.headBackgroundImage

    fun getBannerLayoutParams(activity: FragmentActivity): ViewGroup.LayoutParams {
        val width = activity.resources.displayMetrics.widthPixels
        return androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(width, width * 9 / 16)
    }
}
