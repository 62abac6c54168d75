/*
 * Internal interface through which a FileRequest is handed over for download or withdrawn again.
 */
package com.renvozo.lib.videocache3.listener

import com.renvozo.lib.videocache3.download.FileRequest

internal interface OnFileDownloadTask {
    fun submitDownloadTask(fileRequest: FileRequest)

    fun removeDownloadTask(fileRequest: FileRequest)
}
