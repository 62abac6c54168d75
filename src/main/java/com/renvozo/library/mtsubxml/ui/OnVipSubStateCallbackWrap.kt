/*
 * Passes a filtered set of callback events from the subscription flow to an optional delegate, and
 * finishes the activity it was built with once the flow reports onFinish. Every override first
 * calls the interface's default, except onAttach, onDetach and onResult. After that, only selected
 * events go to the delegate. The activity is held weakly and is touched only in onFinish. A null
 * delegate makes every forward a no-op.
 */
package com.renvozo.library.mtsubxml.ui

import android.app.Activity
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.PayResultData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.VirtualCurrencySettlementData
import com.renvozo.library.mtsubxml.MTSubXml
import java.lang.ref.WeakReference

/**
 * 结束当前activity,代理回调
 */
internal class OnVipSubStateCallbackWrap(
    private val parent: WeakReference<Activity>,
    private val delegate: MTSubXml.OnVipSubStateCallback?
) : MTSubXml.OnVipSubStateCallback {
    override fun onStart() {
        super.onStart()
        delegate?.onStart()
    }

    override fun onError(error: ErrorData) {
        super.onError(error)
        delegate?.onError(error)
    }

    override fun onCancel() {
        super.onCancel()
        delegate?.onFinish()
    }

    override fun onRefresh() {
        super.onRefresh()
        delegate?.onRefresh()
    }

    override fun onRetry() {
        // Retries stay inside the default body; the delegate is not notified.
        super.onRetry()
    }

    override fun onActivityCreated(activity: Activity) {
        super.onActivityCreated(activity)
    }

    override fun onFinish() {
        super.onFinish()
        delegate?.onFinish()
        // The activity may already have been collected, because parent holds it weakly; in that
        // case the safe call skips finish() and the delegate has still been told.
        parent.get()?.finish()
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
    }

    override fun onSuccess() {
        super.onSuccess()
        delegate?.onSuccess()
    }

    override fun onProductSelected(selected: Boolean, data: ProductListData.ListData) {
        super.onProductSelected(selected, data)
        delegate?.onProductSelected(selected, data)
    }

    override fun onPayResult(payResult: PayResultData, data: ProductListData.ListData) {
        super.onPayResult(payResult, data)
        delegate?.onPayResult(payResult, data)
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
    }

    override fun onShow() {
        // onShow ends at the default, while its counterpart onHide is forwarded.
        super.onShow()
    }

    override fun onSkipUrl(skipUrl: String) {
        super.onSkipUrl(skipUrl)
        delegate?.onSkipUrl(skipUrl)
    }

    override fun onDetach(activity: Activity) {
        // No default body runs for onDetach, so a null delegate makes this call do nothing.
        delegate?.onDetach(activity)
    }

    override fun onHide() {
        super.onHide()
        delegate?.onHide()
    }

    override fun onProductClicked(data: ProductListData.ListData) {
        super.onProductClicked(data)
        delegate?.onProductClicked(data)
    }

    override fun onProductChanged(data: ProductListData.ListData) {
        // Product changes and, further down, product shown events are not forwarded, whereas
        // clicked, selected, subscribed and renewed events are.
        super.onProductChanged(data)
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
    }

    override fun onVirtualCurrencySettlement(
        success: Boolean,
        settlementData: VirtualCurrencySettlementData?,
        errorData: ErrorData?
    ) {
        // Neither the success flag nor settlementData reaches the delegate.
        super.onVirtualCurrencySettlement(success, settlementData, errorData)
    }

    override fun onProductSubscribed(data: ProductListData.ListData) {
        super.onProductSubscribed(data)
        delegate?.onProductSubscribed(data)
    }

    override fun onBack() {
        super.onBack()
        delegate?.onBack()
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        // Of the activity-lifecycle callbacks, only the started event reaches the delegate.
        delegate?.onActivityStarted(activity)
    }

    override fun onProductRenewed(data: ProductListData.ListData) {
        super.onProductRenewed(data)
        delegate?.onProductRenewed(data)
    }

    override fun onComplete() {
        super.onComplete()
        delegate?.onComplete()
    }

    override fun onResult(activity: Activity, resCode: Int) {
        // resCode is handed on untouched, and the interface default is bypassed.
        delegate?.onResult(activity, resCode)
    }

    override fun onProductShown(data: ProductListData.ListData) {
        super.onProductShown(data)
    }

    override fun onAttach(activity: Activity) {
        // Like onDetach, onAttach relies entirely on the delegate, with no super call.
        delegate?.onAttach(activity)
    }
}
