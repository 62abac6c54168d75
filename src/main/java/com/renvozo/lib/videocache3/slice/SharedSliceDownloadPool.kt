/*
 * Fetches the missing part of one cache slice over HTTP and writes it into the slice cache pool.
 * submit takes the per-slice lock for the request's start and then runs the download on a worker
 * thread. The finally block there always releases the lock and drops the task from the dispatch.
 * download first skips the bytes already cached, then sends a range request. It streams the body
 * in 16 KB pieces into the pool and stops early if the dispatch shuts down or the request is
 * cancelled. It reports an error to the read task once and returns; it never retries itself after
 * a failure.
 */
package com.renvozo.lib.videocache3.slice

import android.content.Context
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import com.renvozo.lib.videocache3.download.FileDownloadDispatch
import com.renvozo.lib.videocache3.download.FileRequest
import com.renvozo.lib.videocache3.http.FileDownloadHttpClient
import com.renvozo.lib.videocache3.http.HttpResponseCache
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.util.ChainUtils
import com.renvozo.lib.videocache3.util.GlobalThreadUtils
import okhttp3.Request
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Collections

/**
 * Downloads the slices the reads ask for, one download per slice at a time (the slice locks of the
 * storage pool), into the cache pool: a range request from the first missing byte to the end of the
 * slice. 3xx is followed, 403 is refreshed through the dispatch bridge; other failures are told to
 * the read task, which gives up after three.
 */
internal class SharedSliceDownloadPool(
    private val context: Context,
    private val fileSlice: FileSliceImpl,
    private val dispatch: FileDownloadDispatch
) {
    private val running = Collections.synchronizedSet(HashSet<FileRequest>())

    fun submit(fileRequest: FileRequest, responseCache: HttpResponseCache?) {
        val locks = fileSlice.sliceCachePool.storagePool.lockPool
        // A false tryLock means another download already holds this slice start, so nothing runs
        // and the request is not added to the running set.
        if (!locks.tryLock(fileRequest.start)) return
        running.add(fileRequest)
        GlobalThreadUtils.execute(Runnable {
            try {
                download(fileRequest)
            } finally {
                // Done in finally so that a thrown exception still frees the slice for a later
                // submit and removes the task from the dispatch.
                locks.unlock(fileRequest.start)
                dispatch.removeDownloadTask(fileRequest)
            }
        })
    }

    fun remove(fileRequest: FileRequest) {
        running.remove(fileRequest)
    }

    private fun download(request: FileRequest) {
        val pool = fileSlice.sliceCachePool
        // Skip what is already cached at the start of the slice.
        var offset = request.offset
        // When the cached run reaches offset or past it, the request starts one byte after it. For
        // example, offset 1000 with cached end 4095 starts at 4096; if the slice ends at 4095
        // there is nothing left to fetch.
        val covered = pool.coveredEnd(offset)
        if (covered >= offset) offset = covered + 1
        if (offset > request.end) return
        var url = request.url
        var refreshed = false
        val params = StatisticManager.getParams(request.sourceUrlFileName)
        // Five requests at most; only a redirect or a refreshed 403 uses one and loops. Every
        // other outcome returns from inside the loop.
        for (attempt in 0 until 5) {
            if (dispatch.isShutdown() || request.cancelled) return
            val started = System.currentTimeMillis()
            val httpRequest = Request.Builder().url(url).get()
                .header("Range", ChainUtils.createRangeHeader(offset, request.end)).build()
            try {
                FileDownloadHttpClient.newCall(httpRequest).execute().use { response ->
                    val code = response.code()
                    params?.recordResponse(url, "($offset-${request.end})", code,
                        response.header("Content-Length")?.toIntOrNull() ?: 0, System.currentTimeMillis() - started)
                    when (code) {
                        HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_PARTIAL -> {
                            val input = response.body()?.byteStream() ?: throw IOException("no body")
                            // A 200 is the whole file: skip to the offset.
                            if (code == HttpURLConnection.HTTP_OK && offset > 0) {
                                var skip = offset
                                while (skip > 0) {
                                    // skip may move fewer bytes than asked, so the loop repeats. A
                                    // zero or negative result is taken as a body shorter than the
                                    // offset.
                                    val n = input.skip(skip)
                                    if (n <= 0) throw IOException("short body")
                                    skip -= n
                                }
                            }
                            val buffer = ByteArray(16 * 1024)
                            var position = offset
                            while (position <= request.end) {
                                if (dispatch.isShutdown() || request.cancelled) return
                                // This never reads past the inclusive slice end. For example, with
                                // end 99999 and position 98304, want is 1696 rather than 16384.
                                val want = minOf(buffer.size.toLong(), request.end - position + 1).toInt()
                                val t0 = System.currentTimeMillis()
                                val n = input.read(buffer, 0, want)
                                // End of stream is not an error here; the check after the loop
                                // decides whether the slice was filled.
                                if (n < 0) break
                                // If the pool refuses the bytes, the download stops without
                                // telling the read task.
                                if (!pool.save(position, buffer, n)) return
                                params?.updateProgress(position.toInt(), n, System.currentTimeMillis() - t0)
                                position += n
                            }
                            // This IOException is caught below like any other. The read task is
                            // then told with the retryable flag set.
                            if (position <= request.end) throw IOException("body ended at $position, slice ends at ${request.end}")
                            params?.markSuccess()
                            return
                        }
                        HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_MOVED_PERM, 307 -> {
                            url = ChainUtils.redirectLocation(url, response) ?: throw IOException("redirect without location")
                        }
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            val bridge = fileSlice.chain.getBridge(0)
                            // A refresh is tried only on the first 403, only when bridge 0 is a
                            // DispatchBridge, and only when the video has a dispatched URL.
                            val newUrl = if (!refreshed && bridge is DispatchBridge && request.videoUrl.dispatchedUrl != null) {
                                request.videoUrl.refreshUrl(bridge)
                            } else null
                            // This is set even when no refresh was possible, so a second 403
                            // always ends the download.
                            refreshed = true
                            if (newUrl == null) {
                                request.readTask.notifyDownloadError(false, IOException("HTTP 403 for $url"))
                                return
                            }
                            params?.recordHttp403Refresh()
                            url = newUrl
                            // The new URL is also kept on the request, so the message after the
                            // loop names it.
                            request.url = newUrl
                        }
                        else -> {
                            request.readTask.notifyDownloadError(false, IOException("HTTP $code for $url"))
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                VideoCacheLog.logWarning("slice download failed ${request}", e)
                params?.recordError(offset.toInt(), e.toString())
                request.readTask.notifyDownloadError(true, e)
                return
            }
        }
        // Reached only when all five requests ended in a redirect or a refreshed 403.
        request.readTask.notifyDownloadError(false, IOException("too many redirects for ${request.url}"))
    }
}
