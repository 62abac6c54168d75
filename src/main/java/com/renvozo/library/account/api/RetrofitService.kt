/*
 * Builds Retrofit services for a host in two ways: createService makes a new OkHttp client on
 * every call, with the token-refresh, header and signing interceptors added in that order, while
 * getService reuses one cached Retrofit per host whose client has no interceptors. Both use 3 s
 * connect, 8 s read and 4 s write timeouts.
 */
package com.renvozo.library.account.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.HashMap
import java.util.concurrent.TimeUnit

internal object RetrofitService {
    /**
     * Filled only by createRetrofit; createService never reads or writes it.
     */
    private val services: HashMap<String, Retrofit> = HashMap()
    private fun createRetrofit(
        host: String
    ): Retrofit {
        val builder = Retrofit.Builder()
        val httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder.connectTimeout(3000, TimeUnit.MILLISECONDS)
        httpClientBuilder.readTimeout(8000, TimeUnit.MILLISECONDS)
        httpClientBuilder.writeTimeout(4000, TimeUnit.MILLISECONDS)
        builder.client(httpClientBuilder.build())
        builder.addConverterFactory(GsonConverterFactory.create())
        val retrofit = builder.baseUrl(host).build()
        services[host] = retrofit
        return retrofit
    }

    /**
     * Not cached: each call builds a new client and a new RefreshTokenInterceptor, though the
     * refresh semaphore stays shared.
     */
    @Synchronized
    fun <T> createService(
        host: String, clazz: Class<T>
    ): T {
        val builder = Retrofit.Builder()
        val httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder.connectTimeout(3000, TimeUnit.MILLISECONDS)
        httpClientBuilder.readTimeout(8000, TimeUnit.MILLISECONDS)
        httpClientBuilder.writeTimeout(4000, TimeUnit.MILLISECONDS)
        httpClientBuilder.addInterceptor(RefreshTokenInterceptor())
        httpClientBuilder.addInterceptor(HeaderInterceptor())
        httpClientBuilder.addInterceptor(HttpSignInterceptor())
        builder.client(httpClientBuilder.build())
        builder.addConverterFactory(GsonConverterFactory.create())
        return builder.baseUrl(host).build().create(clazz)
    }

    /**
     * Synchronized so that two threads asking for a new host do not both build and store a
     * Retrofit.
     */
    @Synchronized
    fun <T> getService(
        host: String, clazz: Class<T>
    ): T {
        var site = services[host]
        if (null == site) {
            site = createRetrofit(host)
        }
        return site.create(clazz)
    }
}
