/*
 * Retrofit interface for the account server: each method is a form-encoded POST whose fields come
 * from the caller's map. Suspend methods return the parsed AccountApiResult directly, while
 * requestAuth, requestWithAccessToken and getFuzzyToken return a Call the caller must execute or
 * enqueue. Tokens travel in headers (Access-Token, and for some calls Account-Access-Token or
 * Session-Token), all nullable so a caller may send none. Several methods share a path and differ
 * only in headers or return type: login, accessToken and requestAccessToken all post to
 * access_token.json, and requestSmsCode and sendSmsVerifyCode share text_verify_code.json.
 */
package com.renvozo.library.account.api

import com.google.gson.JsonObject
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountAuthBean
import com.renvozo.library.account.bean.AccountSdkCheckDevicePwdBean
import com.renvozo.library.account.bean.AccountSdkConfigBean
import com.renvozo.library.account.bean.AccountSdkFuzzyTokenBean
import com.renvozo.library.account.bean.AccountQrCodeResult
import com.renvozo.library.account.bean.AccountSdkIsRegisteredBean
import com.renvozo.library.account.bean.AccountSdkLoginMethodBean
import com.renvozo.library.account.bean.AccountSdkUserStatusBean
import com.renvozo.library.account.bean.AccountSdkSsoPackageBean
import retrofit2.Call
import com.renvozo.library.account.bean.AccountSdkLoginSsoCheckBean
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The account server's API (form posts; each answer is {meta{code,msg}, response}).
 */
interface AccountApiService {

    /** Login and register by every grant type (SMS code, password, email, carrier, platform ...). */
    @FormUrlEncoded
    @POST("/oauth/access_token.json")
    suspend fun login(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginSuccessBean>

    /** Login with another app's SSO token of the same user. */
    @FormUrlEncoded
    @POST("/sso/access_token.json")
    suspend fun ssoLogin(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginSuccessBean>

    /** Sends an SMS login code to the phone. */
    @FormUrlEncoded
    @POST("/common/login_verify_code.json")
    suspend fun requestLoginVerifyCode(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<Any>

    /** Sends the code by voice call. */
    @FormUrlEncoded
    @POST("/common/voice_verify_code.json")
    suspend fun requestVoiceVerifyCode(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<Any>

    /** Tells the server the app was logged out of (type 0). */
    @FormUrlEncoded
    @POST("/account/active_app")
    suspend fun activeApp(
        @Header("Access-Token") requestToken: String?,
        @Header("Account-Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<Any>

    /**
     * Takes no token header, so the fields alone name the SSO token to check; the answer is typed
     * straight as the check bean's ResponseBean.
     */
    @FormUrlEncoded
    @POST("/sso/check_access_token.json")
    suspend fun requestSsoLoginData(
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginSsoCheckBean.ResponseBean>

    /**
     * Gives back whether the device password is valid, plus the profile fields and VIP info kept
     * with it.
     */
    @FormUrlEncoded
    @POST("/account/check_device_login_pwd.json")
    suspend fun checkDevicePassword(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkCheckDevicePwdBean.ResponseBean>

    /** This app's client config (platform icons). */
    @FormUrlEncoded
    @POST("/common/client_config.json")
    suspend fun getAppConfig(@FieldMap params: Map<String, String>): AccountApiResult<AccountSdkConfigBean.Response>

    /**
     * The area codes come back as a raw JsonObject, and the caller parses them.
     */
    @FormUrlEncoded
    @POST("/common/area_code.json")
    suspend fun getAreaCode(@FieldMap params: Map<String, String>): AccountApiResult<JsonObject>

    /**
     * Takes no header parameter; the fields alone pick the user, and the answer has the same shape
     * as a login.
     */
    @FormUrlEncoded
    @POST("/account/login_user.json")
    suspend fun getLoginUser(@FieldMap params: Map<String, String>): AccountApiResult<AccountSdkLoginSuccessBean>

    /**
     * Returns the package names listed for SSO, with no token header.
     */
    @FormUrlEncoded
    @POST("/sso/package_names.json")
    suspend fun getSsoPackageNameList(@FieldMap params: Map<String, String>): AccountApiResult<AccountSdkSsoPackageBean>

    /** The sites the web cookies are written for. */
    @FormUrlEncoded
    @POST("/common/web_auth.json")
    fun requestAuth(@FieldMap params: Map<String, String>): Call<AccountApiResult<AccountAuthBean.ResponseBean>>

    /**
     * Sends two tokens: the client's in Access-Token and the user's in Account-Access-Token. The
     * body is typed Any, so a caller can go only by meta.
     */
    @FormUrlEncoded
    @POST("/account/check_access_token.json")
    fun requestWithAccessToken(
        @Header("Access-Token") clientToken: String?,
        @Header("Account-Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): Call<AccountApiResult<Any>>

    /** The web token of the logged-in user. */
    @FormUrlEncoded
    @POST("/oauth/web_token.json")
    fun getFuzzyToken(@FieldMap params: Map<String, String>): Call<AccountApiResult<AccountSdkFuzzyTokenBean.ResponseBean>>

    /**
     * Sends both an Access-Token and a Session-Token header with the phone fields.
     */
    @FormUrlEncoded
    @POST("/common/is_phone_registered.json")
    suspend fun isPhoneRegistered(
        @Header("Access-Token") accessToken: String?,
        @Header("Session-Token") sessionToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkIsRegisteredBean.ResponseInfo>

    /** Sends a verification code (type says what for) to the phone. */
    @FormUrlEncoded
    @POST("/common/text_verify_code.json")
    suspend fun requestSmsCode(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<Any>

    /**
     * Returns the user's status bean, posting the caller's token and fields.
     */
    @FormUrlEncoded
    @POST("/account/get_user_status")
    suspend fun getUserStatus(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkUserStatusBean.ResponseBean>

    /**
     * Returns the login methods as AccountSdkLoginMethodBean.ResponseBean.
     */
    @FormUrlEncoded
    @POST("/account/login_method_list.json")
    suspend fun getLoginMethodList(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginMethodBean.ResponseBean>

    /**
     * Returns the same response type as getLoginMethodList, though it posts to the log-off result
     * path.
     */
    @FormUrlEncoded
    @POST("/log_off/result.json")
    suspend fun getLogOffResult(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginMethodBean.ResponseBean>

    /** Register (or log in) by phone, code and password. */
    @FormUrlEncoded
    @POST("/oauth/access_token.json")
    suspend fun accessToken(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginSuccessBean>

    /** Sends a code to the email (type: register ...). */
    @FormUrlEncoded
    @POST("/common/send_email_verify_code.json")
    suspend fun sendEmailVerifyCode(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<Any>

    /** Email login or, with is_register, the start of an email registration (register_token). */
    @FormUrlEncoded
    @POST("/oauth/access_token.json")
    suspend fun requestAccessToken(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginSuccessBean>

    /**
     * The body is typed Any, so whether the password is strong can be read only from meta.
     */
    @FormUrlEncoded
    @POST("/common/is_password_strong.json")
    suspend fun isPasswordStrong(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<Any>

    /** Creates the account of a registration (register_token) with the code sent. */
    @FormUrlEncoded
    @POST("/account/create.json")
    suspend fun createAccount(
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginSuccessBean>

    /** A logged-in user answers another device's login QR code (status: scanned, confirmed ...). */
    @FormUrlEncoded
    @POST("/qr_code/scan.json")
    suspend fun scanQrCode(@FieldMap params: Map<String, String>): AccountApiResult<AccountQrCodeResult>

    /**
     * Same path as requestSmsCode, but it adds a Session-Token header ahead of Access-Token.
     */
    @FormUrlEncoded
    @POST("/common/text_verify_code.json")
    suspend fun sendSmsVerifyCode(
        @Header("Session-Token") sessionToken: String?,
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<Any>

    /**
     * Same path as requestVoiceVerifyCode, with a Session-Token header added.
     */
    @FormUrlEncoded
    @POST("/common/voice_verify_code.json")
    suspend fun sendVoiceVerifyCode(
        @Header("Session-Token") sessionToken: String?,
        @Header("Access-Token") accessToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<Any>

    /** Checks the code sent to the phone (used before an unbind). */
    @FormUrlEncoded
    @POST("/common/check_verify_code.json")
    suspend fun verifySmsCode(
        @Header("Access-Token") sessionToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<Any>

    /**
     * Binds with both the account token and the session token; a success returns login data.
     */
    @FormUrlEncoded
    @POST("/account/bind_phone.json")
    suspend fun bindPhone(
        @Header("Access-Token") accessToken: String?,
        @Header("Session-Token") sessionToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginSuccessBean>

    /**
     * Sends only a Session-Token header, creating the account and linking the phone in one call.
     */
    @FormUrlEncoded
    @POST("/account/create_and_assoc_phone.json")
    suspend fun createAccountAndAssocPhone(
        @Header("Session-Token") sessionToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginSuccessBean>

    /**
     * Like bindPhone, it sends Access-Token and Session-Token and returns login data.
     */
    @FormUrlEncoded
    @POST("/account/assoc_phone.json")
    suspend fun assocPhone(
        @Header("Access-Token") accessToken: String?,
        @Header("Session-Token") sessionToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginSuccessBean>

    /**
     * The parameter named sessionToken is sent in the Access-Token header.
     */
    @FormUrlEncoded
    @POST("/account/unbind_phone.json")
    suspend fun unbindPhone(
        @Header("Access-Token") sessionToken: String?,
        @FieldMap params: Map<String, String>
    ): AccountApiResult<Any>
}
