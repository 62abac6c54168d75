package com.renvozo.chaos.http

/** Makes the proxy cache's connections. */
interface IHttpProvider {
    fun createConnection(): HttpConnection

    /** Whether requests can be made (network up). */
    fun isAvailable(): Boolean

    fun isNetworkAvailable(): Boolean = isAvailable()
}
