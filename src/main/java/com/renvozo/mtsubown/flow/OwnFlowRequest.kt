/*
 * Carries one purchase through an ordered list of handlers and reports its outcome. start hands it
 * to the first handler. Each handler either calls proceed to pass it on or ends it with succeed,
 * succeedProgress or fail. A finished flag lets only the first outcome reach the listener, and any
 * later proceed does nothing. Handlers share the transaction ID, type and timestamps through the
 * request, reading and updating them as the flow goes.
 */
package com.renvozo.mtsubown.flow

import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.PayInfoData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.TransactionCreateReqData
import com.renvozo.library.mtsub.core.config.MTSubConstants
import com.renvozo.library.mtsub.flow.FlowHandler
import java.lang.ref.WeakReference

/**
 * One purchase of the own platform: what is bought, for which app, through which pay channel,
 * and the chain of handlers (create and pay, then check progress) it goes through. The result
 * is reported once, to the listener.
 */
class OwnFlowRequest(
    activity: FragmentActivity,
    private val appId: Long,
    private val reqData: TransactionCreateReqData,
    private val payPlatform: MTSubConstants.OwnPayPlatform?,
    private var statisticsParams: Map<String, String>,
    private val handlers: List<FlowHandler<OwnFlowRequest>>,
    private val listener: Listener
) {
    interface Listener {
        fun onSucceed(request: OwnFlowRequest, payInfo: PayInfoData)
        /**
         * Default bodies let a listener skip progress and pay-page events.
         */
        fun onProgress(request: OwnFlowRequest, progress: ProgressCheckData) {}
        fun onFail(request: OwnFlowRequest, error: ErrorData)
        fun onPayPageReturned(request: OwnFlowRequest) {}
    }

    /**
     * Weak, so a pending flow doesn't keep a closed activity alive; handlers must cope with the
     * reference being cleared.
     */
    private val activityRef = WeakReference(activity)
    /**
     * Starts at -1 before start. proceed increments first, so the first call runs handlers[0].
     */
    private var index = -1
    private var finished = false
    private var transactionId = ""
    private var transactionType = 0
    var transactionCreateTime = 0L
        private set
    var paySuccessTime = 0L
        private set

    fun start() = proceed()

    fun hasNextHandler(): Boolean = index + 1 < handlers.size

    /** Hands the request to the next handler. */
    fun proceed() {
        // Past the last handler proceed just returns, so a chain whose last handler calls proceed
        // reports nothing.
        if (finished || !hasNextHandler()) return
        index++
        handlers[index].process(this)
    }

    fun succeed(payInfo: PayInfoData) {
        if (finished) return
        finished = true
        listener.onSucceed(this, payInfo)
    }

    fun succeedProgress(progress: ProgressCheckData) {
        if (finished) return
        finished = true
        listener.onProgress(this, progress)
    }

    fun fail(error: ErrorData) {
        if (finished) return
        finished = true
        listener.onFail(this, error)
    }

    /**
     * Passed on whether or not the request has finished.
     */
    fun onPayPageReturned() = listener.onPayPageReturned(this)

    fun activityRef(): WeakReference<FragmentActivity> = activityRef

    fun appId(): Long = appId

    fun transactionReqData(): TransactionCreateReqData = reqData

    fun payPlatform(): MTSubConstants.OwnPayPlatform? = payPlatform

    fun statisticsParams(): Map<String, String> = statisticsParams

    fun updateStatisticsParams(params: Map<String, String>) {
        statisticsParams = params
    }

    fun transactionId(): String = transactionId

    fun updateTransactionId(id: String) {
        transactionId = id
    }

    fun transactionType(): Int = transactionType

    fun updateTransactionType(type: Int) {
        transactionType = type
    }

    fun updateTransactionCreateTime(time: Long) {
        transactionCreateTime = time
    }

    fun updatePaySuccessTime(time: Long) {
        paySuccessTime = time
    }
}
