package com.renvozo.webview.download

/** 下载回调接口 */
interface DownloadCallback {
    /** 下载进度回调 */
    fun onProgress(responseCode: Int, current: Long, total: Long)

    /** 下载成功回调 */
    fun onComplete(responseCode: Int, current: Long, total: Long, path: String)

    /** 下载失败回调 */
    fun onError(
        errorCode: Int,
        responseCode: Int,
        current: Long,
        total: Long,
        errorMsg: String
    )
}
