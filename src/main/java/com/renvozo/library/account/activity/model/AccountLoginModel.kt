/*
 * Builds, signs and sends the account server requests for each sign-in route: device password,
 * email, phone password, carrier one-tap, SMS code, SSO and external platform. It also sends the
 * login verification-code requests and a call to /account/active_app. Every method follows the
 * same order. It starts from AccountSdkHttpUtils.getCommonParams(), adds its own fields, signs the
 * map against the target URL, and then passes the Retrofit call to requestAccountApi with a method
 * tag, which returns an AccountApiResult. Only devicePasswordLogin writes anything locally; on
 * success it saves the updated user history.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import android.text.TextUtils
import com.renvozo.library.account.api.AccountApiService
import com.renvozo.library.account.api.RetrofitService
import com.renvozo.library.account.api.requestAccountApi
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountSdkLoginSsoCheckBean
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.http.AccountSdkHttpUtils
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.PlatformToken
import com.renvozo.library.account.quicklogin.BaseToken
import com.renvozo.library.account.sso.AccountSdkSignatureUtil
import com.renvozo.library.account.util.AccountSdkJsonUtil
import com.renvozo.library.account.util.AccountSdkLog
import com.renvozo.library.account.util.AccountSdkPersistentDataUtils
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.application.BaseApplication

/**
 * Keeps only the Application, which is handed to requestAccountApi. Each call builds its own
 * parameter map and obtains the service for the current host, so calls share no request state.
 */
class AccountLoginModel(val application: Application) {

    /**
     * Signs in with the device password remembered for a history account. device_login_pwd is sent
     * only when the stored password is non-empty, and captcha only when one is given. With an
     * empty stored password and no captcha, the request carries just the common parameters,
     * client_secret and the grant type.
     */
    suspend fun devicePasswordLogin(
        historyData: AccountSdkUserHistoryBean,
        captcha: String?
    ): AccountApiResult<AccountSdkLoginSuccessBean> {
        // This full URL is used only for signing; the Retrofit service below is built from the
        // bare host.
        val loginUrl = MTAccount.getCurrentApiHost() + "/oauth/access_token.json"

        val params = AccountSdkHttpUtils.getCommonParams()
        params["client_secret"] = MTAccount.getClientSecret()
        params["grant_type"] = "device_login_pwd"
        if (historyData.getDevicePassword().isNotEmpty()) {
            params["device_login_pwd"] = historyData.devicePassword
        }
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }

        // No access token is passed for signing here. logout, by contrast, signs with the
        // session's token.
        AccountSdkHttpUtils.signRequestParams(loginUrl, "", params, false)

        val apiService = RetrofitService.getService(
                MTAccount.getCurrentApiHost(),
                AccountApiService::class.java
        )
        return requestAccountApi(
                application,
                "AccountLoginModel#devicePasswordLogin"
        ) {
            // The request token is read from the token keeper inside the block, when the call
            // runs, not while the parameters are being built.
            apiService.login(
                    AccountSdkTokenKeeperUtils.getRequestToken(BaseApplication.getApplication()),
                    params
            )
        }.also { result ->
            // 登录成功且服务端下发了新的设备密码时，更新本地保存的历史账号
            if (result.isSuccess() && !result.getData()?.device_login_pwd.isNullOrEmpty()) {
                historyData.devicePassword = result.getData()?.device_login_pwd
                // The same history object the caller passed in is mutated and saved, so the
                // caller's reference also holds the new device password afterwards.
                AccountSdkPersistentDataUtils.saveUserHistory(historyData)
            }
        }
    }

    /**
     * 使用邮箱密码登录
     */
    suspend fun emailLogin(
        email: String,
        password: String,
        captcha: String?,
        isCheckPolicy: Boolean
    ): AccountApiResult<AccountSdkLoginSuccessBean> {
        val loginUrl = MTAccount.getCurrentApiHost() + "/oauth/access_token.json"

        val params = AccountSdkHttpUtils.getCommonParams()
        params["client_secret"] = MTAccount.getClientSecret()
        params["grant_type"] = "email"
        params["email"] = email
        // The password goes through encryptPassword before it enters the map, so the signed
        // parameters contain only the encrypted form.
        params["password"] = AccountSdkSignatureUtil.encryptPassword(password)
        params["is_register"] = "0"
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }
        // The policy checkbox becomes "1" or "0"; for example, isCheckPolicy = true sends
        // agreed_authorization = "1". Every login method that takes isCheckPolicy repeats this
        // mapping just before signing.
        params["agreed_authorization"] = when (isCheckPolicy) {
            true -> "1"
            false -> "0"
        }

        AccountSdkHttpUtils.signRequestParams(loginUrl, "", params, false)

        val apiService = RetrofitService.getService(
                MTAccount.getCurrentApiHost(),
                AccountApiService::class.java
        )

        return requestAccountApi(
                application,
                "AccountLoginModel#emailLogin"
        ) {
            apiService.login(
                    AccountSdkTokenKeeperUtils.getRequestToken(BaseApplication.getApplication()),
                    params
            )
        }
    }

    /**
     * Sends type "0" to /account/active_app for the given session. The session's access token is
     * used twice: in signing, and again as a separate argument to activeApp. Unlike the login
     * calls, it adds no client_secret or grant_type.
     */
    suspend fun logout(loginSuccess: AccountSdkLoginSuccessBean): AccountApiResult<Any> {
        val httpUrl = MTAccount.getCurrentApiHost() + "/account/active_app"
        val params = AccountSdkHttpUtils.getCommonParams()
        params["type"] = "0"

        // This is the only signing call in this class that passes a real access token instead of
        // an empty string.
        AccountSdkHttpUtils.signRequestParams(httpUrl, loginSuccess.getAccess_token(), params, false)

        val apiService = RetrofitService.getService(
                MTAccount.getCurrentApiHost(),
                AccountApiService::class.java
        )

        return requestAccountApi(
                application,
                "AccountLoginModel#authenticator"
        ) {
            apiService.activeApp(
                    AccountSdkTokenKeeperUtils.getRequestToken(BaseApplication.getApplication()),
                    loginSuccess.getAccess_token(),
                    params
            )
        }
    }

    /**
     * 使用手机号密码登录
     */
    suspend fun phoneLogin(
        countryCode: String,
        phone: String,
        password: String,
        captcha: String?,
        isCheckPolicy: Boolean
    ): AccountApiResult<AccountSdkLoginSuccessBean> {
        val params = AccountSdkHttpUtils.getCommonParams()
        params["client_secret"] = MTAccount.getClientSecret()
        params["grant_type"] = "phone_login_by_operators"
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }
        params["client_secret"] = MTAccount.getClientSecret()
        // Map assignment replaces the earlier value. The request therefore goes out with
        // grant_type "phone", together with the country code, the phone number and the encrypted
        // password.
        params["grant_type"] = "phone"
        params["phone_cc"] = countryCode
        params["phone"] = phone
        params["password"] = AccountSdkSignatureUtil.encryptPassword(password)
        params["agreed_authorization"] = when (isCheckPolicy) {
            true -> "1"
            false -> "0"
        }

        AccountSdkHttpUtils.signRequestParams(
                MTAccount.getCurrentApiHost() + "/oauth/access_token.json",
                "",
                params,
                false
        )

        val apiService = RetrofitService.getService(
                MTAccount.getCurrentApiHost(),
                AccountApiService::class.java
        )

        return requestAccountApi(
                application,
                "AccountLoginModel#phoneLogin"
        ) {
            apiService.login(
                    AccountSdkTokenKeeperUtils.getRequestToken(BaseApplication.getApplication()),
                    params
            )
        }
    }

    /**
     * 使用运营商一键登录
     */
    suspend fun quickLogin(
        token: BaseToken,
        captcha: String?,
        isCheckPolicy: Boolean
    ): AccountApiResult<AccountSdkLoginSuccessBean> {
        val params = AccountSdkHttpUtils.getCommonParams()
        params["client_secret"] = MTAccount.getClientSecret()
        params["grant_type"] = "phone_login_by_operators"
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }
        // The carrier token's parameters are merged after the fixed fields. Any key they share,
        // such as grant_type or captcha, takes the token's value.
        params.putAll(token.getParams())
        params["agreed_authorization"] = when (isCheckPolicy) {
            true -> "1"
            false -> "0"
        }

        AccountSdkHttpUtils.signRequestParams(
                MTAccount.getCurrentApiHost() + "/oauth/access_token.json",
                "",
                params,
                false
        )

        val apiService = RetrofitService.getService(
                MTAccount.getCurrentApiHost(),
                AccountApiService::class.java
        )
        return requestAccountApi(
                application,
                "AccountLoginModel#quickLogin"
        ) {
            apiService.login(
                    AccountSdkTokenKeeperUtils.getRequestToken(BaseApplication.getApplication()),
                    params
            )
        }
    }

    /**
     * 按手机号请求验证码
     */
    suspend fun requestLoginSmsVerify(
        type: SceneType,
        historyData: AccountSdkVerifyPhoneDataBean,
        captcha: String?
    ): AccountApiResult<Any> {
        val params = AccountSdkHttpUtils.getCommonParams()
        params["phone_cc"] = historyData.getPhoneCC()
        params["phone"] = historyData.getPhoneNum()
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }
        // Any scene other than FULL_SCREEN is reported as HALF_SCREEN; for FULL_SCREEN the
        // login_scene_type key is left out entirely.
        if (SceneType.FULL_SCREEN != type) {
            params["login_scene_type"] = SceneType.HALF_SCREEN.getType()
        }

        AccountSdkHttpUtils.signRequestParams(
                MTAccount.getCurrentApiHost() + "/common/login_verify_code.json",
                "",
                params,
                false
        )

        // The verify-code request goes to /common/login_verify_code.json, through
        // requestLoginVerifyCode rather than the login endpoint.
        val apiService = RetrofitService.getService(
                MTAccount.getCurrentApiHost(),
                AccountApiService::class.java
        )
        return requestAccountApi(
                application,
                "AccountLoginModel#requestLoginSmsVerify"
        ) {
            apiService.requestLoginVerifyCode(
                    AccountSdkTokenKeeperUtils.getRequestToken(BaseApplication.getApplication()),
                    params
            )
        }
    }

    /**
     * 按手机号请求语音验证码
     */
    suspend fun requestVoiceVerifyCode(
        type: SceneType,
        bean: AccountSdkVerifyPhoneDataBean,
        captcha: String?
    ): AccountApiResult<Any> {
        val parameters = AccountSdkHttpUtils.getCommonParams()
        parameters["phone_cc"] = bean.getPhoneCC()
        parameters["phone"] = bean.getPhoneNum()
        if (!captcha.isNullOrEmpty()) {
            parameters["captcha"] = captcha
        }
        // The voice request also sends type "login", which the SMS code request does not send.
        parameters["type"] = "login"
        if (SceneType.FULL_SCREEN != type) {
            parameters["login_scene_type"] = SceneType.HALF_SCREEN.getType()
        }

        AccountSdkHttpUtils.signRequestParams(
                MTAccount.getCurrentApiHost() + "/common/voice_verify_code.json",
                "",
                parameters,
                false
        )

        val apiService = RetrofitService.getService(
                MTAccount.getCurrentApiHost(),
                AccountApiService::class.java
        )
        return requestAccountApi(
                application,
                "AccountLoginModel#requestVoiceVerifyCode"
        ) {
            apiService.requestVoiceVerifyCode(
                    AccountSdkTokenKeeperUtils.getRequestToken(BaseApplication.getApplication()),
                    parameters
            )
        }
    }

    /**
     * 使用手机号短信验证码登录
     */
    suspend fun smsLogin(
        bean: AccountSdkVerifyPhoneDataBean,
        verifyCode: String,
        captcha: String?,
        type: SceneType,
        isCheckPolicy: Boolean
    ): AccountApiResult<AccountSdkLoginSuccessBean> {
        val params = AccountSdkHttpUtils.getCommonParams()
        params["client_secret"] = MTAccount.getClientSecret()
        // The phone_cc and phone values come from the same kind of phone bean that the code
        // requests use, so the number here matches the one the code was sent to.
        params["grant_type"] = "phone_login_by_login_verify_code"
        params["phone_cc"] = bean.getPhoneCC()
        params["phone"] = bean.getPhoneNum()
        params["verify_code"] = verifyCode
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }
        // Scene handling matches the code requests: only a non-full-screen scene adds
        // login_scene_type, always with the HALF_SCREEN value.
        if (type != SceneType.FULL_SCREEN) {
            params["login_scene_type"] = SceneType.HALF_SCREEN.getType()
        }
        params["agreed_authorization"] = when (isCheckPolicy) {
            true -> "1"
            false -> "0"
        }

        AccountSdkHttpUtils.signRequestParams(
                MTAccount.getCurrentApiHost() + "/oauth/access_token.json",
                "",
                params,
                false
        )

        val apiService = RetrofitService.getService(
                MTAccount.getCurrentApiHost(),
                AccountApiService::class.java
        )
        return requestAccountApi(
                application,
                "AccountLoginModel#smsLogin"
        ) {
            apiService.login(
                    AccountSdkTokenKeeperUtils.getRequestToken(BaseApplication.getApplication()),
                    params
            )
        }
    }

    /**
     * Signs in from SSO check data. The whole DataBean is serialized to JSON as check_access_token
     * and posted to /sso/access_token.json through ssoLogin instead of the OAuth login call. No
     * client_secret or grant_type is added.
     */
    suspend fun ssoLogin(
        data: AccountSdkLoginSsoCheckBean.DataBean,
        captcha: String?,
        isCheckPolicy: Boolean
    ): AccountApiResult<AccountSdkLoginSuccessBean> {
        val ssoUrl = MTAccount.getCurrentApiHost() + "/sso/access_token.json"

        val params = AccountSdkHttpUtils.getCommonParams()
        params["check_access_token"] = AccountSdkJsonUtil.toJson(data)
        if (!captcha.isNullOrEmpty()) {
            params["captcha"] = captcha
        }
        params["agreed_authorization"] = when (isCheckPolicy) {
            true -> "1"
            false -> "0"
        }

        AccountSdkHttpUtils.signRequestParams(ssoUrl, "", params, false)

        val apiService = RetrofitService.getService(
                MTAccount.getCurrentApiHost(),
                AccountApiService::class.java
        )
        return requestAccountApi(
                application,
                "AccountLoginModel#ssoLogin"
        ) {
            apiService.ssoLogin(
                    AccountSdkTokenKeeperUtils.getRequestToken(BaseApplication.getApplication()),
                    params
            )
        }
    }

    /**
     * Exchanges a token issued by an external platform for an account session, using grant_type
     * "external_account" and the platform's value.
     */
    suspend fun thirdPartyLogin(
        platformToken: PlatformToken,
        platform: AccountSdkPlatform,
        captcha: String?,
        isCheckPolicy: Boolean
    ): AccountApiResult<AccountSdkLoginSuccessBean> {
        val loginUrl = MTAccount.getCurrentApiHost() + "/oauth/access_token.json"

        val params = AccountSdkHttpUtils.getCommonParams()
        params["client_secret"] = MTAccount.getClientSecret()
        params["grant_type"] = "external_account"
        params["platform"] = platform.value
        params["external_token"] = platformToken.getAccessToken()
        // A missing expiry or refresh token is sent as an empty string, so both keys are always
        // present in the signed map.
        params["expires_in"] = platformToken.getExpiresIn()?:""
        params["refresh_token"] = platformToken.getRefreshToken()?:""
        if (!TextUtils.isEmpty(captcha)) {
            params["captcha"] = captcha
        }
        if (platform == AccountSdkPlatform.YY_LIVE) {
            // Only YY_LIVE adds yyuid, which is the platform uid converted with toString.
            params["yyuid"] = platformToken.getYyUid().toString()
        }

        // The key list is logged before agreed_authorization is added, so that key never appears
        // in this log line.
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            // 只输出参数名，避免密钥和令牌写入日志
            AccountSdkLog.log("AccountSdkLoginThirdUtil login : \n${params.keys}")
        }
        params["agreed_authorization"] = when (isCheckPolicy) {
            true -> "1"
            false -> "0"
        }
        // Signing comes after the last field, including agreed_authorization.
        AccountSdkHttpUtils.signRequestParams(loginUrl, "", params, false)

        val apiService = RetrofitService.getService(
                MTAccount.getCurrentApiHost(),
                AccountApiService::class.java
        )
        return requestAccountApi(
                application,
                "AccountLoginModel#thirdPartyLogin"
        ) {
            apiService.login(
                    AccountSdkTokenKeeperUtils.getRequestToken(BaseApplication.getApplication()),
                    params
            )
        }
    }

}
