/*
 * Declares an upload hook whose defaults refuse work: supportsUpload returns false for every input
 * and upload throws a ProtocolException with code 403, so an implementation must override both to
 * accept uploads.
 */
package com.renvozo.webview.listener

import com.renvozo.webview.protocol.exception.ProtocolException

interface MTAppUploadScriptListener {

    fun supportsUpload(appKey: String, filePath: String) = false

    /**
     * 上传文件
     */
    fun upload(
        appKey: String,
        filePath: String,
        type: String,
        extension: String,
        callback: (progress: Int?, contentLength: Long?, pathIndex: Int?, fileId: String?) -> Unit
    ) {
        throw ProtocolException(403, "not support")
    }
}
