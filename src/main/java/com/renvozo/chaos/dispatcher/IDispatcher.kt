package com.renvozo.chaos.dispatcher

import com.danikula.videocache.DispatchFailedException
import com.danikula.videocache.file.FileCache
import com.renvozo.chaos.dispatcher.bean.FileBean
import com.renvozo.chaos.http.IHttpProvider
import com.renvozo.chaos.reporter.params.IProxyProcessor

/** Picks the URL a video is downloaded from, and hears how it went. */
interface IDispatcher {
    fun getName(): String?

    /** The original URL it dispatches. */
    fun getUrl(): String?

    @Throws(DispatchFailedException::class)
    fun dispatch(provider: IHttpProvider, processor: IProxyProcessor?, fileBean: FileBean?, fileCache: FileCache?): DispatchResult

    /** false when the read was slower than the result's lowest speed. */
    fun checkSpeed(result: DispatchResult, readBytes: Int, costMs: Long): Boolean

    /** errorType: 0 connect, 1 read, 3 forbidden. */
    fun reportError(result: DispatchResult, errorType: Int)

    fun clearCache()
}
