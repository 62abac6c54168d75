/*
 * Builds one video's proxy record as text lines (requests, errors) and running sums (bytes read
 * and read time, cache hit and miss bytes), next to dispatch facts set from outside. The methods
 * that change the lists, the map and the sums are synchronized on the instance. markSuccess and
 * the dispatch setters are not.
 */
package com.renvozo.chaos.reporter.params

/** The download record of one proxied video, reported with its playback. */
class ProxyDownloadParams(val sourceUrl: String) : IProxyProcessor {
    /**
     * Each connect or request record adds one line, and this class never removes any.
     */
    val requests = ArrayList<String>()
    val errors = ArrayList<String>()
    var success = false
        private set
    var readBytes = 0L
        private set
    var readCostMs = 0L
        private set
    var cacheHitBytes = 0L
        private set
    var cacheMissBytes = 0L
        private set
    var contentLength = 0
    var cachedContentLength = 0
    var downloadedFileSize = 0L
    var dispatchFrom = 0
    var dispatchUrlExistsBefore = 0
    var redirectDuration = 0L
    var dispatcherName: String? = null
    var headerUrl: String? = null
    var renewDispatcherInfo: String? = null
    /**
     * Holds one range per host. A null host is keyed as an empty string, and a later range for the
     * same host replaces the earlier one.
     */
    val contentRanges = LinkedHashMap<String, String>()
    /**
     * Java code reads this property as redispatchReasonText().
     */
    @get:JvmName("redispatchReasonText")
    var redispatchReason: String? = null
        private set

    fun setRedispatchReason(reason: String?) {
        redispatchReason = reason
    }
    var redispatchCount = 0
        private set
    var dispatchState = 0
        private set
    var dispatchCostMs = 0
        private set
    var bitrateNotFound: String? = null
        private set
    var optimalFile: String? = null
        private set

    /**
     * Counts every new dispatch request. Nothing here resets the count.
     */
    override fun onRedispatch() {
        redispatchCount++
    }

    override fun setDispatchInfo(state: Int, cost: Int) {
        dispatchState = state
        dispatchCostMs = cost
    }

    override fun setBitrateNotFound(bitrate: String) {
        bitrateNotFound = bitrate
    }

    /**
     * Stored as "codec:bitrate". A null codec shows as the text null, for example "null:800".
     */
    override fun setOptimalFile(codec: String?, bitrate: String) {
        optimalFile = "$codec:$bitrate"
    }

    @Synchronized
    override fun onConnected(url: String?, host: String?, remoteIp: String?, offset: Int, cdn: String?, code: Int, costMs: Long) {
        requests.add("connect $url@$offset host=$host cdn=$cdn code=$code ${costMs}ms")
    }

    @Synchronized
    override fun onRead(offset: Int, readBytes: Int, costMs: Long) {
        // Sums every read. offset is not used, so bytes read twice are counted twice.
        this.readBytes += readBytes
        readCostMs += costMs
    }

    @Synchronized
    override fun onError(offset: Int, e: Throwable) {
        // Error lines look like "offset:exception text", for example "1024:java.io.IOException:
        // reset".
        errors.add("$offset:$e")
    }

    @Synchronized
    override fun recordException(e: Throwable) {
        errors.add(e.toString())
    }

    @Synchronized
    override fun addErrorMessage(offset: Int, message: String) {
        errors.add("$offset:$message")
    }

    /**
     * Only ever set to true here. Nothing in this class clears it.
     */
    override fun markSuccess() {
        success = true
    }

    @Synchronized
    fun addRequestRecord(url: String?, range: String, code: Int, dataSize: Int) {
        requests.add("$url $range code=$code size=$dataSize")
    }

    @Synchronized
    fun setContentRange(host: String?, range: String) {
        contentRanges[host ?: ""] = range
    }

    @Synchronized
    fun onContentTypeError(url: String, contentType: String?) {
        errors.add("content type $contentType for $url")
    }

    @Synchronized
    fun onCacheHit(url: String, length: Long) {
        cacheHitBytes += length
    }

    @Synchronized
    fun onCacheMiss(url: String, length: Long) {
        cacheMissBytes += length
    }
}
