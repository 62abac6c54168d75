package com.renvozo.vchatbeauty.net.i

/**
 * Hears one file download: connected, progress in percent, an error, and its end.
 */
interface IHttpClientDownloadCallBack {
    fun onConnected()

    fun onProgress(progress: Int)

    fun onException(error: String, e: Exception)

    fun onFinish()
}
