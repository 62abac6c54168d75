package com.renvozo.library.account.api

import com.renvozo.library.account.open.MTAccount
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's client id and SDK version headers to every account request, and the logged-in
 * user's token to a request that carries none.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
            .header("X-Client-Id", MTAccount.getClientId())
            .header("X-Sdk-Version", MTAccount.getSdkVersion())
        val token = MTAccount.getAccessToken()
        if (original.header("Access-Token").isNullOrEmpty() && token.isNotEmpty()) {
            builder.header("Access-Token", token)
        }
        return chain.proceed(builder.build())
    }
}
