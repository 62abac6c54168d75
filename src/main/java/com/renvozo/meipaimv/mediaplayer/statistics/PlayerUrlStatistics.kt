/*
 * Tallies, process-wide and under a lock, how many played URLs were loopback proxy URLs, other
 * http(s) URLs, or anything else. A null source or a null URL is ignored.
 */
package com.renvozo.meipaimv.mediaplayer.statistics

import com.renvozo.meipaimv.mediaplayer.model.PlayerUrlDataSource

/** Counts the kinds of play URLs (proxied by the cache, http, local). */
object PlayerUrlStatistics {
    private val counts = HashMap<String, Int>()

    @JvmStatic
    @Synchronized
    fun record(source: PlayerUrlDataSource?) {
        val url = source?.url ?: return
        val kind = when {
            // Checked before the general http case, which would also match these URLs.
            url.startsWith("http://127.0.0.1") -> "proxy"
            url.startsWith("http") -> "http"
            else -> "local"
        }
        counts[kind] = (counts[kind] ?: 0) + 1
    }

    @JvmStatic
    @Synchronized
    fun count(kind: String): Int = counts[kind] ?: 0
}
