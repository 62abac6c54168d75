/*
 * Each subclass in view supplies a path and getParams, and this class adds the shared base
 * parameters, the sig digest, and the start and reply handling. Every start method launches a
 * coroutine on subscriptionScope and returns before any answer exists.
 */
package com.renvozo.library.mtsub.core.api

import android.os.Handler
import android.os.Looper
import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsub.core.io.subscriptionScope
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsub.core.net.MTSubscriptionOkHttpHttpClient
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.security.MessageDigest

/**
 * Base of the SDK's requests: the common parameters (token, gid, language, client), a signature
 * over all of them, and the results handed back on the main thread. The requests themselves run
 * on the SDK's IO scope.
 */
abstract class SubRequest(apiPath: String) : BaseFormUrlEncodedRequest(apiPath) {

    companion object {
        /**
         * Created on first use and bound to the main looper, so replies land on the main thread
         * whatever thread ran the request.
         */
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        fun setHttpConfig(httpConfig: MTSubAppOptions.HttpConfig) {
            MTSubscriptionOkHttpHttpClient.setHttpConfig(httpConfig)
        }

        /** The options are kept once, by RuntimeInfo. */
        @JvmStatic
        fun setRequestOptions(options: MTSubAppOptions.RequestOptions) = RuntimeInfo.setRequestOptions(options)

        @JvmStatic
        fun getRequestOptions(): MTSubAppOptions.RequestOptions = RuntimeInfo.getRequestOptions()
    }

    /** app_id, with item_id and item_code when given (the meidou/meiye consume and recharge lists). */
    protected fun itemParams(appId: String, itemId: Int?, itemCode: String?): HashMap<String, String> {
        val map = hashMapOf("app_id" to appId)
        itemId?.let { map["item_id"] = it.toString() }
        itemCode?.let { map["item_code"] = it }
        return map
    }

    override fun getBaseParams(): HashMap<String, String> {
        val requestOptions = getRequestOptions()
        val params = HashMap<String, String>()
        params["client_os"] = "android"
        // expectedLanguage wins when it is non-empty; for example, an empty expectedLanguage with
        // options language "en" gives "en".
        params["client_language"] = RuntimeInfo.expectedLanguage.ifEmpty { requestOptions.language }
        params["gid"] = RuntimeInfo.gid
        // A null or empty token leaves access_token out instead of sending an empty value.
        requestOptions.accessToken?.takeIf { it.isNotEmpty() }?.let { params["access_token"] = it }
        // The timestamp is in milliseconds at the moment of building, so two otherwise equal
        // requests still differ in this value.
        params["timestamp"] = System.currentTimeMillis().toString()
        return params
    }

    /** sig: SHA-256 over the parameters sorted by name, "k=v" joined by '&'. */
    override fun signParams(params: Map<String, String>): HashMap<String, String> {
        // Any incoming sig is dropped first, and keys sort in String order, so uppercase sorts
        // before lowercase; for example, {b=2, a=1, sig=x} gives "a=1&b=2". Values are joined as
        // they are, without URL encoding.
        val text = params.filterKeys { it != "sig" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, with a negative byte such as -1 giving "ff",
        // so sig is always 64 characters.
        return hashMapOf("sig" to digest.joinToString("") { "%02x".format(it) })
    }

    fun <T> requestGet(callback: MTSub.RequestCallback<T>?, clz: Class<T>) {
        // Differs from requestPost only in the fourth argument, which is false here, and it never
        // asks for the backup URL.
        subscriptionScope().launch { request(null, callback, clz, false, false) }
    }

    @JvmOverloads
    fun <T> requestPost(callback: MTSub.RequestCallback<T>?, clz: Class<T>, useBackupUrl: Boolean = false) {
        subscriptionScope().launch { request(null, callback, clz, true, useBackupUrl) }
    }

    /** Posts the request (the form the windows call). */
    fun <T> execute(callback: MTSub.RequestCallback<T>?, clz: Class<T>) = requestPost(callback, clz)

    fun agencyGet(callback: MTSub.AgencyRequestCallback) {
        subscriptionScope().launch { sendAgencyRequest(callback, false) }
    }

    fun agencyPost(callback: MTSub.AgencyRequestCallback) {
        subscriptionScope().launch { sendAgencyRequest(callback, true) }
    }

    override fun <T> notifyError(
        params: HashMap<String, String>,
        errorCode: String,
        msg: String,
        weakCallback: WeakReference<MTSub.RequestCallback<T>>?,
        callback: MTSub.RequestCallback<T>?,
        interval: Long
    ) {
        SSLog.d("SubRequest", "${getApiPath()} failed $errorCode $msg (${interval}ms)")
        // The direct callback is preferred, otherwise the weak reference's referent is used; if
        // both are missing or the reference was cleared, the error is only logged.
        val target = callback ?: weakCallback?.get() ?: return
        mainHandler.post { target.onFailure(ErrorData(errorCode, msg)) }
    }

    override fun <T> notifySuccess(
        baseParams: HashMap<String, String>,
        data: T,
        weakCallback: WeakReference<MTSub.RequestCallback<T>>?,
        callback: MTSub.RequestCallback<T>?,
        interval: Long,
        responseStr: String
    ) {
        // Chooses the target the same way notifyError does; with no live callback, the result is
        // dropped without a log line.
        val target = callback ?: weakCallback?.get() ?: return
        mainHandler.post { target.onSuccess(data) }
    }
}
