/*
 * Sends the A/B SDK's requests asynchronously through OkHttp and tells the callback either the
 * task's parsed answer or the failure. Codes requests keep their AES key in currentAesKey, which
 * AbTestingDecoder reads to decrypt the answer.
 */
package com.renvozo.library.analytics.abtesting

import android.content.Context
import com.renvozo.library.abtesting.ABTestingConstants
import com.renvozo.library.analytics.base.network.NetworkFactory
import com.renvozo.library.analytics.sdk.utils.TeemoLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Sends the A/B SDK's requests (codes, status) and hands the answers to their callbacks.
 */
object AbTestingRequester {
    private const val TAG = "AbTestingRequester"

    /**
     * Read when each request is built, so a change applies only to later sends.
     */
    @Volatile
    private var testMode = false

    /** The key of the last codes request; the decoder reads the answer with it. */
    @Volatile
    @JvmStatic
    var currentAesKey: String? = null
        private set

    @JvmStatic
    fun setTestMode(test: Boolean) {
        testMode = test
    }

    @JvmStatic
    fun setEnvType(type: ABTestingConstants.ENV_P_TYPE?) {
        if (type != null) {
            AbTestingRequest.putExtra("p_type", type.code.toString())
        }
    }

    @JvmStatic
    fun requestCodes(
        context: Context, callback: RequestCallback, reportDevAttr: Boolean,
        appKey: String?, aesKey: String?, aesVersion: Byte
    ) {
        // Stored before the request goes out, so the key is there when the answer is decoded.
        currentAesKey = aesKey
        send(context, AbTestingRequest(appKey ?: "", aesKey ?: "", aesVersion), callback)
    }

    @JvmStatic
    fun requestStatus(context: Context, callback: RequestCallback, reportDevAttr: Boolean, appKey: String) {
        send(context, AbTestingStatusRequest(appKey), callback)
    }

    private fun send(context: Context, task: AbTestingTask, callback: AbTestingCallback) {
        // Neither check reaches the network; the callback hears at once, on the caller's thread.
        if (!task.isReady(context)) {
            callback.onFailure(IllegalStateException("request not ready"))
            return
        }
        val request = task.createRequest(testMode)
        if (request == null) {
            callback.onFailure(IllegalStateException("request not built"))
            return
        }
        NetworkFactory.getOkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                TeemoLog.warn(TAG, "request failed: $e")
                callback.onFailure(e)
            }

            // Runs on an OkHttp thread. use closes the response even if parsing throws, and
            // onSuccess sits outside the try so that an IOException from the callback itself is
            // not also reported as a failure.
            override fun onResponse(call: Call, response: Response) {
                val parsed = try {
                    response.use { task.parseResponse(it) }
                } catch (e: IOException) {
                    callback.onFailure(e)
                    return
                }
                callback.onSuccess(parsed)
            }
        })
    }
}
