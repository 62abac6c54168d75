package com.renvozo.library.mtsub.core.config

import android.content.Context
import com.renvozo.library.mtsub.MTSubAppOptions
import com.renvozo.library.mtsub.bean.GetRedeemPrefixData

/**
 * What the SDK knows while it runs: the application context, channel, environment, the request
 * options (token, language, privacy control), gid and the cached redeem-code prefixes.
 */
object RuntimeInfo {

    private var context: Context? = null
    private var googlePlay = false
    private var environment = MTSubAppOptions.ApiEnvironment.ONLINE
    private var requestOptions = MTSubAppOptions.RequestOptions()
    private var redeemPrefixData: GetRedeemPrefixData? = null
    private var googleToken = ""
    private var mainAppId = ""

    /** "wechat" or "alipay" once the pay SDK reports the channel the user took; "" before. */
    @JvmStatic
    var payMethod: String = ""

    @JvmStatic
    var gid: String = ""

    @JvmStatic
    var iabProductId: String = ""

    @JvmStatic
    var expectedLanguage: String = ""

    val appContext: Context?
        get() = context

    @get:JvmName("apiEnvironmentValue")
    val apiEnvironment: MTSubAppOptions.ApiEnvironment
        get() = environment

    @JvmStatic
    fun setContext(context: Context?) {
        this.context = context
    }

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun setGooglePlay(googlePlay: Boolean) {
        this.googlePlay = googlePlay
    }

    @JvmStatic
    fun isGooglePlayChannel(): Boolean = googlePlay

    @JvmStatic
    fun isGoogleChannel(): Boolean = googlePlay

    /** Overseas means the Google Play channel: the only one that sells outside the home market. */
    @JvmStatic
    fun isOversea(): Boolean = googlePlay

    @JvmStatic
    fun isVerticalLayout(): Boolean {
        val ctx = context ?: return true
        return ctx.resources.configuration.orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE
    }

    @JvmStatic
    fun setApiEnvironment(environment: MTSubAppOptions.ApiEnvironment) {
        this.environment = environment
    }

    @JvmStatic
    fun getApiEnvironment(): MTSubAppOptions.ApiEnvironment = environment

    @JvmStatic
    fun setRequestOptions(options: MTSubAppOptions.RequestOptions) {
        this.requestOptions = options
        if (options.appId != 0L) mainAppId = options.appId.toString()
    }

    @JvmStatic
    fun getRequestOptions(): MTSubAppOptions.RequestOptions = requestOptions

    @JvmStatic
    fun setRedeemPrefixData(data: GetRedeemPrefixData?) {
        this.redeemPrefixData = data
    }

    @JvmStatic
    fun getRedeemPrefixData(): GetRedeemPrefixData? = redeemPrefixData

    @JvmStatic
    fun setGoogleToken(token: String?) {
        googleToken = token ?: ""
    }

    @JvmStatic
    fun getGoogleToken(): String = googleToken

    @JvmStatic
    fun setMainAppId(appId: String) {
        mainAppId = appId
    }

    @JvmStatic
    fun getMainAppId(): String = mainAppId
}
