package com.renvozo.chaos.reporter.params

/** Hears what the proxy does for one video (connections, reads, errors). */
interface IProxyProcessor {
    fun onConnected(url: String?, host: String?, remoteIp: String?, offset: Int, cdn: String?, code: Int, costMs: Long)
    fun onRead(offset: Int, readBytes: Int, costMs: Long)
    fun onError(offset: Int, e: Throwable)
    fun recordException(e: Throwable)
    fun addErrorMessage(offset: Int, message: String)
    fun markSuccess()

    /** A new dispatch was asked for. */
    fun onRedispatch() {}

    /** How the dispatch went: 1 from the server, 2 failed, 3 from the stored answer; cost ms. */
    fun setDispatchInfo(state: Int, cost: Int) {}

    fun setBitrateNotFound(bitrate: String) {}

    fun setOptimalFile(codec: String?, bitrate: String) {}
}
