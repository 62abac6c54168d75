/*
 * Builds, signs and sends a blocking HTTP call for one API path, and routes the outcome to
 * subclass hooks. Subclasses supply the base map, the business params and a signature. Both
 * senders merge these in that order and send them either as a POST form body or as GET query
 * parameters. request() then unwraps the JSON envelope into notifySuccess or notifyError, while
 * sendAgencyRequest hands back raw AgentData. After every response, the hit_ab_code header is
 * forwarded to ABTestingManager, and the response is closed in finally.
 */
package com.renvozo.library.mtsub.core.api

import android.util.SparseBooleanArray

import androidx.annotation.WorkerThread

import com.renvozo.library.abtesting.ABTestingManager
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsub.ac.ACValue
import com.renvozo.library.mtsub.bean.AgentData
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsub.core.gson.GsonUtils
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsub.core.net.MTSubscriptionOkHttpHttpClient
import com.renvozo.library.mtsub.core.net.MTSubscriptionServerException
import com.renvozo.library.mtsub.core.utils.NetworkUtils

import java.io.Closeable
import java.io.IOException
import java.lang.ref.WeakReference

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses fix apiPath at construction and provide params, signing and result delivery; the two
 * senders here share every request-building step.
 */
abstract class BaseFormUrlEncodedRequest(private val apiPath: String) {
    companion object {
        private val formMediaType = MediaType.parse("application/x-www-form-urlencoded")
    }

    /**
     * Closes each non-null argument; an IOException from one is printed and does not stop the
     * rest, so cleanup in the finally blocks never throws.
     */
    private fun closeQuietly(vararg closeables: Closeable?) {
        if (closeables.isNotEmpty()) {
            closeables.forEach {
                try {
                    it?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Any Throwable from ACValue yields "", in which case getFullUrl returns apiPath alone.
     */
    private fun resolveBaseUrl(envType: Int): String {
        try {
            return ACValue.getBaseUrl(envType)
        } catch (e: Throwable) {
            // Falls back to an empty base URL
        }
        return ""
    }

    @Throws(JSONException::class)
    protected abstract fun getParams(): Map<String, String>

    /**
     * Receives the merged map of base and business params, so the signature covers both; the
     * returned entries are put back into that same map and overwrite any keys they share.
     */
    protected abstract fun signParams(params: Map<String, String>): HashMap<String, String>

    /**
     * The returned map is mutated in place by both senders, so a map reused across calls would
     * keep earlier params and signatures.
     */
    abstract fun getBaseParams(): HashMap<String, String>

    /**
     * The default adds each pair as a form field in the map's iteration order, which for the
     * HashMap passed by the senders is unspecified.
     */
    @Throws(IOException::class)
    protected open fun applyFormBody(
        requestBuilder: Request.Builder,
        map: Map<String, String>
    ) {
        val formBodyBuilder = FormBody.Builder()
        for ((key, value) in map) {
            formBodyBuilder.add(key, value)
        }
        requestBuilder.post(formBodyBuilder.build())
    }

    /**
     * Called for both GET and POST, so GET requests also carry this header unless a subclass
     * overrides it.
     */
    protected open fun applyContentType(requestBuilder: Request.Builder) {
        requestBuilder.header("Content-Type", "application/x-www-form-urlencoded")
    }

    fun getApiPath(): String = apiPath

    /**
     * The absolute-URL check is a substring test for "http". Otherwise the environment selects an
     * ACValue index (ONLINE 0, PRE 1, BETA 2, DEV 3) and apiPath is appended directly, with no
     * separator added.
     */
    fun getFullUrl(): String {
        if (apiPath.contains("http")) {
            return apiPath
        }
        val baseUrl = when (RuntimeInfo.apiEnvironment) {
            MTSubAppOptions.ApiEnvironment.BETA -> resolveBaseUrl(2)
            MTSubAppOptions.ApiEnvironment.DEV -> resolveBaseUrl(3)
            MTSubAppOptions.ApiEnvironment.PRE -> resolveBaseUrl(1)
            MTSubAppOptions.ApiEnvironment.ONLINE -> resolveBaseUrl(0)
        }
        return "${baseUrl}$apiPath"
    }

    /**
     * Splits a header such as "12,34" into a SparseBooleanArray with keys 12 and 34 set to true,
     * and passes it to ABTestingManager along with the fixed value 3. A non-numeric item throws
     * NumberFormatException, which each caller's catch turns into its generic failure result.
     */
    private fun applyAbTestingCodes(hitAbCode: String?) {
        if (hitAbCode != null) {
            val abCodes = hitAbCode.split(",")
            val abCodeInts = SparseBooleanArray()
            for (abCode in abCodes) {
                abCodeInts.append(Integer.parseInt(abCode), true)
            }
            // 将abcode通知给A/B Testing
            ABTestingManager.setIsInABTesting(RuntimeInfo.appContext, abCodeInts, 3)
            SSLog.log("abCode", "setIsInABTesting:$hitAbCode")
        }
    }

    @WorkerThread
    fun sendAgencyRequest(callback: MTSub.AgencyRequestCallback, usePost: Boolean) {
        var response: Response? = null
        try {
            val requestBuilder = Request.Builder()
            val params = getParams()
            if (params.isEmpty()) {
                callback.onResult(AgentData("", 0, null))
                return
            }
            val baseParams = getBaseParams()
            // Order matters: business params override base ones, and signing runs on the combined
            // map.
            baseParams.putAll(params)
            baseParams.putAll(signParams(baseParams))
            if (usePost) {
                requestBuilder.apply {
                    url(getFullUrl())
                    build()
                }
                applyFormBody(requestBuilder, baseParams)
            } else {
                // If getFullUrl cannot be parsed, urlBuilder is null, the query params are skipped
                // and url() receives the string "null", which throws and lands in the catch.
                val urlBuilder = HttpUrl.parse(getFullUrl())?.newBuilder()
                baseParams.forEach {
                    urlBuilder?.addQueryParameter(it.key, it.value)
                }
                requestBuilder.apply {
                    url(urlBuilder.toString())
                    get()
                    build()
                }
            }
            applyContentType(requestBuilder)

            if (!NetworkUtils.isAvailable(RuntimeInfo.appContext)) {
                callback.onResult(AgentData("", 0, null))
                return
            }

            val httpResponse =
                MTSubscriptionOkHttpHttpClient.getClient().newCall(requestBuilder.build()).execute()
            response = httpResponse
            // Applied before the status check, so A/B membership is updated even for non-200
            // responses.
            applyAbTestingCodes(httpResponse.header("hit_ab_code"))
            val code = httpResponse.code()
            if (code != 200) {
                callback.onResult(AgentData("", code, httpResponse.headers()))
                return
            }
            val responseStr = httpResponse.body()?.string()
            if (responseStr != null) {
                callback.onResult(AgentData(GsonUtils.safeParse(responseStr, Any::class.java)!!, code, httpResponse.headers()))
            }
        } catch (e: Exception) {
            callback.onResult(AgentData("", 0, null))
        } finally {
            closeQuietly(response)
        }
    }

    @WorkerThread
    fun <T> request(
        weakCallback: WeakReference<MTSub.RequestCallback<T>>?,
        callback: MTSub.RequestCallback<T>?,
        clz: Class<T>,
        usePost: Boolean,
        useBackupUrl: Boolean
    ) {
        var response: Response? = null
        var startTime = 0L
        try {
            val requestBuilder = Request.Builder()
            val params = getParams()
            if (params.isEmpty()) {
                notifyError(
                    HashMap<String, String>(),
                    "10003",
                    "参数不合法",
                    weakCallback,
                    callback,
                    0
                )
                return
            }
            val baseParams = getBaseParams()
            baseParams.putAll(params)
            baseParams.putAll(signParams(baseParams))
            if (usePost) {
                requestBuilder.apply {
                    url(getFullUrl())
                    build()
                }
                applyFormBody(requestBuilder, baseParams)
            } else {
                val urlBuilder = HttpUrl.parse(getFullUrl())?.newBuilder()
                baseParams.forEach {
                    urlBuilder?.addQueryParameter(it.key, it.value)
                }
                requestBuilder.apply {
                    url(urlBuilder.toString())
                    get()
                    build()
                }
            }
            applyContentType(requestBuilder)

            // Checked only after the request is built, so failures during params or signing report
            // 10003 rather than 30404.
            if (!NetworkUtils.isAvailable(RuntimeInfo.appContext)) {
                notifyError(
                    HashMap<String, String>(),
                    "30404",
                    "network_not_work",
                    weakCallback,
                    callback,
                    0
                )
                return
            }
            // The interval covers only execute(), which returns once headers arrive; reading the
            // body afterwards is not timed.
            startTime = System.currentTimeMillis()
            val defaultCall = MTSubscriptionOkHttpHttpClient.getClient().newCall(requestBuilder.build())
            // defaultCall is created even when the backup client is chosen, but only availableCall
            // is executed, so a single request is sent.
            val availableCall =
                if (useBackupUrl) MTSubscriptionOkHttpHttpClient.getBackupClient().newCall(requestBuilder.build()) else defaultCall
            val httpResponse = availableCall.execute()
            response = httpResponse
            val interval = System.currentTimeMillis() - startTime
            applyAbTestingCodes(httpResponse.header("hit_ab_code"))
            val code = httpResponse.code()
            if (code != 200) {
                // Thrown into the catch below, so a non-200 status is reported as 10003 with empty
                // params and interval 0.
                throw MTSubscriptionServerException(code, httpResponse)
            }
            var responseStr = httpResponse.body()?.string()
            // Defaults, reported only when the body or its parsed data is null.
            var errorCode = "10005"
            var msg = "responseBody is null"
            responseStr?.let {
                SSLog.log(
                    "response",
                    "url:${apiPath} \n params:${baseParams.toString()} \n response:${it.toString()}"
                )
                // This local shadows the outer response; the finally block still closes the HTTP
                // response. A body that is not JSON, or lacks an int "code", throws and becomes
                // 10003.
                val response = JSONObject(it)
                val resultCode = response.getInt("code")
                if (resultCode == 0) {
                    // This branch is taken only when the response has a "data" key.
                    val data = if (response.has("data")) {
                        // With a "data" key, only that member is parsed into clz; otherwise the
                        // whole body is. For example, {"code":0,"id":5} is parsed as a whole.
                        GsonUtils.safeParse<T>(response.getString("data"), clz)
                    } else {
                        GsonUtils.safeParse<T>(it, clz)
                    }
                    // A null parse result falls through to the error below (10005).
                    data?.let { data ->
                        notifySuccess(baseParams, data, weakCallback, callback, interval, it)
                        // Returns from request() itself, skipping the error report below; the
                        // finally block still runs.
                        return
                    }
                } else {
                    // A nonzero code needs both error_code and message; if either is missing,
                    // getString throws and the catch reports 10003 instead.
                    errorCode = response.getString("error_code")
                    msg = response.getString("message")
                }
            }
            notifyError(baseParams, errorCode, msg, weakCallback, callback, interval)
        } catch (e: Exception) {
            // Reports empty params and interval 0 no matter how far the request got before
            // failing.
            notifyError(
                HashMap<String, String>(),
                "10003",
                e.toString(),
                weakCallback,
                callback,
                0
            )
        } finally {
            closeQuietly(response)
        }
    }

    /**
     * params is empty for early failures and exceptions, and is the merged, signed map otherwise;
     * both callback forms are passed exactly as the caller supplied them.
     */
    protected abstract fun <T> notifyError(
        params: HashMap<String, String>,
        errorCode: String,
        msg: String,
        weakCallback: WeakReference<MTSub.RequestCallback<T>>?,
        callback: MTSub.RequestCallback<T>?,
        interval: Long
    )

    /**
     * responseStr is the full response body, envelope included, not just the parsed data member.
     */
    protected abstract fun <T> notifySuccess(
        baseParams: HashMap<String, String>,
        data: T,
        weakCallback: WeakReference<MTSub.RequestCallback<T>>?,
        callback: MTSub.RequestCallback<T>?,
        interval: Long,
        responseStr: String
    )
}
