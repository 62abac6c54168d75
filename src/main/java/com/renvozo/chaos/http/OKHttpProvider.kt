/*
 * Hands out a new AndroidOKHttpConnection for each request, all sharing one OkHttpClient (the
 * given one or the library default). Availability is the device's connectivity as NetUtil reports
 * it.
 */
package com.renvozo.chaos.http

import android.content.Context
import com.renvozo.chaos.utils.NetUtil
import okhttp3.OkHttpClient

/** [IHttpProvider] making OkHttp connections; available while the network is. */
class OKHttpProvider @JvmOverloads constructor(private val context: Context, client: OkHttpClient? = null) : IHttpProvider {
    private val client: OkHttpClient = client ?: com.danikula.videocache.lib3.Lib3HttpClient.getOkHttpClient()

    override fun createConnection(): HttpConnection = AndroidOKHttpConnection(client)

    override fun isAvailable(): Boolean = NetUtil.isNetworkAvailable(context)
}
