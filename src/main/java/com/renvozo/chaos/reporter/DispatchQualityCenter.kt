package com.renvozo.chaos.reporter

import com.renvozo.chaos.dispatcher.DispatchResult
import com.renvozo.chaos.dispatcher.bean.UrlBean

/**
 * The quality of a video's dispatched CDN addresses: which one is in use (the quality index),
 * the failures of each. An address that fails twice is left for the next; when all are left, a new
 * dispatch is due.
 */
class DispatchQualityCenter(private val urls: Array<UrlBean>) {
    private val failures = IntArray(urls.size)

    @Volatile
    private var qualityIndex = 0

    fun getQualityIndex(): Int = qualityIndex

    fun setQualityIndex(index: Int) {
        qualityIndex = index.coerceIn(0, urls.size)
    }

    fun shouldRedispatch(): Boolean = urls.isNotEmpty() && qualityIndex >= urls.size

    /** The index of the address to use, or -1 when none is left. */
    fun getUrlPrefixIndex(result: DispatchResult?): Int = if (qualityIndex < urls.size) qualityIndex else -1

    /** The index of the address url starts with, else downloadIndex. */
    fun queryQualityIndex(url: String?, downloadIndex: Int): Int {
        if (url != null) {
            for (i in urls.indices) {
                val prefix = urls[i].url_prefix
                if (prefix != null && url.startsWith(prefix)) return i
            }
        }
        return downloadIndex
    }

    @Synchronized
    fun verifyQuality(url: String?, downloadIndex: Int, readLength: Long): Boolean {
        val index = queryQualityIndex(url, downloadIndex)
        if (index !in urls.indices) return true
        if (readLength >= 0) return true
        failures[index]++
        if (failures[index] >= 2 && index == qualityIndex) qualityIndex++
        return index != qualityIndex - 1 || failures[index] < 2
    }
}
