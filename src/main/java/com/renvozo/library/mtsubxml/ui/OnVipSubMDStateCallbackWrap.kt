/*
 * Wraps an optional outside OnVipSubStateCallback so that the hosting activity can be closed when
 * the flow finishes. Each override runs the interface's default body through super and then passes
 * only some events on to the delegate, so the delegate sees a filtered set of callbacks. onFinish
 * is the only method that also acts on the activity. A null delegate turns every forward into a
 * no-op, and the wrapper then does nothing beyond the defaults and finishing the activity.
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
 * parent is a WeakReference, so the wrapper does not keep the activity from being garbage
 * collected; if the activity is already gone, parent.get() returns null and onFinish closes
 * nothing.
 */
internal class OnVipSubMDStateCallbackWrap(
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
        // Only the interface's default runs here, and the delegate is never told about retries.
        super.onRetry()
    }

    override fun onActivityCreated(activity: Activity) {
        super.onActivityCreated(activity)
    }

    override fun onFinish() {
        super.onFinish()
        // The delegate hears onFinish before finish() is requested on the activity, so it can
        // still act on that activity during the call.
        delegate?.onFinish()
        // close the hosting activity once the callback has been forwarded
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
        super.onShow()
    }

    override fun onSkipUrl(skipUrl: String) {
        super.onSkipUrl(skipUrl)
        delegate?.onSkipUrl(skipUrl)
    }

    override fun onDetach(activity: Activity) {
        // onDetach, onAttach and onResult skip the interface's default body and only forward to
        // the delegate.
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
        // The settlement outcome, including errorData on failure, reaches only the default body
        // and is not passed to the delegate.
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
        // onActivityStarted is the only activity-lifecycle callback the delegate receives;
        // created, resumed, paused and stopped stop at the default.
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
        // resCode is passed through unchanged, and the activity argument comes from the caller
        // rather than from parent.
        delegate?.onResult(activity, resCode)
    }

    override fun onProductShown(data: ProductListData.ListData) {
        super.onProductShown(data)
    }

    override fun onAttach(activity: Activity) {
        // With a null delegate, attaching has no effect at all, because no default body runs.
        delegate?.onAttach(activity)
    }
}
