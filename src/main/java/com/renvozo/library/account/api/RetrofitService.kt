package com.renvozo.library.account.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.HashMap
import java.util.concurrent.TimeUnit

internal object RetrofitService {
    private val services: HashMap<String, Retrofit> = HashMap()
    private fun createRetrofit(
        host: String
    ): Retrofit {
        val builder = Retrofit.Builder()
        val httpClientBuilder = OkHttpClient.Builder()
        // Same values as createService: 3000, 8000 and 4000 ms. No RefreshTokenInterceptor,
        // HeaderInterceptor or HttpSignInterceptor is attached to these clients.
        httpClientBuilder.e(3000, TimeUnit.MILLISECONDS)
        httpClientBuilder.m(8000, TimeUnit.MILLISECONDS)
        httpClientBuilder.p(4000, TimeUnit.MILLISECONDS)
        builder.f(httpClientBuilder.c())
        builder.addConverterFactory(GsonConverterFactory.create())
        val retrofit = builder.baseUrl(host).build()
        services[host] = retrofit
        return retrofit
    }

    @Synchronized
    fun <T> createService(
        host: String, clazz: Class<T>
    ): T {
        // Nothing is cached: each call builds a new client with new interceptor instances. The
        // refresh semaphore is still shared across all of them.
        val builder = Retrofit.Builder()
        val httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder.e(3000, TimeUnit.MILLISECONDS)
        httpClientBuilder.m(8000, TimeUnit.MILLISECONDS)
        httpClientBuilder.p(4000, TimeUnit.MILLISECONDS)
        httpClientBuilder.a(RefreshTokenInterceptor())
        httpClientBuilder.a(HeaderInterceptor())
        httpClientBuilder.a(HttpSignInterceptor())
        builder.f(httpClientBuilder.c())
        builder.addConverterFactory(GsonConverterFactory.create())
        return builder.baseUrl(host).build().create(clazz)
    }

    @Synchronized
    fun <T> getService(
        host: String, clazz: Class<T>
    ): T {
        // One Retrofit per host, created on first use.
        var site = services[host]
        if (null == site) {
            site = createRetrofit(host)
        }
        return site.create(clazz)
    }
}
