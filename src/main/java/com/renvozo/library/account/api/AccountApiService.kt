package com.renvozo.library.account.api

import com.renvozo.library.account.bean.AccountApiResult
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
}
