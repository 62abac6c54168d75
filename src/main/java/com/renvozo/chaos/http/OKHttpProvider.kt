package com.renvozo.chaos.http

import android.content.Context
import com.renvozo.chaos.utils.NetUtil
import okhttp3.OkHttpClient

/** [IHttpProvider] making OkHttp connections; available while the network is. */
class OKHttpProvider(private val context: Context, private val client: OkHttpClient = OkHttpClient()) : IHttpProvider {
    override fun createConnection(): HttpConnection = AndroidOKHttpConnection(client)

    override fun isAvailable(): Boolean = NetUtil.isNetworkAvailable(context)
}
