/*
 * Runs the payment step of an own-channel subscription flow. It creates a transaction on the
 * server, passes its financial content to MTPaySDK in a mode picked from the transaction and pay
 * types, and then waits for the outcome. The outcome comes either as a PayResultEvent over
 * EventBus or, when the user returns to the app without one, through activity lifecycle callbacks.
 * Those callbacks proceed the request or ask the server for the transaction's progress. The flags
 * and the stored request are shared by SDK callbacks, EventBus handlers and coroutines in
 * subscriptionScope, so process must run before anything else.
 */
package com.renvozo.mtsubown.flow

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.PayInfoData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.ProgressCheckReqData
import com.renvozo.library.mtsub.bean.TransactionCreateData
import com.renvozo.library.mtsub.core.api.TransactionCreateRequest
import com.renvozo.library.mtsub.core.config.MTSubConstants
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsub.core.io.subscriptionScope
import com.renvozo.library.mtsub.core.log.StatisticsUtils
import com.renvozo.library.mtsub.flow.FlowHandler
import com.renvozo.pay.IAPConstans
import com.renvozo.pay.MTPaySDK
import com.renvozo.pay.event.PayChannelEvent
import com.renvozo.pay.event.PayResultEvent

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayHandler : FlowHandler<OwnFlowRequest> {

    /**
     * Lazy, so the instance that is registered is the same one that onActivityResumed later
     * unregisters by reference.
     */
    private val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks by lazy {
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {
                // For alipay, a resume that arrives while an earlier resume's 500 ms window is
                // still open is ignored, because resumed stays true until that window's coroutine
                // clears it.
                if (resumed && RuntimeInfo.payMethod == "alipay") {
                    return
                }
                resumed = true
                subscriptionScope().launch {
                    // The delay gives a pause and a result event time to arrive before this resume
                    // is judged to be the user coming back.
                    delay(500L)
                    resumed = false
                    // For alipay, a pause inside the window means the resume was brief. Only the
                    // pause flag is cleared and the callbacks stay registered for the next resume.
                    if (paused && RuntimeInfo.payMethod == "alipay") {
                        paused = false
                        return@launch
                    }
                    activity.application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
                    // If a result event already arrived, that handler has settled the request, and
                    // this path only drops the lifecycle callbacks.
                    if (payResultReceived) {
                        return@launch
                    }
                    // EventBus is unregistered before the flow moves on, so a result event that
                    // arrives late cannot settle the request a second time.
                    if (EventBus.getDefault().isRegistered(this@PayHandler)) {
                        EventBus.getDefault().unregister(this@PayHandler)
                    }

                    // With a following handler the flow simply continues. Otherwise the page
                    // return is reported and the server is polled for the result.
                    if (request?.hasNextHandler() == true) {
                        request?.proceed()
                    } else {
                        request?.onPayPageReturned()
                        queryProgress()
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
                // Set by a pause of any activity and read by the delayed check in
                // onActivityResumed.
                paused = true
            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
            }

        }
    }

    var request: OwnFlowRequest? = null
        private set
    /**
     * Set by any PayResultEvent. Once it is true, a later resume only unregisters the callbacks.
     */
    var payResultReceived = false
        private set
    var resumed = false
    /**
     * Makes sure the touch-off statistics and the callback registration in
     * onEvent(PayChannelEvent) run once per handler, however many channel events arrive.
     */
    private var channelEventHandled = false
    var paused = false

    override fun process(request: OwnFlowRequest) {
        // Cleared so that a channel left over from an earlier flow cannot steer the resume and
        // result checks before a PayChannelEvent sets it.
        RuntimeInfo.payMethod = ""
        this.request = request
        TransactionCreateRequest(request.transactionReqData()).requestPost(
            object : MTSub.RequestCallback<TransactionCreateData> {
                override fun onFailure(error: ErrorData) {
                    request.fail(error)
                }

                override fun onSuccess(requestBody: TransactionCreateData) {
                    request.updateTransactionCreateTime(System.currentTimeMillis())
                    // Registration happens only after the transaction exists, and it is guarded
                    // because EventBus rejects registering the same subscriber twice.
                    if (!EventBus.getDefault().isRegistered(this@PayHandler)) {
                        EventBus.getDefault().register(this@PayHandler)
                    }
                    this@PayHandler.request?.updateTransactionId(requestBody.transaction_id)
                    this@PayHandler.request?.updateTransactionType(requestBody.transaction_type)
                    StatisticsUtils.recordTransaction(
                        requestBody.transaction_id, requestBody.transaction_type.toString()

                    )

                    // The map is copied and order_id is added, so later statistics reports carry
                    // the transaction id.
                    val extras = this@PayHandler.request?.statisticsParams()
                    if (extras != null) {
                        val newHashMap = HashMap(extras)
                        newHashMap["order_id"] = requestBody.transaction_id
                        this@PayHandler.request?.updateStatisticsParams(newHashMap)
                    }
                    // Types 1, 3 and 4 pay in PAY mode. Type 2 chooses its mode from pay_mode. Any
                    // other type, or a cleared activity reference, starts no payment and leaves
                    // the request unresolved.
                    when (requestBody.transaction_type) {
                        1, 3, 4
                        -> {
                            request.activityRef().get()?.let {
                                mtPaySdkPay(
                                    it,
                                    requestBody.financial_content,
                                    IAPConstans.PayMode.PAY,
                                    request.payPlatform()
                                )
                            }
                        }

                        2 -> {
                            val activity = request.activityRef().get() ?: return
                            startPayForTransaction(requestBody, activity, request.payPlatform())
                        }
                    }
                }
            },
            TransactionCreateData::class.java
        )
    }

    fun startPayForTransaction(
        requestBody: TransactionCreateData,
        activity: FragmentActivity,
        payMedia: MTSubConstants.OwnPayPlatform?,
    ) {
        // pay_mode 1 maps to PAY_SUBSCRIBE and 2 maps to SUBSCRIBE. Any other value starts
        // nothing.
        when (requestBody.pay_mode) {
            1 ->
                mtPaySdkPay(
                    activity,
                    requestBody.financial_content,
                    IAPConstans.PayMode.PAY_SUBSCRIBE,
                    payMedia
                )

            2 ->
                mtPaySdkPay(
                    activity,
                    requestBody.financial_content,
                    IAPConstans.PayMode.SUBSCRIBE,
                    payMedia
                )
        }
    }

    private fun mtPaySdkPay(
        activtiy: FragmentActivity,
        content: String,
        mode: IAPConstans.PayMode,
        payPlatform: MTSubConstants.OwnPayPlatform?,
    ) {
        // With no platform given, no lifecycle callbacks are registered here, so registration
        // depends on the PayChannelEvent handler.
        if (payPlatform == null) {
            MTPaySDK.pay(activtiy, content, mode)
        } else {
            MTPaySDK.payWithPlatform(
                activtiy, content, mode, toPayPlatform(payPlatform)
            )
            // WeChat registers the callbacks at once. Alipay first waits 4000 ms and resets
            // resumed and paused, so resumes and pauses during those 4 seconds are never seen.
            if (payPlatform == MTSubConstants.OwnPayPlatform.WECHAT) {
                request?.activityRef()?.get()?.application?.registerActivityLifecycleCallbacks(
                    activityLifecycleCallbacks
                )
            } else if (payPlatform == MTSubConstants.OwnPayPlatform.ALI) {
                subscriptionScope().launch {
                    delay(4000L)
                    resumed = false
                    paused = false
                    request?.activityRef()?.get()?.application?.registerActivityLifecycleCallbacks(
                        activityLifecycleCallbacks
                    )
                }
            }
        }
    }

    fun toPayPlatform(payMedia: MTSubConstants.OwnPayPlatform): IAPConstans.PayPlatform {
        // Every value other than ALI maps to WECHAT.
        return if (payMedia == MTSubConstants.OwnPayPlatform.ALI) {
            IAPConstans.PayPlatform.ALI
        } else {
            IAPConstans.PayPlatform.WECHAT
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayChannelEvent) {


        // payMethod is updated on every channel event, even after the first, so a later event can
        // switch the channel that the resume and result paths check.
        if (event.platform == IAPConstans.PayPlatform.WECHAT) {
            //使用微信
            RuntimeInfo.payMethod = "wechat"
        } else {
            //使用支付宝
            RuntimeInfo.payMethod = "alipay"
        }

        // 支付渠道事件只处理一次
        if (channelEventHandled) {
            return
        }

        StatisticsUtils.reportEvent(
            "vip_pay_touchoff", customParams = request?.statisticsParams() ?: emptyMap()
        )
        StatisticsUtils.reportEvent(
            "vip_halfwindow_pay_touchoff", customParams = request?.statisticsParams() ?: emptyMap()
        )

        channelEventHandled = true
        // For WeChat, the callbacks are registered as soon as the channel is known.
        if (RuntimeInfo.payMethod == "wechat") {


            request?.run {

                val activity = activityRef().get() as FragmentActivity?

                activity?.run {

                    application?.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)

                }
            }
        } else {
            //支付宝：重置状态后重新注册页面生命周期回调
            if (IAPConstans.PayMode.SUBSCRIBE == event.payMode) {
                subscriptionScope().launch {
                    delay(2000L)
                    resumed = false
                    paused = false
                    request?.run {
                        activityRef().get()?.application?.registerActivityLifecycleCallbacks(
                            activityLifecycleCallbacks
                        )
                    }
                }
            }
            if (IAPConstans.PayMode.PAY_SUBSCRIBE == event.payMode) {
                subscriptionScope().launch {
                    resumed = false
                    paused = false
                    request?.run {
                        activityRef().get()?.application?.registerActivityLifecycleCallbacks(
                            activityLifecycleCallbacks
                        )
                    }
                }
            }
        }
    }

    /**
     * Type 20 counts as success. Type 21 is tracked as failed with its subType, 22 as cancel, and
     * every other type as failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayResultEvent) {
        payResultReceived = true
        if (event.type == 20) {
            request?.updatePaySuccessTime(System.currentTimeMillis())
            trackPayEvent("mtsub_pay_success", event.type, event.message ?: "")
            if (request?.hasNextHandler() == true) {
                // For non-WeChat channels, proceeding waits 500 ms. This is the same length as the
                // resume window, which will then see payResultReceived already set.
                if (RuntimeInfo.payMethod == "wechat") {
                    request?.proceed()
                } else {
                    // 支付宝延迟后再继续
                    subscriptionScope().launch {
                        delay(500L)
                        request?.proceed()
                    }
                }
            } else {
                // With no following handler, the request succeeds with the stored transaction id
                // and the event's message and tag.
                request?.succeed(
                    PayInfoData(
                        request?.transactionId().toString(),
                        event.message,
                        event.tag
                    )
                )
            }
        } else {
            val eventType = event.type
            when (eventType) {
                21 -> trackPayEvent(
                    "mtsub_pay_failed", event.type, event.message ?: "", event.subType
                )
                22 -> trackPayEvent(
                    "mtsub_pay_cancel", event.type, event.message ?: ""
                )
                else -> trackPayEvent(
                    "mtsub_pay_failed", event.type, event.message ?: ""
                )
            }

            // The error code is the event type as text; for example, type 22 gives "22".
            val errorData = ErrorData(event.type.toString(), event.message)
            errorData.isPayFinish = event.isPayFinish()
            request?.fail(errorData)
        }
        // EventBus is unregistered only when the event reports that the payment is finished, so
        // results that are not final keep this handler listening.
        if (EventBus.getDefault().isRegistered(this) && event.isPayFinish()) {
            EventBus.getDefault().unregister(this)
        }

    }

    private fun trackPayEvent(
        eventId: String, type: Int, message: String, subType: Int? = null
    ) {
        // appId and transactionId are turned into strings, so a null request is reported as
        // "null".
        StatisticsUtils.reportPayResult(
            eventId,
            request?.appId().toString(),
            request?.transactionId().toString(),
            type,
            message,
            subType
        )
    }

    private fun queryProgress() {

        // Sends the stored transaction type and id. Both come from the request that process filled
        // in.
        MTSub.progressCheck(ProgressCheckReqData(request?.transactionType(),
            request?.transactionId().toString()), object : MTSub.RequestCallback<ProgressCheckData> {
            override fun onFailure(error: ErrorData) {
                request?.fail(error)
            }

            override fun onSuccess(requestBody: ProgressCheckData) {


                // pay_status 1 counts as success, using the server's transaction id. Any other
                // status fails with code "10000". A request failure passes the server's error
                // straight on.
                if (requestBody.pay_status == 1) {
                    request?.succeed(
                        PayInfoData(
                            requestBody.transaction_id.toString(), "订阅成功", ""
                        )
                    )

                } else {
                    request?.fail(ErrorData("10000","查询订阅失败"))
                }
            }

        })
    }
}
