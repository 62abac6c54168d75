/*
 * Lazily builds and caches two OkHttp clients from the current HttpConfig, and the backup client
 * doubles both timeouts. Setting a new config drops both cached clients, so the next get rebuilds
 * them with the new values. Every method is synchronized, so a get never builds from a config that
 * is being replaced.
 */
package com.renvozo.library.mtsub.core.net

import com.renvozo.library.mtsub.MTSubAppOptions
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The SDK's HTTP clients: the default one and a backup with longer timeouts. */
object MTSubscriptionOkHttpHttpClient {
    private var config = MTSubAppOptions.HttpConfig()
    private var client: OkHttpClient? = null
    private var backupClient: OkHttpClient? = null

    @JvmStatic
    @Synchronized
    fun setHttpConfig(httpConfig: MTSubAppOptions.HttpConfig) {
        config = httpConfig
        // Without this reset, a client already built would keep the old timeouts.
        client = null
        backupClient = null
    }

    @JvmStatic
    @Synchronized
    fun getClient(): OkHttpClient = client ?: OkHttpClient.Builder()
        .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
        .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
        .build().also { client = it }

    @JvmStatic
    @Synchronized
    fun getBackupClient(): OkHttpClient = backupClient ?: OkHttpClient.Builder()
        .connectTimeout(config.connectTimeout * 2, TimeUnit.MILLISECONDS)
        .readTimeout(config.readTimeout * 2, TimeUnit.MILLISECONDS)
        .build().also { backupClient = it }
}
