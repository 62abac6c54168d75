/*
 * Streams a remote video straight from HTTP to the player, with no cache. startChain starts the
 * download on a background thread and at once passes control to the next chain. downloadSlice
 * sends Range requests in a retry loop. It follows 302 redirects and, on 403, asks the
 * DispatchBridge at index 0 for a fresh URL. It copies the body into the SocketDataWriter in
 * 8192-byte blocks. Along the way it records start, progress and error statistics for the file
 * name in StatisticManager. A final failure is reported through that same bridge.
 */
package com.renvozo.lib.videocache3.chain

import android.content.Context

import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.bean.VideoUrl
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import com.renvozo.lib.videocache3.config.VideoCacheConfig
import com.renvozo.lib.videocache3.http.FileDownloadHttpClient
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.main.MTVideoCache
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.main.flow.FlowTask
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter
import com.renvozo.lib.videocache3.monitor.VideoCacheMonitor
import com.renvozo.lib.videocache3.statistic.ProxyDownloadParams
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.strategy.HttpMovedRetryStrategy
import com.renvozo.lib.videocache3.util.ChainUtils
import com.renvozo.lib.videocache3.util.GlobalThreadUtils
import com.renvozo.lib.videocache3.util.IOUtils

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException

import okhttp3.Request
import okhttp3.Response

/**
 * 不缓存流程的Handle逻辑
 *
 * ## 逻辑流程
 *
 * 根据URL下载 -> sendVideoInfo -> read and write to SocketDataWriter
 */
class NoCacheHandleChain(
    context: Context,
    lifecycle: OnChainLifecycle,
    fileNameGenerator: FileNameGenerator
) : Chain(context, lifecycle, fileNameGenerator) {

    override val name: String
        get() = "WithoutCacheChain"

    override fun startChain(
        params: ChainParams,
        socketDataWriter: SocketDataWriter,
        callback: OnFlowCallback
    ) {
        super.startChain(params, socketDataWriter, callback)
        lifecycle.onEnter(this)
        if (!isInterrupted) {
            if (!params.flowTask.hasPreLoadConfig()) {
                //不缓存处理逻辑
                GlobalThreadUtils.execute(Runnable {
                    val flowTask = params.flowTask
                    val videoUrl = params.videoUrl
                    // Same resume rule as the local chain: the larger of the writer's
                    // contentLength and the range start.
                    val curOffset =
                        if (socketDataWriter.contentLength > flowTask.httpGetRequest.rangeStart) socketDataWriter.contentLength else flowTask.httpGetRequest.rangeStart
                    val rangeEnd = flowTask.httpGetRequest.rangeEnd
                    // The writer is closed and start reported only on success; otherwise only
                    // onFail is called.
                    if (downloadSlice(videoUrl, curOffset, rangeEnd, flowTask, socketDataWriter)) {
                        socketDataWriter.close()
                        callback.onStart()
                    } else {
                        callback.onFail()
                    }
                })
                lifecycle.onExit(this)
                nextChain?.startChain(params, socketDataWriter, callback)
            } else {
                if (VideoCacheLog.isEnabled()) {
                    VideoCacheLog.logVerbose("NoCacheFlow does not support preload")
                }
            }
        } else {
            lifecycle.onExit(this)
            callback.onStart()
        }
    }

    /**
     * 下载CDN资源切片
     *
     * @return 下载失败且未下载成功时返回false
     */
    private fun downloadSlice(
        videoUrl: VideoUrl,
        offset: Long,
        length: Long,
        flowTask: FlowTask,
        socketDataWriter: SocketDataWriter
    ): Boolean {
        val start = System.currentTimeMillis()
        // realPlayUrl must be set before this runs, as NoDispatchChain.startChain does; the !!
        // sits outside the try.
        var url = videoUrl.realPlayUrl!!
        VideoCacheLog.logVerbose("nocache request slice download start $offset $length $url")
        // 最大重试次数，重定向且使用HTTPS替换策略时改为2
        var maxTryCount = 5
        var currentTryCount = 0
        // 已经下载成功
        var downloadSuccess = false
        // 已经下载失败
        var downloadFail = false
        // 本次请求后需要重试
        var needRetry = false
        var response: Response? = null

        // Each pass sends one request. The loop ends on success, when no retry was asked for, or
        // when the try counter passes maxTryCount.
        while (true) {
            try {
                val reqBuilder = Request.Builder()
                    .url(url)
                    .get()
                // The range comes from the resume offset and the request's rangeEnd.
                reqBuilder.header("Range", ChainUtils.createRangeHeader(offset, length))
                val request = reqBuilder.build()
                response = FileDownloadHttpClient.newCall(request).execute()
                if (response != null) {
                    val code = response.code()
                    val sourceUrlFileName = flowTask.sourceUrlFileName
                    recordDownloadStart(
                        url,
                        sourceUrlFileName,
                        request,
                        response,
                        offset,
                        length,
                        start
                    )
                    when (code) {
                        HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_PARTIAL -> {
                            // Header info reaches the player before any body bytes.
                            sendResponseInfo(socketDataWriter, response, flowTask)

                            val inputStream: InputStream? = response.body()?.byteStream()

                            if (inputStream != null) {
                                var head = offset
                                val buffers = ByteArray(8192)
                                var chunk: Int
                                do {
                                    val startTime = System.currentTimeMillis()
                                    // At end of stream read returns -1, and the loop ends before
                                    // the write and progress steps.
                                    chunk = inputStream.read(buffers, 0, 8192)
                                    if (chunk == -1) break
                                    val endTime = System.currentTimeMillis()
                                    // A false result stops reading, but the attempt still counts
                                    // as a success, because the body stream was opened.
                                    val result = writeDownloadChunk(socketDataWriter, buffers, head, chunk)
                                    if (!result) break
                                    recordDownloadProgress(flowTask.sourceUrlFileName, head, chunk, endTime - startTime)
                                    head += chunk
                                } while (chunk != -1)

                                // A 200 or 206 with no body sets neither success nor fail nor
                                // retry. The loop then breaks, and the method returns true.
                                downloadSuccess = true
                            }
                        }
                        HttpURLConnection.HTTP_MOVED_TEMP -> {
                            // A redirect without a usable location fails at once.
                            val redirectLocation = ChainUtils.redirectLocation(url, response)
                            if (redirectLocation != null) {
                                url = redirectLocation
                                needRetry = true
                                val config: VideoCacheConfig? = MTVideoCache.getConfig()
                                // The REPLACE_HTTPS strategy lowers the cap to 2, which allows
                                // fewer retries after the redirect.
                                if (config?.httpMovedRetryStrategy == HttpMovedRetryStrategy.REPLACE_HTTPS) {
                                    maxTryCount = 2
                                }
                            } else {
                                downloadFail = true
                            }
                        }
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            // On 403, the URL is refreshed only if another try stays under the
                            // cap; e.g. with cap 5 and counter 4, the download fails instead.
                            if (currentTryCount + 1 >= maxTryCount) {
                                downloadFail = true
                            } else {
                                val requestUrl = refreshUrl(videoUrl)
                                if (requestUrl != null) {
                                    url = requestUrl
                                    needRetry = true
                                } else {
                                    downloadFail = true
                                }
                            }
                        }
                        else -> {
                            downloadFail = true
                        }
                    }
                }
            } catch (exception: Exception) {
                if (VideoCacheLog.isEnabled()) {
                    VideoCacheLog.logFatal("NoChacheHandle Exception", exception)
                }
                recordDownloadError(flowTask.sourceUrlFileName, offset, exception)
                if (VideoCacheLog.isEnabled()) {
                    exception.printStackTrace()
                }
                downloadFail = true
            } finally {
                response?.let { IOUtils.closeQuietly(it) }
            }

            // A 200/206 result, or any failure, breaks the loop; only the 302 and 403 branches set
            // needRetry.
            if (downloadSuccess || !needRetry) {
                break
            }
            // The old value is compared before it is incremented. With cap 5, retries run while
            // the counter is 0 to 4, so a sixth request that still wants a retry ends as a
            // failure.
            if (currentTryCount++ >= maxTryCount) {
                downloadFail = true
                break
            }
            // Cleared so the next pass decides afresh whether to retry.
            needRetry = false
        }
        VideoCacheLog.logVerbose("nocache request slice download complete $downloadSuccess")
        // Errors are reported only when bridge 0 is a DispatchBridge, as NoDispatchChain registers
        // itself.
        if (downloadFail && getBridge(0) is DispatchBridge) {
            val bridge = getBridge(0) as DispatchBridge
            videoUrl.reportError(bridge, Exception("nocache download error"))
        }

        // The result is false only when a failure happened and no success; e.g. a 404 gives
        // fail=true and success=false, so false.
        return !downloadFail || downloadSuccess
    }

    /**
     * 从url连接应答中获取内容发送给播放器
     */
    private fun sendResponseInfo(socketDataWriter: SocketDataWriter, response: Response, flowTask: FlowTask) {
        if (!socketDataWriter.isComplete) {
            // The length and type come from this response, not from the original request.
            val localContentLength = ChainUtils.getContentLength(response, false)
            val contentType = response.header("Content-Type")
            val info = LastVideoInfoBean(
                flowTask.sourceUrlFileName,
                localContentLength, contentType, flowTask.sourceUrlFileName
            )
            ChainUtils.writeVideoInfo(socketDataWriter, flowTask, info)
        }
    }

    /**
     * 将下载好的数据写入Socket中
     */
    private fun writeDownloadChunk(
        socketDataWriter: SocketDataWriter,
        buffers: ByteArray, head: Long, chunk: Int
    ): Boolean {
        try {
            socketDataWriter.write(buffers, head, chunk)
            socketDataWriter.setOffset(head + chunk)
        } catch (ex: Exception) {
            // 写入异常
            if (VideoCacheLog.isEnabled()) {
                ex.printStackTrace()
            }
            return false
        }

        return true
    }

    private fun recordDownloadError(
        fileName: String,
        offset: Long,
        exception: Exception
    ) {
        // Timeouts are also counted by VideoCacheMonitor before the per-file error is recorded.
        if (exception is SocketTimeoutException) {
            VideoCacheMonitor.onSocketTimeout()
        }
        val downloadParams: ProxyDownloadParams? = StatisticManager.getParams(fileName)
        downloadParams?.recordError(offset.toInt(), exception.toString())
    }

    private fun recordDownloadProgress(
        fileName: String,
        head: Long,
        chunk: Int,
        spent: Long
    ) {
        val downloadParams: ProxyDownloadParams? = StatisticManager.getParams(fileName)
        downloadParams?.updateProgress(head.toInt(), chunk, spent)
    }

    private fun recordDownloadStart(
        url: String,
        fileName: String,
        request: Request,
        response: Response?,
        offset: Long,
        length: Long,
        start: Long
    ) {
        val downloadParams: ProxyDownloadParams? = StatisticManager.getParams(fileName)
        if (downloadParams != null) {
            // Built from the offset and the range end; e.g. offset 0 and end 1024 give "(0-1023)".
            val range = "(" + offset + "-" + (length - 1) + ")"
            val lengthStr = "Content-Range"
            val totalLength = getHeader(lengthStr, request, response)
            val typeStr = "Content-Type"
            getHeader(typeStr, request, response)
            val contentStr = "Content-Length"
            val contentLength = getHeader(contentStr, request, response)
            val code: Int = response?.code() ?: 0
            val cdnStr = "CDN"
            val cdn = getHeader(cdnStr, request, response)
            val respondHeader: Map<String, String>? = null
            val end = System.currentTimeMillis()
            downloadParams.recordStart(
                url,
                respondHeader, offset.toInt(), cdn, code, end - start
            )
            // Measured again after recordStart, so it also counts that call's time.
            val realDownloadCost = System.currentTimeMillis() - start
            downloadParams.recordResponse(
                url, range, code,
                (if (contentLength != null) contentLength.toLong().toInt() else 0), realDownloadCost
            )
            // Content-Length is preferred. Without it, a Content-Range header makes ChainUtils
            // derive the full length from the response.
            if (!contentLength.isNullOrEmpty()) {
                downloadParams.setContentLength(contentLength.toLong().toInt())
            } else if (!totalLength.isNullOrEmpty() && response != null) {
                val full = ChainUtils.getContentLength(response, false)
                downloadParams.setContentLength(full)
            }
            // Only 200 and 206 mark the attempt a success in the statistics.
            if (code == 200 || code == 206) {
                downloadParams.markSuccess()
            }
            downloadParams.setState(5)
        }
    }

    /**
     * Reads the header from the response when one exists; otherwise it reads it from the request.
     */
    private fun getHeader(name: String, request: Request, response: Response?): String? {
        return if (response != null) {
            response.header(name)
        } else {
            request.header(name)
        }
    }

    /**
     * Returns null when bridge 0 is not a DispatchBridge or when it gives no new URL; the 403
     * branch then fails the download.
     */
    private fun refreshUrl(videoUrl: VideoUrl): String? {
        // 允许重新Dispatch
        val bridge = getBridge(0)
        if (bridge is DispatchBridge) {
            val newPlayUrl = videoUrl.refreshUrl(bridge)
            if (newPlayUrl != null) {
                VideoCacheLog.logDebug("refresh new url is:$newPlayUrl")
                return newPlayUrl
            }
        }
        return null
    }
}
