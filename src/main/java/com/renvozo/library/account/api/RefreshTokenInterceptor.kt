/*
 * Wraps each outgoing call with token upkeep: before sending, it refreshes the stored access token
 * when the token keeper says it can and should, then it checks the JSON body of the response for
 * expiry codes and, if one is found, refreshes again and resends. refreshToken does the refresh by
 * posting the stored refresh token through the same chain and saving the returned tokens. A
 * single-permit semaphore shared by all instances serializes the check-and-refresh steps, so
 * concurrent requests wait for one refresh rather than each starting their own.
 */
package com.renvozo.library.account.api

import androidx.annotation.CallSuper
import com.google.gson.reflect.TypeToken
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkRefreshTokenBean
import com.renvozo.library.account.http.AccountSdkHttpUtils
import com.renvozo.library.account.open.AccountLogReport
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkCheckOfflineUtil
import com.renvozo.library.account.util.AccountSdkJsonUtil
import com.renvozo.library.account.util.AccountSdkLog
import com.renvozo.library.account.util.AccountSdkRefreshUserUtil
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.secret.SigEntity
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.Semaphore
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.GzipSource

/**
 * Token刷新拦截器
 */
open class RefreshTokenInterceptor : Interceptor {

    /**
     * URL of the latest request this instance sent, written after each first send and read only in
     * the parse-failure report of isTokenExpired.
     */
    private var lastRequestUrl: String? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val clientId = MTAccount.getClientId()
        // The permit is held only around the pre-send refresh check, not around the send itself,
        // so requests still run in parallel once any pending refresh ends.
        refreshSemaphore.acquire()
        var request = chain.request()
        // 检测请求是否带有 Ignore_Access_Token 请求头，有则移除
        val ignoreTokenHeader = request.header("Ignore_Access_Token")
        // Any non-empty value counts, for example Ignore_Access_Token: 1; the header is stripped
        // so the server never sees it, but the flag later allows a retry with Skip-Access-Token:
        // ignore-Access.
        val ignoreToken = !ignoreTokenHeader.isNullOrEmpty()
        if (ignoreToken) {
            request = removeHeader(request, "Ignore_Access_Token")
        }
        // 发送请求前，若 token 需要刷新则先刷新一次
        try {
            val oauthBean =
                AccountSdkTokenKeeperUtils.getLoginConnectBean(clientId)
            // Both checks must pass; otherwise the request goes out unchanged and expiry is
            // handled only after the response.
            if (AccountSdkTokenKeeperUtils.canRefresh(oauthBean) && AccountSdkTokenKeeperUtils.shouldRefresh(
                    oauthBean
                )
            ) {
                AccountSdkLog.debug("RefreshTokenInterceptor1")
                refreshToken(chain, oauthBean)
            }
        } finally {
            // 无论发生什么情况都要释放信号量
            refreshSemaphore.release()
        }

        // isTokenExpired buffers the body instead of consuming it, so the caller can still read
        // this response when no retry happens.
        var response = chain.proceed(request)
        lastRequestUrl = request.url().toString()
        if (isTokenExpired(response)) {
            // The bean is reloaded under the permit, because another thread that held it earlier
            // may have saved new tokens in the meantime.
            refreshSemaphore.acquire()
            try {
                AccountSdkLog.debug("RefreshTokenInterceptor semaphore.acquire()")
                // 刷新 access_token，等待刷新完成后再继续处理请求
                val oauthBean =
                    AccountSdkTokenKeeperUtils.getLoginConnectBean(clientId)
                var isRefreshSuccess = false

                // With no stored access token and no Ignore_Access_Token flag, nothing is retried
                // and the expired response is returned as is.
                if (!oauthBean.access_token.isNullOrEmpty() || ignoreToken) {
                    if (AccountSdkTokenKeeperUtils.canRefresh(oauthBean) && AccountSdkTokenKeeperUtils.shouldRefresh(
                            oauthBean
                        )
                    ) {
                        AccountSdkLog.debug("RefreshTokenInterceptor2")
                        val refreshedAccessToken = refreshToken(chain, oauthBean)
                        isRefreshSuccess = !refreshedAccessToken.isNullOrEmpty()
                    }
                    if (isRefreshSuccess) {
                        // 刷新成功，重新发送请求
                        response.close()
                        // The same request object is resent, and the old response is closed first
                        // to free its connection.
                        response = chain.proceed(request)
                    } else if (ignoreToken) {
                        // 刷新失败，原始请求带了Ignore_Access_Token，则加上 Skip-Access-Token 头重新发送
                        request = setHeader(
                            request,
                            "Skip-Access-Token",
                            "ignore-Access"
                        )
                        response.close()
                        response = chain.proceed(request)
                    }
                }
            } finally {
                AccountSdkLog.debug("RefreshTokenInterceptor semaphore.release()")
                // 无论发生什么情况都要释放信号量
                refreshSemaphore.release()
            }
        }
        return response
    }

    /**
     * Returns true when a JSON response carries meta code 10109, 10110 or 10111, and false for
     * non-JSON responses, bodies that fail to parse and all other codes. For 10109 and 10111 it
     * also runs the offline check for the cached user and clears the current client's stored
     * token, but only when an access token exists; 10110 returns true with no side effects.
     */
    @Throws(IOException::class)
    open fun isTokenExpired(response: Response): Boolean {
        val contentType = response.header("Content-Type")
        // 仅处理json类型的数据
        if (contentType != null && contentType.contains("application/json")) {
            //收读内容，构建result对象查看api返回状态码
            val responseBody = response.body()
            val source = responseBody?.source() ?: return false
            // Requesting Long.MAX_VALUE bytes pulls the whole body into the source's buffer
            // without consuming it.
            source.request(Long.MAX_VALUE)
            var buffer = source.buffer()
            if ("gzip".equals(
                    response.headers().get("Content-Encoding"),
                    ignoreCase = true
                )
            ) {
                var gzippedResponseBody: GzipSource? = null
                try {
                    // A clone is decompressed into a new buffer, which leaves the original gzip
                    // bytes in place for the real reader.
                    gzippedResponseBody = GzipSource(buffer.clone())
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                } finally {
                    gzippedResponseBody?.close()
                }
            }
            // The platform default charset is used, not a charset named in Content-Type.
            val charset = Charset.defaultCharset()
            val clone = buffer.clone()
            val content = clone.readString(charset)
            var result: AccountApiResult<Any>? = null
            try {
                result = AccountSdkJsonUtil.fromJson(
                    content,
                    object : TypeToken<AccountApiResult<Any?>?>() {}.type
                )
            } catch (e: Exception) {
                AccountLogReport.report(
                    AccountLogReport.Level.E,
                    AccountLogReport.Sense.REFRESH_TOKEN,
                    AccountLogReport.Field.ERROR_INFO,
                    "isTokenExpired",
                    "content : $content, currentUrl : $lastRequestUrl"
                )
            }
            val errorCode: Int? = result?.meta?.code
            return when (errorCode) {
                10109, 10111 -> {
                    val accessToken = MTAccount.getAccessToken()
                    if (!accessToken.isNullOrEmpty()) {
                        val user = AccountSdkRefreshUserUtil.getUserBean()
                        user?.let {
                            AccountSdkCheckOfflineUtil.checkOffline("${it.id}")
                        }
                        AccountSdkTokenKeeperUtils.clearToken(MTAccount.getClientId())
                    }
                    true
                }
                10110 -> true
                else -> false
            }
        }
        return false
    }

    /**
     * 使用 refresh_token 刷新 access_token
     */
    @CallSuper
    @Throws(
        IOException::class
    )
    /**
     * Synchronized on the instance, in addition to the shared semaphore. Returns the new access
     * token only when the server reports success; every other outcome, including an unparsable
     * body, returns null.
     */
    @Synchronized
    open fun refreshToken(
        chain: Interceptor.Chain,
        oldOauthBean: AccountSdkLoginConnectBean
    ): String? {
        val domain = MTAccount.getDomain()
        var access: String? = null
        val url = domain + AccountSdkHttpUtils.REFRESH_TOKEN_PATH
        val requestBuilder: Request.Builder = Request.Builder().url(url)
        requestBuilder.addHeader("Skip_Sig", "skip")
        requestBuilder.addHeader(
            "Access-Token",
            oldOauthBean.access_token
        )
        val commonParams: HashMap<String, String> =
            AccountSdkHttpUtils.getCommonParams()
        commonParams["refresh_token"] =
            oldOauthBean.refresh_token
        commonParams["from_sdk"] = "1"
        val bodyBuilder = FormBody.Builder()
        for ((key, value) in commonParams) {
            bodyBuilder.add(key, value)
        }
        // The signature is computed over the common-parameter values, which include refresh_token
        // and from_sdk, before sig, sigVersion and sigTime are appended to the form.
        val entity: SigEntity? =
            HttpSignInterceptor.generateSig(
                requestBuilder.post(bodyBuilder.build())
                    .build(), commonParams.values.toTypedArray()
            )
        entity?.let {
            bodyBuilder.add("sig", it.sig)
            bodyBuilder.add("sigVersion", it.sigVersion)
            bodyBuilder.add("sigTime", it.sigTime)
        }
        // This second post replaces the provisional body, so the sent form holds the signed
        // fields; chain.proceed passes it through the interceptors that follow this one.
        val response = chain.proceed(
            requestBuilder
                .post(bodyBuilder.build())
                .build()
        )
        val responseBody = response.body()
        val content = responseBody?.string()
        AccountSdkLog.debug("refreshToken $content")
        var apiResult: AccountApiResult<Any>? = null
        try {
            apiResult =
                AccountSdkJsonUtil.fromJson(
                    content,
                    object : TypeToken<AccountApiResult<AccountSdkRefreshTokenBean.ResponseBean>>() {}.type
                )
        } catch (e: Exception) {
            // A parse failure is replaced by a result that holds only an empty meta, so the
            // branches below still run on a non-null value.
            apiResult = AccountApiResult<Any>(AccountApiResult.MetaBean())
        }
        if (null != apiResult) {
            if (apiResult.isSuccess()) {
                val loginSuccessBean = AccountSdkLoginSuccessBean()
                val resBean =
                    apiResult.response as AccountSdkRefreshTokenBean.ResponseBean
                loginSuccessBean.access_token = resBean.access_token
                loginSuccessBean.expires_at = resBean.expires_at
                loginSuccessBean.refresh_token = resBean.refresh_token
                loginSuccessBean.refresh_expires_at = resBean.refresh_expires_at
                loginSuccessBean.refresh_time = resBean.refresh_time
                loginSuccessBean.webview_token = resBean.webviewToken
                AccountSdkTokenKeeperUtils.saveToken(loginSuccessBean, MTAccount.getClientId())
                access = resBean.access_token
            } else {
                // Codes 10109 and 10111 clear the stored token, 10112 is only reported together
                // with the old bean and the config, and other codes change nothing.
                when (apiResult.meta.code) {
                    10109, 10111 -> AccountSdkTokenKeeperUtils.clearToken(
                        MTAccount.getClientId()
                    )

                    10112 -> AccountLogReport.report(
                        AccountLogReport.Level.E,
                        AccountLogReport.Sense.REFRESH_TOKEN,
                        AccountLogReport.Field.ERROR_INFO,
                        "refresh_token",
                        oldOauthBean.toString() + ", " + AccountLogReport.describe(
                            MTAccount.config
                        )
                    )
                }
            }
        }
        // Closed on both the success path and the failure path before returning.
        response.close()
        AccountSdkLog.debug("RefreshTokenInterceptor refreshToken ")
        return access
    }

    private fun removeHeader(request: Request, name: String): Request =
        request.newBuilder().removeHeader(name).build()

    private fun setHeader(request: Request, name: String, value: String): Request =
        request.newBuilder().header(name, value).build()

    companion object {
        private var refreshEnabled: Boolean = true
        // Single permit held in the companion, so every interceptor instance in the process shares
        // it.
        private val refreshSemaphore = Semaphore(1)
    }

}
