package com.renvozo.library.mtsub

/**
 * Options handed to [MTSub.init]: environment, access token, privacy control, language and the
 * request options that every request sends.
 */
class MTSubAppOptions private constructor(private val builder: Builder) {

    enum class ApiEnvironment { ONLINE, PRE, BETA, DEV }

    enum class Channel { DEFAULT, GOOGLE, ALL }

    /** Values every request of the SDK sends. */
    class RequestOptions(
        var accessToken: String? = null,
        var privacyControl: Boolean = false,
        var language: String = "",
        var appId: Long = 0L
    )

    /** Timeouts of the SDK's HTTP client, in milliseconds. */
    class HttpConfig(var connectTimeout: Long = 10_000L, var readTimeout: Long = 10_000L)

    fun apiEnvironment(): ApiEnvironment = builder.apiEnvironment

    fun requestOptions(): RequestOptions = builder.requestOptions

    fun httpConfig(): HttpConfig = builder.httpConfig

    /** The redeem-code prefixes are fetched at start (when the environment allows). */
    fun prefetchRedeemPrefix(): Boolean = true

    fun appId(): Long = builder.requestOptions.appId

    class Builder {
        internal var apiEnvironment = ApiEnvironment.ONLINE
        internal val requestOptions = RequestOptions()
        internal val httpConfig = HttpConfig()

        fun setApiEnvironment(environment: ApiEnvironment): Builder = apply { apiEnvironment = environment }

        fun setUserIdAccessToken(token: String?): Builder = apply { requestOptions.accessToken = token }

        fun setPrivacyControl(enabled: Boolean): Builder = apply { requestOptions.privacyControl = enabled }

        fun setLanguage(language: String?): Builder = apply { requestOptions.language = language ?: "" }

        fun setAppId(appId: Long): Builder = apply { requestOptions.appId = appId }

        fun build(): MTSubAppOptions = MTSubAppOptions(this)
    }
}
