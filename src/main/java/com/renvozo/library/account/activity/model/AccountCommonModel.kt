/*
 * Wraps calls to the account server. Most methods take the common request params, add their own
 * fields, create an AccountApiService for a host and run the call through
 * application.requestAccountApi under a tag string. requestAuth, requestWithAccessToken and
 * getFuzzyToken instead return an unexecuted Retrofit Call for the caller to run.
 * checkDevicePassword also writes the server's answer back into the given login history and saves
 * it. getSsoTokenList reads SSO files of other apps and builds a client-id-to-token map, the same
 * shape requestSsoLoginData sends.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import android.text.TextUtils
import com.google.gson.JsonObject
import com.renvozo.library.account.api.AccountApiService
import com.renvozo.library.account.api.RetrofitService
import com.renvozo.library.account.api.requestAccountApi
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountAuthBean
import com.renvozo.library.account.bean.AccountSdkCheckDevicePwdBean
import com.renvozo.library.account.bean.AccountSdkConfigBean
import com.renvozo.library.account.bean.AccountSdkFuzzyTokenBean
import com.renvozo.library.account.bean.AccountSdkLoginSsoCheckBean
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean
import com.renvozo.library.account.db.AccountSdkConfig
import com.renvozo.library.account.http.AccountSdkHttpUtils
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.sso.AccountSSOFileUtil
import com.renvozo.library.account.util.AccountSdkJsonUtil
import com.renvozo.library.account.util.AccountSdkLog
import com.renvozo.library.account.util.AccountSdkPersistentDataUtils
import com.renvozo.library.account.util.AccountSdkSecretUtil
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.account.webauth.AccountSdkAccessTokenManager
import com.renvozo.library.application.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call

/**
 * 账户SDK请求
 */
class AccountCommonModel(private val application: Application) {

    /**
     * 获取应用程序上下文类
     */
    fun getApplication(): Application {
        return application
    }

    /**
     * 根据设备密码校验结果更新登录历史（vip、设备密码等）并保存
     */

    private fun updateHistoryFromCheck(
        userHistory: AccountSdkUserHistoryBean,
        result: AccountApiResult<AccountSdkCheckDevicePwdBean.ResponseBean>
    ) {
        // With no data in the result, the method returns at once, so neither the config flag nor
        // the saved history changes.
        val data = result.getData() ?: return
        // An invalid password only clears the global valid flag, and the history is still saved
        // unchanged below.
        if (!data.isValid) {
            AccountSdkConfig.setDevicePasswordValid(false)
        } else {
            AccountSdkConfig.setDevicePasswordValid(true)
            userHistory.setVip(data.vip)
            userHistory.setRefreshVip(true)
            userHistory.loginHistory = data.loginHistory
            // An empty deviceLoginPwd keeps the stored password and leaves its refresh flag as it
            // was.
            if (!TextUtils.isEmpty(data.deviceLoginPwd)) {
                userHistory.devicePassword = data.deviceLoginPwd
                userHistory.setRefreshDevicePassword(true)
            }
            userHistory.screen_name = data.screenName
            userHistory.avatar = data.avatar
        }
        // The history is saved on both the valid and the invalid branch.
        AccountSdkPersistentDataUtils.saveUserHistory(userHistory)
    }

    /**
     * Sends the history's stored device password. Only a successful result updates the history and
     * AccountSdkConfig before the result is returned. A failed result comes back with nothing
     * changed.
     */
    suspend fun checkDevicePassword(userHistory: AccountSdkUserHistoryBean): AccountApiResult<AccountSdkCheckDevicePwdBean.ResponseBean> {
        val params =
            AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId())
        params["device_login_pwd"] = userHistory.devicePassword
        val apiService = RetrofitService.createService(
            MTAccount.getCurrentApiHost(), AccountApiService::class.java
        )
        return application.requestAccountApi("AccountCommonModel#checkDevicePassword") {
            // The client token is read inside the request block, so it is taken when the call runs
            // rather than when params are built.
            val accessToken = AccountSdkTokenKeeperUtils.getClientToken(BaseApplication.getApplication())
            val result = apiService.checkDevicePassword(accessToken, params)
            if (result.isSuccess()) {
                // The history update and save run on the IO dispatcher, and the result is returned
                // only after they finish.
                withContext(Dispatchers.IO) {
                    updateHistoryFromCheck(userHistory, result)
                }
            }
            return@requestAccountApi result
        }
    }

    suspend fun getAppConfig(): AccountApiResult<AccountSdkConfigBean.Response> {
        val params = AccountSdkHttpUtils.getCommonParams()
        // mobile_maker is sent whenever HUAWEI is not among the disabled platforms.
        if (!MTAccount.getDisabledPlatforms().contains(AccountSdkPlatform.HUAWEI)) {
            params["mobile_maker"] = AccountSdkPlatform.HUAWEI.value
        }
        val countryCode = MTAccount.getCountryCode()
        // country_code is added only for a non-null, non-empty code.
        if (countryCode.isNullOrEmpty().not()) {
            params["country_code"] = countryCode.toString()
        }
        val accountAPIService = RetrofitService.createService(
            MTAccount.getCurrentApiHost(), AccountApiService::class.java
        )
        return application.requestAccountApi("AccountCommonModel#requestCheckOffline") {
            accountAPIService.getAppConfig(params)
        }
    }

    /**
     * 获取自动匹配的手机区号
     */
    suspend fun getAreaCode(): AccountApiResult<JsonObject> {
        val params = AccountSdkHttpUtils.getCommonParams()
        val accountAPIService = RetrofitService.createService(
            MTAccount.getCurrentApiHost(), AccountApiService::class.java
        )
        return application.requestAccountApi("AccountCommonModel#getAreaCode") {
            accountAPIService.getAreaCode(params)
        }
    }

    suspend fun getLoginUser(): AccountApiResult<AccountSdkLoginSuccessBean> {
        val params = AccountSdkHttpUtils.getCommonParams()
        val apiService = RetrofitService.createService(
            MTAccount.getCurrentApiHost(), AccountApiService::class.java
        )
        return application.requestAccountApi("AccountCommonModel#getLoginUser") {
            apiService.getLoginUser(params)
        }
    }

    /**
     * 获取sso授权列表
     */
    suspend fun getSsoTokenList(): HashMap<String, String>? {
        val params = AccountSdkHttpUtils.getCommonParams()
        val apiService = RetrofitService.createService(
            MTAccount.getCurrentApiHost(), AccountApiService::class.java
        )
        val result = getApplication().requestAccountApi("AccountCommonModel#getSsoTokenList") {
            apiService.getSsoPackageNameList(params)
        }
        // A failed call, a missing list and an empty list all give null, so callers cannot tell
        // them apart. A list where every entry is skipped gives an empty map instead.
        if (result.isSuccess().not()) {
            return null
        }
        val list = result.getData()?.getPackageNames()
            ?: return null
        if (list.isEmpty()) {
            return null
        }
        val accessTokenMap = HashMap<String, String>()
        for (packageName in list) {
            // This app's own package is never read.
            if (packageName == getApplication().packageName) {
                continue
            }
            // Packages without a readable SSO file are skipped silently.
            val ssoJson = AccountSSOFileUtil.readSsoBean(packageName) ?: continue
            AccountSdkLog.debug("getAccessTokenList => clientId:${ssoJson.client_id}")
            // Both values pass through AccountSdkSecretUtil.decodeWhenEnc before they are checked
            // and stored.
            val clientId = AccountSdkSecretUtil.decodeWhenEnc(ssoJson.client_id, false)
            val accessToken = AccountSdkSecretUtil.decodeWhenEnc(ssoJson.access_token, false)
            // Entries with an empty client id, or with this app's own client id, are dropped. If
            // two packages share a client id, the later one overwrites the earlier token.
            if (clientId.isNullOrEmpty() || clientId == MTAccount.getClientId()) {
                continue
            }
            accessTokenMap[clientId] = accessToken
        }
        return accessTokenMap
    }

    /**
     * Returns the Call without executing it. The host comes from
     * AccountSdkAccessTokenManager.getEnvApiHost(), not MTAccount's current API host.
     */
    fun requestAuth(): Call<AccountApiResult<AccountAuthBean.ResponseBean>> {
        val params = AccountSdkHttpUtils.getCommonParams()
        val accountAPIService = RetrofitService.createService(
            AccountSdkAccessTokenManager.getEnvApiHost(),
            AccountApiService::class.java
        )
        return accountAPIService.requestAuth(params)
    }

    /**
     * 携带 access_token 请求账号服务器
     */
    fun requestWithAccessToken(accessToken: String): Call<AccountApiResult<Any>> {
        // These params carry this app's client id. The request passes the client token together
        // with the caller's access token.
        val params = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId())
        val apiService = RetrofitService.createService(
            MTAccount.getCurrentApiHost(),
            AccountApiService::class.java
        )
        // The token is read when this method is called, not when the returned Call is executed.
        val clientToken = AccountSdkTokenKeeperUtils.getClientToken(BaseApplication.getApplication())
        return apiService.requestWithAccessToken(clientToken, accessToken, params)
    }

    /**
     * Like requestAuth, this uses the environment host and leaves execution to the caller.
     */
    fun getFuzzyToken(): Call<AccountApiResult<AccountSdkFuzzyTokenBean.ResponseBean>> {
        val params = AccountSdkHttpUtils.getCommonParams()
        val apiService = RetrofitService.createService(
            AccountSdkAccessTokenManager.getEnvApiHost(),
            AccountApiService::class.java
        )
        return apiService.getFuzzyToken(params)
    }

    /**
     * Flattens the list into a client_id-to-access_token map. For a duplicate client_id, the last
     * entry wins, so max_num counts unique ids rather than list items.
     */
    suspend fun requestSsoLogin(accessTokenList: ArrayList<AccountSdkLoginSsoCheckBean.DataBean>): AccountApiResult<AccountSdkLoginSsoCheckBean.ResponseBean> {
        val  accessTokenMap = HashMap<String, String>()
        for (`object` in accessTokenList) {
            accessTokenMap[`object`.client_id] = `object`.access_token
        }
        return requestSsoLoginData(accessTokenMap)
    }

    suspend fun requestSsoLoginData(accessTokenMap: Map<String, String>): AccountApiResult<AccountSdkLoginSsoCheckBean.ResponseBean> {
        return application.requestAccountApi("AccountCommonModel#requestSsoLoginData") {
        // The map is serialized to JSON inside the request block, so the work happens when
        // requestAccountApi runs the block. max_num is the entry count: a map of three tokens
        // sends "3".
        val listStr= AccountSdkJsonUtil.toJson(accessTokenMap)
        val params = AccountSdkHttpUtils.getCommonParams()
        params.put("access_token_list", listStr)
        params.put("max_num", accessTokenMap.size.toString() + "")
        val apiService = RetrofitService.createService(
            MTAccount.getCurrentApiHost(),
            AccountApiService::class.java
        )
        apiService.requestSsoLoginData(params)
    }

    }
}
