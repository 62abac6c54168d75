package com.renvozo.lib.videocache3.http

import okhttp3.Response
import java.io.Closeable

/**
 * An origin response kept open so the next slice of the same video can go on reading it instead of
 * opening a new request: it serves the bytes from [position] on.
 */
class HttpResponseCache(val url: String, private val response: Response, start: Long) : Closeable {
    @Volatile
    var position: Long = start
        private set

    @Volatile
    private var closed = false

    /** The open body when it stands at [offset] of [url], else null. */
    @Synchronized
    fun take(url: String, offset: Long): Response? =
        if (!closed && this.url == url && position == offset) response else null

    @Synchronized
    fun advance(count: Long) {
        position += count
    }

    fun isClosed(): Boolean = closed

    @Synchronized
    override fun close() {
        if (!closed) {
            closed = true
            try {
                response.close()
            } catch (ignored: Exception) {
            }
        }
    }
}
