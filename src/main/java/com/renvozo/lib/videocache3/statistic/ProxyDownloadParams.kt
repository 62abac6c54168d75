/*
 * Collects the figures of one proxied video on top of the state recorder. These are the response
 * lines of each request, error lines, downloaded bytes and time, the content length, success, the
 * state and the count of 403 refreshes. Download code reports into it while a transfer runs.
 */
package com.renvozo.lib.videocache3.statistic

/**
 * Download figures of one proxied video: requests and responses, bytes and time, errors, 403
 * refreshes.
 */
class ProxyDownloadParams(fileName: String) : ProxyStateRecorder(fileName) {
    var contentLength = 0
        private set
    var downloadedBytes = 0L
        private set
    var downloadTimeMs = 0L
        private set
    var success = false
        private set
    var state = 0
        private set
    var http403Refreshes = 0
        private set
    val responses = ArrayList<String>()
    val errors = ArrayList<String>()

    @Synchronized
    fun recordError(offset: Int, error: String) {
        // Each error line is the byte offset, a colon and the message. CDN errors get a "cdn:"
        // prefix on the message.
        errors.add("$offset:$error")
    }

    @Synchronized
    fun recordPlayError(offset: Int, error: String) = recordError(offset, error)

    @Synchronized
    fun recordQingCdnError(offset: Int, error: String) = recordError(offset, "cdn:$error")

    @Synchronized
    fun updateProgress(head: Int, chunk: Int, spent: Long) {
        // A zero or negative chunk adds no bytes, but its time is still added to the total.
        if (chunk > 0) downloadedBytes += chunk
        downloadTimeMs += spent
    }

    @Synchronized
    fun recordStart(url: String, headers: Map<String, String>?, offset: Int, cdn: String?, code: Int, cost: Long) {
        responses.add("start $url@$offset cdn=$cdn code=$code ${cost}ms")
    }

    @Synchronized
    fun recordResponse(url: String, range: String, code: Int, length: Int, cost: Long) {
        responses.add("$url $range code=$code length=$length ${cost}ms")
    }

    /**
     * The JVM name lets Java callers write recordContentLength instead of the property setter.
     */
    @JvmName("recordContentLength")
    fun setContentLength(length: Int) {
        contentLength = length
    }

    fun markSuccess() {
        success = true
    }

    @JvmName("recordState")
    fun setState(state: Int) {
        this.state = state
    }

    @Synchronized
    fun recordHttp403Refresh() {
        http403Refreshes++
    }
}
