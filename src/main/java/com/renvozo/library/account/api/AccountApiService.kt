package com.renvozo.library.account.api

import com.google.gson.JsonObject
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountAuthBean
import com.renvozo.library.account.bean.AccountSdkCheckDevicePwdBean
import com.renvozo.library.account.bean.AccountSdkConfigBean
import com.renvozo.library.account.bean.AccountSdkFuzzyTokenBean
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

    @FormUrlEncoded
    @POST("/oauth/access_token.json")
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

    @FormUrlEncoded
    @POST("/sso/check_access_token.json")
    suspend fun requestSsoLoginData(
        @FieldMap params: Map<String, String>
    ): AccountApiResult<AccountSdkLoginSsoCheckBean.ResponseBean>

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

    @FormUrlEncoded
    @POST("/common/area_code.json")
    suspend fun getAreaCode(@FieldMap params: Map<String, String>): AccountApiResult<JsonObject>

    @FormUrlEncoded
    @POST("/account/login_user.json")
    suspend fun getLoginUser(@FieldMap params: Map<String, String>): AccountApiResult<AccountSdkLoginSuccessBean>

    @FormUrlEncoded
    @POST("/sso/package_names.json")
    suspend fun getSsoPackageNameList(@FieldMap params: Map<String, String>): AccountApiResult<AccountSdkSsoPackageBean>

    /** The sites the web cookies are written for. */
    @FormUrlEncoded
    @POST("/common/web_auth.json")
    fun requestAuth(@FieldMap params: Map<String, String>): Call<AccountApiResult<AccountAuthBean.ResponseBean>>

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
}
