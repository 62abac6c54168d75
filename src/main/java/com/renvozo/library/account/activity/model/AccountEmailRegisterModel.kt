/*
 * Sends the account API requests for email registration: a verify code email, an
 * email-and-password token request, a password strength check and account creation. Every method
 * follows the same steps. It builds the endpoint URL from the current API host, fills the common
 * parameters and its own fields, and signs them against that URL. It then runs the service call
 * inside executeApiRequest under a log tag for that method. The access token is read inside each
 * request block, so it is the stored value at the time the call runs.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import com.renvozo.library.account.api.AccountApiService
import com.renvozo.library.account.api.RetrofitService
import com.renvozo.library.account.api.executeApiRequest
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.http.AccountSdkHttpUtils
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.sso.AccountSdkSignatureUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.application.BaseApplication

class AccountEmailRegisterModel(
    val application: Application) {


    suspend fun requestEmailVerifyCode(
        email: String,
        captcha: String?
    ): AccountApiResult<Any> {
        // This URL is not passed to the service; it only feeds addSignatureParams below.
        val url = MTAccount.getCurrentApiHost() + "/common/send_email_verify_code.json"

        val param = AccountSdkHttpUtils.getCommonParams()
        param["email"] = email
        // Fixed to register, so the code is requested for the registration flow.
        param["type"] = "register"
        // A null or empty captcha leaves the key out entirely rather than sending an empty value.
        if (captcha != null && captcha.isNotEmpty()) {
            param["captcha"] = AccountSdkLoginUtil.encodeCaptcha(captcha)
        }

        // 为请求参数加签
        AccountSdkHttpUtils.addSignatureParams(url, "", param, false)
        val accountService = RetrofitService.getService(
            MTAccount.getCurrentApiHost(),
            AccountApiService::class.java
        )
        return executeApiRequest(
            application,
            "AccountEmailRegisterModel#requestEmailVerifyCode"
        ) {
            // Read inside the block, at request time, through BaseApplication rather than the
            // constructor's application.
            val accessToken = AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication())
            accountService.sendEmailVerifyCode(accessToken, param)
        }
    }

    suspend fun requestAccessToken(
        email: String,
        pwd: String,
        recaptcha: String?,
        captcha: String?
    ): AccountApiResult<AccountSdkLoginSuccessBean> {
        val url = MTAccount.getCurrentApiHost() + "/oauth/access_token.json"

        //拼装请求参数
        val params = AccountSdkHttpUtils.getCommonParams()
        params["client_secret"] = MTAccount.getClientSecret()
        params["grant_type"] = "email"
        params["email"] = email
        // The password is sent only in encrypted form, using the SDK encrypt key;
        // requestIsPasswordStrong encrypts it the same way.
        params["password"] = AccountSdkSignatureUtil.encrypt(pwd, MTAccount.getEncryptKey())
        params["is_register"] = "1"
        // recaptcha is sent as given, while captcha goes through encodeCaptcha; each is added only
        // when non-null and non-empty.
        if (recaptcha != null && recaptcha.isNotEmpty()) {
            params["recaptcha"] = recaptcha
        }
        if (captcha != null && captcha.isNotEmpty()) {
            params["captcha"] = AccountSdkLoginUtil.encodeCaptcha(captcha)
        }
        // Signing comes after every field is set; a parameter put into params after this call
        // would not be covered by the signature.
        AccountSdkHttpUtils.addSignatureParams(url, "", params, false)

        val accountService = RetrofitService.getService(
            MTAccount.getCurrentApiHost(),
            AccountApiService::class.java
        )
        return executeApiRequest(
            application,
            "AccountEmailRegisterModel#requestAccessToken"
        ) {
            val accessToken = AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication())
            accountService.requestAccessToken(accessToken, params)
        }
    }

    /**
     * 判断密码强度
     *
     * @param pwd 要判断的密码
     */
    suspend fun requestIsPasswordStrong(pwd: String): AccountApiResult<Any> {
        val url = MTAccount.getCurrentApiHost() + "/common/is_password_strong.json"

        val param = AccountSdkHttpUtils.getCommonParams()
        param["password"] = AccountSdkSignatureUtil.encrypt(pwd, MTAccount.getEncryptKey())

        AccountSdkHttpUtils.addSignatureParams(url, "", param, false)

        val accountService = RetrofitService.getService(
            MTAccount.getCurrentApiHost(),
            AccountApiService::class.java
        )
        return executeApiRequest(
            application,
        "AccountEmailRegisterModel#requestIsPasswordStrong"
        ) {
            val accessToken = AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication())
            accountService.isPasswordStrong(accessToken, param)
        }
    }

    //创建账号
    suspend fun createAccount(
        registerToken: String,
        verifyCode: String
    ): AccountApiResult<AccountSdkLoginSuccessBean> {
        val url = MTAccount.getCurrentApiHost() + "/account/create.json"

        val param = AccountSdkHttpUtils.getCommonParams()
        // Both values are sent unchanged; no encryption or captcha handling applies here.
        param["register_token"] = registerToken
        param["verify_code"] = verifyCode
        AccountSdkHttpUtils.addSignatureParams(url, "", param, false)

        val accountService = RetrofitService.getService(
            MTAccount.getCurrentApiHost(),
            AccountApiService::class.java
        )
        return executeApiRequest(
            application,
            "AccountEmailRegisterModel#createAccount"
        ) {
            val accessToken = AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication())
            accountService.createAccount(accessToken, param)
        }
    }
}
