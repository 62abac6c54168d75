package com.renvozo.vchatbeauty.downloader

/**
 * Hears a downloader's events, on the UI thread.
 */
interface IDownLoadManagerObserver {
    fun onDownLoadWait(entity: IDownloadEntity?)

    fun onDownLoadStart(entity: IDownloadEntity?)

    fun onDownLoadProgress(entity: IDownloadEntity?, progress: Int)

    fun onDownLoadSucceed(entity: IDownloadEntity?)

    fun onDownLoadFail(entity: IDownloadEntity?, reason: FailReason?)
}
