package com.renvozo.lib.videocache3.http

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/** The OkHttp client every origin download of the cache goes through (redirects are handled by the chains). */
object FileDownloadHttpClient {
    @JvmStatic
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
    }

    @JvmStatic
    fun newCall(request: Request): Call = client.newCall(request)
}
