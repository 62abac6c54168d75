package com.renvozo.library.account.open

import android.app.Activity
import android.app.Application
import android.content.Context
import com.renvozo.library.account.activity.AccountSdkWebViewActivity
import com.renvozo.library.account.activity.model.AccountCommonModel
import com.renvozo.library.account.bean.AccountSdkClientConfigs
import com.renvozo.library.account.util.login.AccountSdkLoginRouter
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.util.AccountUIClient
import com.renvozo.library.account.bean.AccountSdkConfigBean
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.event.AccountSdkLogoutEvent
import com.renvozo.library.account.open.livedata.AccountLiveEvent
import com.renvozo.library.account.open.livedata.InternalAccountEventLiveData
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.account.util.login.AccountSdkLoginQuickUtil
import com.renvozo.library.account.util.login.AccountSdkLoginSsoUtil
import com.renvozo.library.account.util.login.AccountSdkLoginThirdUIUtil
import com.renvozo.library.account.webauth.AccountSdkTokenBroadcastReceiver
import com.renvozo.library.application.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * The account SDK's open API: the host sets it up, starts logins, and reads the logged-in
 * user's tokens and id from here.
 */
object MTAccount {
    /** The setting that points the account API at a host (e.g. the stand-in server on this machine). */
    const val API_HOST_PROPERTY = "account.api.host"
    private const val DEFAULT_API_HOST = "https://api.account.portal.example"
    private const val SDK_VERSION = "1.0.0"

    /** 0 online, 1 pre-release, 2 beta. */
    private var apiEnvironment = 0
    private var apiHost: String? = null
    private var clientId = "1189857651"
    private var clientSecret = ""
    private var channelId = ""
    private var countryCode = ""
    private var encryptKey = ""
    private var abroad = false
    private var quickLoginEnabled = true
    private var userMessage: UserMessage? = null

    @JvmStatic
    val config = AccountSdkConfigBean()

    private val accountLiveData = InternalAccountEventLiveData()

    private var platformLoginListener: OnPlatformLoginListener? = null
    private var privacyStateListener: OnPrivacyStateListener? = null
    private var topBarMaterialDesignListener: OnTopBarMaterialDesignListener? = null

    @JvmStatic
    fun getPlatformLoginListener(): OnPlatformLoginListener? = platformLoginListener

    @JvmStatic
    fun setPlatformLoginListener(listener: OnPlatformLoginListener?) {
        platformLoginListener = listener
    }

    @JvmStatic
    fun getPrivacyStateListener(): OnPrivacyStateListener? = privacyStateListener

    @JvmStatic
    fun setPrivacyStateListener(listener: OnPrivacyStateListener?) {
        privacyStateListener = listener
    }

    @JvmStatic
    fun getTopBarMaterialDesignListener(): OnTopBarMaterialDesignListener? = topBarMaterialDesignListener

    @JvmStatic
    fun setTopBarMaterialDesignListener(listener: OnTopBarMaterialDesignListener?) {
        topBarMaterialDesignListener = listener
    }

    /**
     * Sets the SDK up in the host's Application: takes the family's account commands, looks up the
     * accounts other installed apps share (SSO), fetches the SIM's number for one-tap login
     * (pre-login from "init") and this app's client config (the platforms the login pages offer).
     */
    @JvmStatic
    fun init(application: Application) {
        AccountSdkTokenBroadcastReceiver.ensureRegistered()
        AccountSdkLoginSsoUtil.requestSsoLoginData(application)
        AccountSdkLoginQuickUtil.preGetPhone(application, 0)
        GlobalScope.launch(Dispatchers.IO) {
            AccountCommonModel(application).getAppConfig().takeIf { it.isSuccess() }?.getData()?.let {
                getClientConfigs().setPlatforms(it.platforms)
                AccountSdkLoginThirdUIUtil.setIconInfo(it.icon_info)
            }
        }
    }

    @JvmStatic
    fun setClientIdAndSecret(clientId: String, clientSecret: String) {
        this.clientId = clientId
        this.clientSecret = clientSecret
    }

    @JvmStatic
    fun getClientId(): String = clientId

    /** The client id the account web pages and tokens are kept under (this app's). */
    @JvmStatic
    fun getAccountClientId(): String = clientId

    @JvmStatic
    fun getClientSecret(): String = clientSecret

    @JvmStatic
    fun getApiEnvironment(): Int = apiEnvironment

    @JvmStatic
    fun getEnvironment(): Int = apiEnvironment

    @JvmStatic
    fun setApiEnvironment(env: Int) {
        apiEnvironment = env
    }

    /** The account API's base URL: the host set here or by the setting, else the default. */
    @JvmStatic
    fun getCurrentApiHost(): String {
        return (apiHost ?: System.getProperty(API_HOST_PROPERTY) ?: DEFAULT_API_HOST).trimEnd('/')
    }

    @JvmStatic
    fun setApiHost(host: String?) {
        apiHost = host
    }

    @JvmStatic
    fun getDomain(): String = getCurrentApiHost()

    @JvmStatic
    fun getChannelId(): String = channelId

    @JvmStatic
    fun setChannelId(channelId: String) {
        this.channelId = channelId
    }

    @JvmStatic
    fun getCountryCode(): String = countryCode

    @JvmStatic
    fun getEncryptKey(): String = encryptKey

    @JvmStatic
    fun getSdkVersion(): String = SDK_VERSION

    private var localModular: String? = null
    private var localModularAssetsPath: String? = null
    private var clientSupports: String? = null

    /** The zip of the account H5 pages the host ships, and its folder in the assets (both null: pages from the web). */
    @JvmStatic
    fun setLocalModular(modular: String?, assetsPath: String?) {
        localModular = modular
        localModularAssetsPath = assetsPath
    }

    @JvmStatic
    fun getLocalModular(): String? = localModular

    @JvmStatic
    fun getLocalModularAssetsPath(): String? = localModularAssetsPath

    /** What the host app supports, told to the account web pages. */
    @JvmStatic
    fun setClientSupports(supports: String?) {
        clientSupports = supports
    }

    @JvmStatic
    fun getClientSupports(): String? = clientSupports

    /** The accounts the web pages may offer to switch to: the ones logged in on this device (JSON array). */
    @JvmStatic
    fun getSwitchAccountList(): String? =
        com.renvozo.library.account.util.AccountSdkPersistentHistoryUserUtil.getLoginHistoryJson()

    @JvmStatic
    fun isAbroad(): Boolean = abroad

    @JvmStatic
    fun isOverseas(): Boolean = abroad

    @JvmStatic
    fun setAbroad(abroad: Boolean) {
        this.abroad = abroad
    }

    @JvmStatic
    fun isQuickLoginEnabled(): Boolean = quickLoginEnabled && !abroad

    @JvmStatic
    fun setQuickLoginEnabled(enabled: Boolean) {
        quickLoginEnabled = enabled
    }

    @JvmStatic
    fun getClientConfigs(): AccountSdkClientConfigs = AccountSdkClientConfigs.getInstance()

    /** Platforms this app does not offer: those its server config leaves out. */
    @JvmStatic
    fun getDisabledPlatforms(): MutableList<AccountSdkPlatform> = getDisabledPlatforms(getClientConfigs())

    @JvmStatic
    fun getDisabledPlatforms(configs: AccountSdkClientConfigs?): MutableList<AccountSdkPlatform> {
        return AccountSdkPlatform.values().filter {
            AccountSdkPlatform.isThirdPartAccount(it) && configs?.isPlatformEnabled(it.value) != true
        }.toMutableList()
    }

    /** Whether the config offers more ways than phone login (the login then starts on email/platforms). */
    @JvmStatic
    fun hasOtherLogins(): Boolean = false

    /** Whether a member (VIP) user logged in on this device before. */
    @JvmStatic
    fun hasVipHistoryUser(): Boolean =
        com.renvozo.library.account.util.AccountSdkPersistentDataUtils.getUserHistoryList().any { it.isVip }

    /** Whether another app's SSO entry belongs to a member (VIP) user. */
    @JvmStatic
    fun hasVipSsoUser(): Boolean =
        com.renvozo.library.account.util.login.AccountSdkLoginSsoUtil.getVipBeans(true).isNotEmpty()

    /** The client config the account H5 pages and the platform row use. */
    @JvmStatic
    fun getH5AccountConfigs(): AccountSdkClientConfigs = getClientConfigs()

    // ---- the logged-in user ----

    @JvmStatic
    fun getAccessToken(): String {
        return AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication())
    }

    @JvmStatic
    fun getAccessTokenExpireAt(): Long =
        AccountSdkTokenKeeperUtils.getLoginConnectBean(clientId).expires_at

    @JvmStatic
    fun getRefreshToken(): String? =
        AccountSdkTokenKeeperUtils.getLoginConnectBean(clientId).refresh_token

    @JvmStatic
    fun getRefreshTokenExpireAt(): Long =
        AccountSdkTokenKeeperUtils.getLoginConnectBean(clientId).refresh_expires_at

    private var showChangePhoneStyle = false

    /** Whether a phone bound elsewhere may be kept as this account's verify phone (change style). */
    @JvmStatic
    fun isShowChangePhoneStyle(): Boolean = showChangePhoneStyle

    @JvmStatic
    fun isLogin(): Boolean =
        AccountSdkTokenKeeperUtils.isLoginValid(AccountSdkTokenKeeperUtils.getLoginConnectBean(clientId))

    @JvmStatic
    fun isUserLogin(): Boolean = isLogin()

    /** The logged-in user's id as text; "" when logged out. */
    @JvmStatic
    fun getUserId(): String {
        val uid = getCurrentUid()
        return if (uid > 0) uid.toString() else ""
    }

    /** The logged-in user's id; 0 when logged out. */
    @JvmStatic
    fun getCurrentUid(): Long {
        val bean = AccountSdkTokenKeeperUtils.getLoginConnectBean(clientId)
        return if (AccountSdkTokenKeeperUtils.isLoginValid(bean)) bean.uid else 0L
    }

    /** The logged-in user as the server sent it with the login; null when logged out. */
    @JvmStatic
    fun getLoginUserBean(): AccountUserBean? {
        val bean = AccountSdkTokenKeeperUtils.getLoginConnectBean(clientId)
        return if (AccountSdkTokenKeeperUtils.isLoginValid(bean)) bean.user else null
    }

    @JvmStatic
    fun setUserMessage(message: UserMessage?) {
        userMessage = message
    }

    /**
     * The host's user message; with fromAccount, the logged-in user's name and avatar when there
     * is one.
     */
    @JvmStatic
    fun getUserMessage(fromAccount: Boolean): UserMessage? {
        if (fromAccount) {
            getLoginUserBean()?.let { user ->
                return UserMessage().apply {
                    screen_name = user.screenName
                    avatar = user.avatar
                }
            }
        }
        return userMessage
    }

    /** Logs out: the tokens are dropped, then the logout event goes out. */
    @JvmStatic
    fun logout() {
        val platform = AccountSdkTokenKeeperUtils.getLoginConnectBean(clientId).platform
        AccountSdkTokenKeeperUtils.clearToken(clientId)
        val event = AccountSdkLogoutEvent(platform)
        accountLiveData.postEvent(AccountLiveEvent(AccountLiveEvent.LOGOUT, event))
        EventBus.getDefault().post(event)
    }

    private var webLoginListener: OnWebLoginListener? = null

    @JvmStatic
    fun getWebLoginListener(): OnWebLoginListener? = webLoginListener

    /** Set: the app takes account commands from the family's other apps (see the token receiver). */
    @JvmStatic
    fun setWebLoginListener(listener: OnWebLoginListener?) {
        webLoginListener = listener
    }

    private val abTestManager = AccountAbTestManager()

    @JvmStatic
    fun abTestManager(): AccountAbTestManager = abTestManager

    private var uiClient: AccountUIClient? = null

    @JvmStatic
    fun getUIClient(): AccountUIClient? = uiClient

    @JvmStatic
    fun getAccountUIClient(): AccountUIClient? = uiClient

    @JvmStatic
    fun setUIClient(client: AccountUIClient?) {
        uiClient = client
    }

    /** The client id the account H5 pages open with. */
    @JvmStatic
    fun getWebConfig(): String = clientId

    /**
     * Logs off (deletes) the account the tokens belong to: the account H5 log-off page opens with
     * them.
     */
    @JvmStatic
    fun handleLogoff(
        activity: Activity,
        accessToken: String?,
        expiresAt: Long,
        refreshToken: String?,
        refreshExpiresAt: Long
    ) {
        val bean = AccountSdkLoginSuccessBean().apply {
            access_token = accessToken
            expires_at = expiresAt
            refresh_token = refreshToken
            refresh_expires_at = refreshExpiresAt
        }
        AccountSdkTokenKeeperUtils.saveToken(bean, clientId)
        AccountSdkWebViewActivity.start(activity, clientId, "/index.html#/client/dispatch?action=logoff", null)
    }

    /** The account H5 page that sets a password (for a phone that has none). */
    @JvmStatic
    fun startSetPassword(activity: Activity) {
        startSetPasswordWithParams(activity, "")
    }

    @JvmStatic
    fun startSetPasswordWithParams(activity: Activity, params: String) {
        AccountSdkWebViewActivity.start(activity, clientId, "/index.html#/client/dispatch?action=set_password",
            if (params.isEmpty()) null else "&$params")
    }

    /** Starts a login: the router picks the first page from the builder, history and config. */
    @JvmStatic
    fun startLogin(context: Context, builder: LoginBuilder) {
        AccountSdkLoginRouter.startLogin(context, builder)
    }

    // ---- events ----

    /** The account events (login, register, switch, logout, bind ...) as live data. */
    @JvmStatic
    fun getAccountLiveData(): InternalAccountEventLiveData = accountLiveData

    @JvmStatic
    fun getAccountEventLiveData(): InternalAccountEventLiveData = accountLiveData

    @JvmStatic
    fun getEventLiveData(): InternalAccountEventLiveData = accountLiveData
}
