/*
 * Sends the gid service requests through the network client that the config's network settings
 * select, and returns the result objects. The requests are extend query, callback, related-info
 * query and health check, and the file also builds the refresh URLs. Each endpoint has a
 * test-environment URL and a production URL, chosen by isTestEnvironment(). queryExtend and
 * callback share the private request helper: it posts the request body, lets the request object
 * parse the response bytes and sets the HTTP code on the result. When the helper returns null,
 * those two public calls return an empty result object instead. queryRelatedInfo maps its response
 * through JSON and Gson instead.
 */
package com.renvozo.library.analytics.gid

import android.text.TextUtils
import android.util.Log
import com.renvozo.library.analytics.base.content.TeemoConfig
import com.renvozo.library.analytics.base.logging.BaseLog
import com.renvozo.library.analytics.base.network.NetworkClient
import com.renvozo.library.analytics.base.network.NetworkFactory
import com.renvozo.library.analytics.base.utils.GsonHelper
import com.renvozo.library.analytics.base.utils.JsonUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * Gid api for request network.
 */
object GidApi {
    /**
     * Set while a health check is in flight. compareAndSet in checkHealth lets one caller through
     * at a time, and concurrent callers get false at once.
     */
    private val checking = AtomicBoolean(false)

    @JvmStatic
    fun queryExtend(teemoContext: TeemoConfig, vararg types: String): GidExtendResult {
        // copyOf gives the request its own array of the vararg types.
        val request = GidExtendRequest(teemoContext, types.copyOf())
        val url = if (teemoContext.isTestEnvironment()) {
            "http://test.gid.meitustat.com/extend/common/query"
        } else {
            "https://gondar.meitustat.com/extend/common/query"
        }

        // The helper returns GidBaseResult, so the value is cast back. A null from bad input or a
        // failed parse becomes an empty GidExtendResult.
        return (request(teemoContext, request, url) as GidExtendResult?) ?: GidExtendResult()
    }

    @JvmStatic
    fun getRefreshUrl(teemoContext: TeemoConfig?): String {
        // A null config counts as production.
        return if (teemoContext?.isTestEnvironment() == true) {
            "http://test.gid.meitustat.com/refresh_gid"
        } else {
            "https://gondar.meitustat.com/refresh_gid"
        }
    }

    /**
     * Uses the same environment choice as getRefreshUrl, for the token refresh endpoint.
     */
    fun getTokenRefreshUrl(teemoContext: TeemoConfig?): String {
        return if (teemoContext?.isTestEnvironment() == true) {
            "http://test.gid.meitustat.com/token/refresh"
        } else {
            "https://gondar.meitustat.com/token/refresh"
        }
    }

    @JvmStatic
    fun queryRelatedInfo(teemoContext: TeemoConfig): GidRelatedInfo? {
        val request = GidInfoRequest(teemoContext)
        val body = request.body
        val url = if (teemoContext.isTestEnvironment()) {
            "https://test-gid-gdi-external.meitustat.com/info/sdk/query"
        } else {
            "https://gid-gdi-external.meitustat.com/info/sdk/query"
        }
        if (TextUtils.isEmpty(url)) {
            BaseLog.debug("GidApi", "getGidRelatedInfo failed, url is null")
            return GidRelatedInfo()
        }
        val response = NetworkFactory.getNetworkClient(teemoContext.networkConfig).post(url, body)
        val responseBodyByte = response.getBody()
        val httpCode = response.getCode()
        // A null parse result falls back to an empty JSON object, so the HTTP code is still
        // recorded.
        val bodyString = request.parse(responseBodyByte)
        // The HTTP code is written into the JSON as "httpCode" before Gson maps it, so it is
        // mapped together with the body's own fields.
        val json = if (bodyString == null) {
            JsonUtil.with(JSONObject())
        } else {
            JsonUtil.wrap(bodyString)
        }.putInt("httpCode", httpCode)
        val relatedInfo = GsonHelper.fromJson(json.get().toString(), GidRelatedInfo::class.java)
        BaseLog.verbose("GidApi", "getGidRelatedInfo: ${relatedInfo?.toString() ?: ""}")
        return relatedInfo
    }

    @JvmStatic
    fun checkHealth(teemoContext: TeemoConfig?): Boolean {
        // Returns false without a request when there is no config, when running in the test
        // environment, or when another check already holds the flag.
        if (teemoContext == null || teemoContext.isTestEnvironment() || !checking.compareAndSet(false, true)) {
            return false
        }
        // go check health
        val response = NetworkFactory.getNetworkClient(teemoContext.networkConfig)
            .get("https://gondar.meitustat.com/checkhealth/index.jsp")
        // The response dump is logged only when the log level is below INFO.
        if (BaseLog.getLevel() < Log.INFO) {
            BaseLog.verbose("GidApi", "pre:$response")
        }
        // The flag is cleared once a response is back, so a later call can check again.
        checking.set(false)
        // Only a response whose getError() is 0 counts as healthy.
        return response.getError() == NetworkClient.ERROR_NONE
    }

    @JvmStatic
    fun callback(
        teemoContext: TeemoConfig,
        appId: String?,
        jsonObject: JSONObject?
    ): GidBaseResult {
        // A null or empty appId returns an empty result without any network call.
        if (appId.isNullOrEmpty()) {
            return GidBaseResult()
        }

        val request = GidCallbackRequest(teemoContext, appId, jsonObject)
        val url = if (teemoContext.isTestEnvironment()) {
            "http://test.gid.meitustat.com/extend/common/callback"
        } else {
            "https://gondar.meitustat.com/extend/common/callback"
        }

        // A null from the helper becomes an empty GidBaseResult, so callers never see null.
        return request(teemoContext, request, url) ?: GidBaseResult()
    }

    private fun request(
        teemoContext: TeemoConfig?,
        request: BaseGidRequest<out GidBaseResult>?,
        url: String?
    ): GidBaseResult? {
        // Any missing input returns null, and both public callers replace that null with an empty
        // result.
        if (teemoContext == null || request == null || url.isNullOrEmpty()) {
            return null
        }
        val body = request.body
        val response = NetworkFactory.getNetworkClient(teemoContext.networkConfig).post(url, body)
        val responseBodyByte = response.getBody()
        val httpCode = response.getCode()
        val result = request.parse(responseBodyByte)
        // The HTTP code is set only on a parsed result, so a failed parse drops it.
        result?.setHttpCode(httpCode)
        // The result is logged only at DEBUG level or lower.
        if (BaseLog.getLevel() <= Log.DEBUG) {
            BaseLog.verbose("GidApi", "result: $result")
        }
        return result
    }
}
