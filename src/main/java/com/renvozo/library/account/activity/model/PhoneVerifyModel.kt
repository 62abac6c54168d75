/*
 * Sends the account API requests behind phone verification: checking whether a phone number is
 * registered, requesting SMS or voice codes, querying bind or login methods, querying a log-off
 * result, and registering. Every method follows the same steps. It takes the common parameters for
 * the client id and adds the phone fields from the bean plus any per-call values. It signs the
 * finished map against the full endpoint URL, then calls the matching AccountApiService method
 * inside requestApi, passing the stored access token. The only state held between calls is the
 * application, which is handed to requestApi.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import com.renvozo.library.account.api.AccountApiService
import com.renvozo.library.account.api.RetrofitService
import com.renvozo.library.account.api.requestApi
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountSdkIsRegisteredBean
import com.renvozo.library.account.bean.AccountSdkLoginMethodBean
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkUserStatusBean
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.http.AccountSdkHttpUtils
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.application.BaseApplication

/**
 * The constructor is internal, so code outside this module cannot create the model directly.
 */
class PhoneVerifyModel internal constructor(val application: Application) {

    /**
     * 验证手机是否被注册
     */
    suspend fun checkPhoneIsRegistered(
        bean: AccountSdkVerifyPhoneDataBean,
        smsCode: String
    ): AccountApiResult<AccountSdkIsRegisteredBean.ResponseInfo> {
        // This URL is used only as input to signParams, while the request itself goes through
        // apiService. The path here must therefore stay in step with the endpoint that
        // isPhoneRegistered targets.
        val phoneRegisterUrl =
            MTAccount.getCurrentApiHost() + "/common/is_phone_registered.json"
        // The returned map is filled in place below, and the same map object is what gets signed
        // and sent.
        val paramsMap = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId())
        val apiService = RetrofitService
            .getService<AccountApiService>(MTAccount.getCurrentApiHost(), AccountApiService::class.java)

        paramsMap["phone_cc"] = bean.phoneCC
        paramsMap["phone"] = bean.phoneNum
        paramsMap["verify_code"] = smsCode

        // Signing happens only after every parameter is in the map, so signParams sees the
        // complete set. A key added after this line would be sent without having been passed to
        // signParams.
        AccountSdkHttpUtils.signParams(phoneRegisterUrl, "", paramsMap, false)

        // The string tag names this call site for requestApi, and each method passes its own tag.
        return requestApi(application, "PhoneVerifyModel#checkPhoneIsRegistered") {
            // The first argument is passed as null. The token is read from BaseApplication's
            // application, not from the application field.
            apiService.isPhoneRegistered(
                null,
                AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication()),
                paramsMap
            )
        }
    }

    /**
     * 请求发送验证码
     */
    suspend fun requestSmsCode(
        captcha: String?, bean: AccountSdkVerifyPhoneDataBean
    ): AccountApiResult<Any> {
        val smsCodeUrl =
            MTAccount.getCurrentApiHost() + "/common/text_verify_code.json"

        val paramsMap = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId())

        val apiService = RetrofitService
            .getService<AccountApiService>(MTAccount.getCurrentApiHost(), AccountApiService::class.java)

        paramsMap["phone_cc"] = bean.phoneCC
        paramsMap["phone"] = bean.phoneNum
        paramsMap["type"] = bean.type
        // The captcha is added only when it is neither null nor empty. With null or "", no captcha
        // key is sent at all.
        if (!captcha.isNullOrEmpty()) {
            paramsMap["captcha"] = captcha
        }
        // This flag is set only for SMS codes. requestVoiceVerifyCode builds the same map without
        // it.
        paramsMap["ignore_already_registered"] = "1"

        AccountSdkHttpUtils.signParams(smsCodeUrl, "", paramsMap, false)

        return requestApi(application, "PhoneVerifyModel#requestSmsCode") {
            apiService.requestSmsCode(
                AccountSdkTokenKeeperUtils.getAccessToken(
                    BaseApplication.getApplication()
                ), paramsMap
            )
        }
    }

    /**
     * Requests a voice verification code. It builds the same phone, type and optional captcha
     * parameters as requestSmsCode, but posts to the voice endpoint and omits
     * ignore_already_registered.
     */
    suspend fun requestVoiceVerifyCode(captcha: String?,
                                       bean: AccountSdkVerifyPhoneDataBean): AccountApiResult<Any> {
        val smsCodeUrl =
            MTAccount.getCurrentApiHost() + "/common/voice_verify_code.json"

        val paramsMap = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId())

        val apiService = RetrofitService
                .getService<AccountApiService>(MTAccount.getCurrentApiHost(), AccountApiService::class.java)

        paramsMap["phone_cc"] = bean.phoneCC
        paramsMap["phone"] = bean.phoneNum
        paramsMap["type"] = bean.type
        if (!captcha.isNullOrEmpty()) {
            paramsMap["captcha"] = captcha
        }

        AccountSdkHttpUtils.signParams(smsCodeUrl, "", paramsMap, false)
        return requestApi(application,"PhoneVerifyModel#requestVoiceVerifyCode") {
            apiService.requestVoiceVerifyCode(AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication()), paramsMap)
        }
    }

    /**
     * 查询用户状态，用于判断绑定方式
     */
    suspend fun startQueryBindMethod(
        bean: AccountSdkVerifyPhoneDataBean, smsCode: String
    ): AccountApiResult<AccountSdkUserStatusBean.ResponseBean> {
        // The path has no .json suffix, unlike the other endpoints in this class.
        val bindPhoneUrl =
            MTAccount.getCurrentApiHost() + "/account/get_user_status"
        val paramsMap = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId())
        val apiService = RetrofitService
            .getService<AccountApiService>(MTAccount.getCurrentApiHost(), AccountApiService::class.java)

        paramsMap["phone_cc"] = bean.phoneCC
        paramsMap["phone"] = bean.phoneNum
        // The uid and screen_name keys are sent only when the bean holds a non-empty value. For
        // example, an accountId of null sends no uid, while a name of "abc" sends screen_name=abc.
        if (!bean.accountId.isNullOrEmpty()) paramsMap["uid"] = bean.accountId
        if (!bean.accountName.isNullOrEmpty()) {
            paramsMap["screen_name"] = bean.accountName
        }
        // The verify code is always added, even when smsCode is an empty string.
        paramsMap["verify_code"] = smsCode

        AccountSdkHttpUtils.signParams(bindPhoneUrl, "", paramsMap, false)
        return requestApi(application,"PhoneVerifyModel#startQueryBindMethod") {
            apiService.getUserStatus(AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication()), paramsMap)
        }
    }


    /**
     * 判断哪些方式可以登录
     *
     */
    suspend fun startQueryLoginMethod(
        bean: AccountSdkVerifyPhoneDataBean,
        smsCode: String
    ): AccountApiResult<AccountSdkLoginMethodBean.ResponseBean> {
        // This method builds the same parameters as startQueryBindMethod and differs only in the
        // URL and the service method it calls.
        val queryLoginMethodUrl =
            MTAccount.getCurrentApiHost() + "/account/login_method_list.json"

        val paramsMap = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId())

        val apiService = RetrofitService
            .getService<AccountApiService>(MTAccount.getCurrentApiHost(), AccountApiService::class.java)

        paramsMap["phone_cc"] = bean.phoneCC
        paramsMap["phone"] = bean.phoneNum
        if (!bean.accountId.isNullOrEmpty()) paramsMap["uid"] = bean.accountId
        if (!bean.accountName.isNullOrEmpty()) {
            paramsMap["screen_name"] = bean.accountName
        }
        paramsMap["verify_code"] = smsCode

        AccountSdkHttpUtils.signParams(queryLoginMethodUrl, "", paramsMap, false)
        return requestApi(application,"PhoneVerifyModel#startQueryLoginMethod") {
            apiService.getLoginMethodList(AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication()), paramsMap)
        }
    }


    /**
     * 查询注销结果
     */
    suspend fun startQueryLogoff(
        bean: AccountSdkVerifyPhoneDataBean,
        smsCode: String
    ): AccountApiResult<AccountSdkLoginMethodBean.ResponseBean> {
        // The log-off result reuses the login-method response type. The variable name is kept from
        // the login-method query, but it holds the log-off path.
        val queryLoginMethodUrl =
            MTAccount.getCurrentApiHost() + "/log_off/result.json"
        val paramsMap = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId())
        val apiService = RetrofitService
            .getService<AccountApiService>(MTAccount.getCurrentApiHost(), AccountApiService::class.java)

        paramsMap["phone_cc"] = bean.phoneCC
        paramsMap["phone"] = bean.phoneNum
        if (!bean.accountId.isNullOrEmpty()) {
            paramsMap["uid"] = bean.accountId
        }
        if (!bean.accountName.isNullOrEmpty()) {
            paramsMap["screen_name"] = bean.accountName
        }
        paramsMap["verify_code"] = smsCode

        AccountSdkHttpUtils.signParams(queryLoginMethodUrl, "", paramsMap, false)
        return requestApi(application,"PhoneVerifyModel#startQueryLogoff") {
            apiService.getLogOffResult(AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication()), paramsMap)
        }
    }

    /**
     * 开始注册
     */
    suspend fun startRegister(
        bean: AccountSdkVerifyPhoneDataBean, smsCode: String, captcha: String?
    ): AccountApiResult<AccountSdkLoginSuccessBean> {
        // Registration goes through the access-token endpoint, so a successful result comes back
        // as a login-success bean.
        val registerUrl = MTAccount.getCurrentApiHost() + "/oauth/access_token.json"
        val paramsMap = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId())

        val apiService = RetrofitService
            .getService<AccountApiService>(MTAccount.getCurrentApiHost(), AccountApiService::class.java)

        // Only this method adds the client secret and a password, and it sets grant_type to
        // "phone". The other requests in this class carry only the common client-id parameters.
        paramsMap["client_secret"] = MTAccount.getClientSecret()
        paramsMap["grant_type"] = "phone"
        paramsMap["phone_cc"] = bean.phoneCC
        paramsMap["phone"] = bean.phoneNum
        paramsMap["password"] = bean.pwd
        paramsMap["verify_code"] = smsCode

        // As in the code requests, the captcha is sent only when it is non-empty.
        if (!captcha.isNullOrEmpty()) {
            paramsMap["captcha"] = captcha
        }

        AccountSdkHttpUtils.signParams(registerUrl, "", paramsMap, false)

        return requestApi(application,"PhoneVerifyModel#startRegister") {
            apiService.accessToken(AccountSdkTokenKeeperUtils.getAccessToken(BaseApplication.getApplication()), paramsMap)
        }
    }
}
