package com.renvozo.chaos.dispatcher

import com.danikula.videocache.DispatchFailedException
import com.danikula.videocache.file.FileCache
import com.renvozo.chaos.dispatcher.bean.FileBean
import com.renvozo.chaos.http.IHttpProvider
import com.renvozo.chaos.reporter.params.IProxyProcessor

/**
 * Picks the URL a video is downloaded from (dispatch), and hears how the download goes (quality
 * per URL). The proxy source names a few members in another form; those are joined by defaults.
 */
interface IDispatcher {
    fun getDispatchUrl(): String?

    fun getSourceUrl(): String?

    @Throws(DispatchFailedException::class)
    fun dispatch(provider: IHttpProvider, proxyProcessor: IProxyProcessor?, bitrateBean: FileBean, fileCache: FileCache?): DispatchResult

    /** Records readLength bytes read from the result's URL (-1: it failed); false when that URL should be left. */
    fun verifyQuality(dispatchResult: DispatchResult, downloadIndex: Int, readLength: Long): Boolean

    /** The index of the result's URL among the dispatched ones (-1 none). */
    fun queryQualityIndex(dispatchResult: DispatchResult?, downloadIndex: Int): Int

    /** Drops what was dispatched in memory; the next dispatch reads the stored answer again. */
    fun invalidateCache()

    fun getName(): String? = javaClass.simpleName

    fun getUrl(): String? = getSourceUrl()

    fun clearCache() = invalidateCache()

    /** A read of readBytes in costMs: false when slower than the result's lowest speed or its URL is to be left. */
    fun checkSpeed(result: DispatchResult, readBytes: Int, costMs: Long): Boolean {
        if (costMs > 0 && result.minSpeed >= 0 && readBytes * 1000L / costMs < result.minSpeed) {
            verifyQuality(result, queryQualityIndex(result, 0), -1L)
            return false
        }
        return verifyQuality(result, queryQualityIndex(result, 0), readBytes.toLong())
    }

    /** The result's URL failed (errorType 0 connect, 1 read, 3 forbidden). */
    fun reportError(result: DispatchResult, errorType: Int) {
        verifyQuality(result, queryQualityIndex(result, 0), -1L)
    }
}
