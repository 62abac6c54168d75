package com.renvozo.library.account.api

import com.renvozo.library.account.open.MTAccount
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's client id and SDK version headers to every account request.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("X-Client-Id", MTAccount.getClientId())
            .header("X-Sdk-Version", MTAccount.getSdkVersion())
            .build()
        return chain.proceed(request)
    }
}
