/*
 * Polls the server for whether the flow's transaction is paid, using the type and ID already
 * stored on the request, and ends the request with the answer.
 */
package com.renvozo.mtsubown.flow

import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.ProgressCheckData
import com.renvozo.library.mtsub.bean.ProgressCheckReqData
import com.renvozo.library.mtsub.core.io.subscriptionScope
import com.renvozo.library.mtsub.flow.FlowHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * After the payment: asks the server for the transaction's state, once a second for up to
 * [pollingMaxTime] seconds, until it is paid. Unpaid at the end fails the request.
 */
class ProgressCheckHandler(private val pollingMaxTime: Int) : FlowHandler<OwnFlowRequest> {

    override fun process(request: OwnFlowRequest) = check(request, 0)

    private fun check(request: OwnFlowRequest, attempt: Int) {
        MTSub.progressCheck(
            ProgressCheckReqData(request.transactionType(), request.transactionId()),
            object : MTSub.RequestCallback<ProgressCheckData> {
                override fun onSuccess(requestBody: ProgressCheckData) {
                    when {
                        // A paid status ends the flow with the server's answer; any other status
                        // retries while attempts remain.
                        requestBody.pay_status == 1 -> request.succeedProgress(requestBody)
                        // Attempts count from 0, so a pollingMaxTime of 3 makes checks 0, 1 and 2,
                        // then fails. The one-second wait runs on a coroutine rather than blocking
                        // the callback.
                        attempt + 1 < pollingMaxTime -> subscriptionScope().launch {
                            delay(1000L)
                            check(request, attempt + 1)
                        }
                        else -> request.fail(ErrorData("10000", "查询订阅失败"))
                    }
                }

                override fun onFailure(error: ErrorData) {
                    // A request error stops polling at once, with no retry.
                    request.fail(error)
                }
            })
    }
}
