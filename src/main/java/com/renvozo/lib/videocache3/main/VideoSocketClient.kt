/*
 * Serves proxied video requests for one source URL. Each FlowTask gets a data writer: a
 * SocketWriter that streams bytes to a player's socket, or a PreloadSocketWriter that only counts
 * bytes and ends a preload by throwing once a size cap, a cancel signal or an MP4-derived target
 * is reached. processTask counts the request, attaches one OnFlowCallback per writer and hands the
 * task to a lazily built cached flow, falling back once to a no-cache flow after an I/O failure.
 * Callbacks and failures decrement the shared request count, and at zero the client shuts itself
 * down on its single client thread.
 */
package com.renvozo.lib.videocache3.main

import android.content.Context
import android.util.Log
import com.renvozo.lib.videocache3.chain.ChainInterruptException
import com.renvozo.lib.videocache3.config.PreLoadConfig
import com.renvozo.lib.videocache3.config.ProxyServerBuilder
import com.renvozo.lib.videocache3.config.VideoCacheOptions
import com.renvozo.lib.videocache3.main.flow.CacheFlow
import com.renvozo.lib.videocache3.main.flow.FlowCreator
import com.renvozo.lib.videocache3.main.flow.FlowTask
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter
import com.renvozo.lib.videocache3.mp4.Mp4Analyzer
import com.renvozo.lib.videocache3.preload.PreloadMode
import com.renvozo.lib.videocache3.statistic.PreLoadStatistic
import com.renvozo.lib.videocache3.statistic.StatisticManager
import java.io.BufferedOutputStream
import java.io.IOException
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min

/**
 * 处理socket请求<br>
 */
class VideoSocketClient(
    private val context: Context,
    private val sourceUrl: String,
    private val sourceFileName: String,
    private val realPlayFileName: String,
    private val serverBuilder: ProxyServerBuilder,
    private val onSocketShutdownListener: OnSocketShutdownListener
) {

    /**
     * Number of tasks in flight. processTask adds one per task, and each finishing callback or
     * failed dispatch removes one; at zero the client may shut down.
     */
    private val requestCount = AtomicInteger(0)

    /**
     * data writer 对应的回调<br>
     */
    private val flowCallbacks: ConcurrentHashMap<SocketDataWriter, OnFlowCallback> by lazy {
        ConcurrentHashMap()
    }

    /**
     * Set by a PreloadSocketWriter when MP4 analysis yields a target or fails, then attached to
     * the statistics of later playback tasks in applyPreLoadStatistic; stays null until then.
     */
    private var preLoadStatistic: PreLoadStatistic? = null

    /**
     * data writer <=>socket 的映射，用来管理所有的socket关闭<br>
     * key:socket, value:SocketWriter<br>
     * 注意：需要考虑多线程的情况下，操作上需要做同步！<br>
     */
    private val socketDataWriters: ConcurrentHashMap<Socket, SocketDataWriter> by lazy {
        ConcurrentHashMap()
    }

    /**
     * 数据流，有缓存的情况<br>
     */
    private var preloadFlow: CacheFlow? = null

    /**
     * 数据流，无缓存流程，首次分发失败后重试时使用<br>
     */
    private var noCacheFlow: CacheFlow? = null

    /**
     * Built on first use, so no thread exists until runOnClientThread is first called.
     */
    private val handleClientSocketThread: ThreadPoolExecutor by lazy {
        createHandleClientSocketThread()
    }

    private fun createHandleClientSocketThread(): ThreadPoolExecutor {
        // Core size 0, max 1 and an unbounded queue make tasks run one at a time on a single
        // worker in submit order. If the pool rejects a task, the handler runs it on the caller's
        // thread instead.
        return ThreadPoolExecutor(
            0,
            1,
            1L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            RejectedExecutionHandler { runnable, _ -> runnable?.run() }
        ).apply {
            // Lets the lone worker exit after one idle second; a later execute starts a new one.
            allowCoreThreadTimeOut(true)
        }
    }

    private fun decrementRequestCount() {
        requestCount.decrementAndGet()
    }

    /**
     * The block runs with this client as receiver, serialized with every other block queued here,
     * which is what makes the zero-count check before shutdown race-free against new tasks.
     */
    fun runOnClientThread(block: VideoSocketClient.() -> Unit) {
        handleClientSocketThread.execute {
            block.invoke(this@VideoSocketClient)
        }
    }

    private fun handleFlowCallback() {
        // Decrement and read are two separate atomic steps. Example: with two requests in flight,
        // one finishing leaves 1 and nothing shuts down; the second finishing leaves 0 and queues
        // the check.
        val currentRequestCount = decrementRequestCount().run { getRequestCount() }
        if (VideoCacheLog.isEnabled()) {
            VideoCacheLog.logDebug("handleFlowCallback requestCount=$currentRequestCount ")
        }
        // Shut down on the client thread, where tasks start: a task that came in meanwhile keeps
        // the client open.
        if (currentRequestCount == 0) {
            runOnClientThread { if (getRequestCount() == 0) shutdown(false) }
        }
    }

    private fun incrementRequestCount() {
        requestCount.getAndIncrement()
    }

    /**
     * The callback is stored under the writer. Because SocketWriter equality is by socket, a later
     * task on the same socket reuses it, and it keeps the task it was created with.
     */
    private fun newFlowCallback(
        writer: SocketDataWriter,
        task: FlowTask,
        isPreload: Boolean
    ): OnFlowCallback {
        return object : OnFlowCallback {
            /**
             * A preload that succeeds is finished. A playback success instead re-runs the same
             * task through processTask.
             */
            override fun onSuccess() {
                if (isPreload) {
                    onStart()
                } else {
                    onForceRetry()
                }
            }

            override fun onFinish() = onStart()

            override fun onInterrupted() = onStart()

            /**
             * Every ending path (finish, interrupt, preload success) lowers the count once and
             * closes the writer, which also unregisters it from both maps.
             */
            override fun onStart() {
                handleFlowCallback()
                //预加载中断或发生错误时回调主动关闭 socket
                writer.close()
            }

            override fun onForceRetry() {
                runOnClientThread {
                    // Offsets the increment processTask is about to make, so a retried task still
                    // counts once.
                    decrementRequestCount()
                    processTask(writer, task)
                }
            }
        }.also {
            flowCallbacks[writer] = it
        }
    }

    /**
     * 处理task
     */
    fun processTask(
        socketDataWriter: SocketDataWriter,
        task: FlowTask
    ) {
        if (VideoCacheLog.isEnabled()) {
            VideoCacheLog.logDebug(
                "SocketClient $this:${socketDataWriter.hashCode()} is processing ! " + "current thread = ${Thread.currentThread().run { "$name#$id" }}"
            )
        }

        // Paired with exactly one decrement later, from a callback or from the failure branches
        // below; a missing pair would keep the count above zero and the client would never shut
        // itself down.
        incrementRequestCount()
        /**
         * 同一个 writer 复用已有的回调<br>
         */
        val flowCallback = synchronized(flowCallbacks) {
            // The synchronized block keeps two threads from creating two callbacks for the same
            // writer.
            flowCallbacks[socketDataWriter] ?: run {
                newFlowCallback(socketDataWriter, task, task.hasPreLoadConfig())
            }
        }

        try {
            // true selects the cached flow for the first attempt.
            dispatchToFlow(socketDataWriter, task, flowCallback, true)
        } catch (e: Throwable) {
            // Only an IOException from a playback SocketWriter gets a second attempt, through the
            // no-cache flow. If that retry also fails, the request count drops and the writer is
            // closed. Any other failure drops the request count and closes the writer.
            if (e is IOException && socketDataWriter is SocketWriter) {
                if (VideoCacheLog.isEnabled()) {
                    VideoCacheLog.logVerbose("nocache flow retry start")
                }
                try {
                    dispatchToFlow(socketDataWriter, task, flowCallback, false)
                } catch (ignored: Exception) {
                    handleFlowCallback()
                    socketDataWriter.close()
                }
            } else {
                handleFlowCallback()
                socketDataWriter.close()
            }
            // The original exception is logged and recorded even when the no-cache retry
            // succeeded.
            VideoCacheLog.logError(e)
            recordStackTrace(task.sourceUrlFileName, e)
        }
    }

    @Throws(ChainInterruptException::class)
    private fun dispatchToFlow(
        writer: SocketDataWriter,
        task: FlowTask,
        flowCallback: OnFlowCallback,
        fromPreloadFlow: Boolean
    ) {
        // Each flow is created once per client, from the first task that needs it; its isDispatch
        // and isParamsValid values then apply to every later task.
        if (fromPreloadFlow && preloadFlow == null) {
            preloadFlow = FlowCreator.create(
                context,
                serverBuilder,
                sourceUrl,
                task.isDispatch(),
                true,
                task.isParamsValid()
            )
        }

        if (!fromPreloadFlow && noCacheFlow == null) {
            noCacheFlow = FlowCreator.create(
                context,
                serverBuilder,
                sourceUrl,
                task.isDispatch(),
                false,
                task.isParamsValid()
            )
        }

        val cacheFlow = if (fromPreloadFlow) preloadFlow else noCacheFlow
        // Only playback writers own a socket; preload writers give null here.
        val socket = if (writer is SocketWriter) writer.getSocket() else null
        //没有预加载配置时，标识播放
        if (!task.hasPreLoadConfig()) {
            // Registering the socket before process runs is what makes SocketWriter.isInvalid
            // return false, so writes are not skipped; shutdown also uses this map to close every
            // playback socket.
            synchronized(socketDataWriters) {
                if (socket != null) {
                    socketDataWriters[socket] = writer
                }
                if (VideoCacheLog.isEnabled()) {
                    VideoCacheLog.logDebug(
                        "Debug::socket=${socket} " +
                                ",dataWriter=${writer}" +
                                ",size=${socketDataWriters.size}"
                    )
                }
            }
            // Attaches whatever preload analysis result this client holds to the playback file's
            // statistics.
            applyPreLoadStatistic(task.sourceUrlFileName)
        }

        // If the flow is null nothing is processed and no callback fires, so the request count is
        // not lowered for this task.
        cacheFlow?.run {
            // Locking on the flow keeps process from interleaving with close in shutdown.
            synchronized(this) {
                process(task, writer, flowCallback)
            }
        }
    }

    private fun recordStackTrace(fileName: String, e: Throwable) {
        StatisticManager.recorderOf(fileName)?.run {
            val stacktrace = Log.getStackTraceString(e)
            // Keeps at most the first 350 characters. Example: a 2000-character trace is cut to
            // characters 0 to 349, and a 200-character one is kept whole.
            recordStackTrace(stacktrace.substring(0, min(stacktrace.length, 350)))
        }
    }

    private fun applyPreLoadStatistic(fileName: String) {
        preLoadStatistic?.run {
            StatisticManager.recorderOf(fileName)?.recordPreLoadStatistic(this)
        }
    }

    /**
     * 根据任务，创建相应的[SocketDataWriter]<br>
     */
    fun createDataWriter(socket: Socket?, task: FlowTask): SocketDataWriter {
        // Preload tasks get a counting writer with a byte cap; playback tasks need a non-null
        // socket or the !! throws.
        val socketDataWriter: BaseSocketDataWriter =
            if (task.hasPreLoadConfig()) {
                task.run {
                    // rangeEnd of -1 means open-ended, so the cap becomes Long.MAX_VALUE.
                    // Otherwise it is rangeEnd minus rangeStart, e.g. rangeStart 100 and rangeEnd
                    // 1099 give 999.
                    val maxDowloadSize =
                        if (httpGetRequest.rangeEnd == -1L) Long.MAX_VALUE else httpGetRequest.rangeEnd - httpGetRequest.rangeStart
                    PreloadSocketWriter(maxDownloadSize = maxDowloadSize,
                        preLoadConfig = preLoadConfig!!)
                }
            } else {
                SocketWriter(socket!!)
            }
        //增加分段位置读取的处理
        socketDataWriter.currentOffset = task.httpGetRequest.rangeStart
        return socketDataWriter
    }

    fun getRequestCount(): Int {
        return requestCount.get()
    }

    /**
     * 关闭所有数据流和 socket<br>
     *
     * @param destroy true 时通知 [OnSocketShutdownListener]
     */
    fun shutdown(destroy: Boolean) {
        if (VideoCacheLog.isEnabled()) {
            VideoCacheLog.logDebug("Debug::VideoSocketClient shutdown()" + ".socketDataWriters size=${socketDataWriters.size}")
        }
        // Closing under each flow's lock waits for any process call in dispatchToFlow to leave
        // before the flow is closed.
        preloadFlow?.run {
            synchronized(this) {
                close()
            }
        }
        noCacheFlow?.run {
            synchronized(this) {
                close()
            }
        }
        /**
         * 清空socket连接
         */
        synchronized(socketDataWriters) {
            // Sockets are closed directly rather than through their writers, so closeSocket is not
            // run and the map is cleared in one step below; close errors are swallowed so every
            // socket gets its turn.
            for (entry in socketDataWriters.entries) {
                try {
                    val entryKey = entry.key
                    if (!entryKey.isClosed) {
                        entry.key.close()
                    }
                } catch (ignored: Throwable) {
                    //忽略
                }
            }
            socketDataWriters.clear()
        }
        synchronized(flowCallbacks) {
            flowCallbacks.clear()
        }
        // Only a destroying shutdown notifies the listener; the automatic shutdown at zero
        // requests passes false.
        if (destroy) {
            onSocketShutdownListener.onSocketShutdown(realPlayFileName)
        }
    }

    /**
     * 向 socket 写入数据<br>
     */
    inner class SocketWriter(private val socket: Socket) : BaseSocketDataWriter() {
        /**
         * Created on the first non-empty write and closed together with the socket.
         */
        private var outputStream: BufferedOutputStream? = null
        override fun write(data: ByteArray?, rangePosition: Long, dataSize: Int) {
            try {
                when {
                    // Null data, a closed socket, a non-positive size or an unregistered writer
                    // all turn the write into a no-op without error.
                    data != null && !socket.isClosed -> {
                        if (dataSize > 0) {
                            if (outputStream == null) {
                                //close时自动关闭，不需要单独关闭
                                outputStream = BufferedOutputStream(socket.outputStream)
                            }
                            outputStream?.run {
                                if (!isInvalid()) {
                                    write(data, 0, dataSize)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                VideoCacheLog.logInfo("Debug::dataWriter=$this , socket:$socket write exception:$e ,rangePosition=$rangePosition,dataSize=$dataSize")
                // Closes without flushing, since the stream just failed, then rethrows so the
                // caller sees the failure.
                closeSocket(flush = false)
                throw e
            }
        }

        override fun flush() {
            try {
                VideoCacheLog.logVerbose("Debug::dataWriter=$this , socket:$socket call flush() out=$outputStream")
                outputStream?.flush()
            } catch (e: Exception) {
                // A failed flush closes the socket and swallows the error, unlike write.
                closeSocket(flush = false)
            }
        }

        override fun close() {
            closeSocket(true)
        }

        private fun closeSocket(flush: Boolean) {
            try {
                if (!socket.isClosed) {
                    if (flush) {
                        // Flushes buffered bytes before the socket goes away on a normal close.
                        flush()
                    }
                    socket.close()
                }
            } catch (ignored: Exception) {
                //忽略
            } finally {
                // Runs even when close threw, so the writer is always unregistered and isInvalid
                // turns true for any later write.
                synchronized(socketDataWriters) {
                    socketDataWriters.remove(socket)
                }
                synchronized(flowCallbacks) {
                    flowCallbacks.remove(this)
                }
                if (VideoCacheLog.isEnabled()) {
                    VideoCacheLog.logDebug(
                        "Debug::dataWriter=$this" +
                                " remove socket:$socket" +
                                " ,size=${socketDataWriters.size}" +
                                ",flush=$flush"
                    )
                }
            }
        }

        /**
         * Writers are equal when they share a socket, so they map to the same key in
         * flowCallbacks.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is SocketWriter) {
                socket == other.socket
            } else {
                super.equals(other)
            }
        }

        override fun hashCode(): Int {
            return socket.hashCode()
        }

        /**
         * 是否是无效的，已经关闭的<br>
         */
        override fun isInvalid(): Boolean {
            synchronized(socketDataWriters) {
                return socketDataWriters[socket] == null || socket.isClosed
            }
        }

        fun getSocket(): Socket {
            return socket
        }
    }

    open inner class PreloadSocketWriter(
        private val maxDownloadSize: Long,
        private val preLoadConfig: PreLoadConfig
    ) : BaseSocketDataWriter() {

        private var downloadPercentCallback: DownloadPercentCallback? = preLoadConfig.downloadPercentCallback
        /**
         * Running total of bytes passed to write; compared against both the cap and the analyzer
         * target.
         */
        private var downloadedSize = 0L

        /**
         * Stays 0 until the MP4 analyzer reports a target, and while it is 0 each write is fed to
         * the analyzer.
         */
        private var targetDownloadSize = 0L

        private val cancellableSignal = preLoadConfig.cancellableSignal

        private var mp4Analyzer: Mp4Analyzer? = null

        init {
            // DYNAMIC mode uses the analyzer only when analysis is enabled globally; PERIOD mode
            // always uses one; any other mode has none and stops only on the cap or cancellation.
            if (VideoCacheOptions.isAnalyzeEnabled() && preLoadConfig.preloadMode == PreloadMode.DYNAMIC) {
                mp4Analyzer = Mp4Analyzer.create(false)
            } else if (preLoadConfig.preloadMode == PreloadMode.PERIOD) {
                mp4Analyzer = Mp4Analyzer.create(true)
            }

            // 早一点 setup
            mp4Analyzer?.setup(preLoadConfig.initialSize, maxDownloadSize)

            downloadPercentCallback?.onStart()
        }

        fun getMp4Analyzer(): Mp4Analyzer? {
            return mp4Analyzer
        }

        private fun notifyProgress(rangePosition: Long, dataSize: Int) {
            downloadPercentCallback?.onProgress(
                currentCacheRange = dataSize,
                downloadedThreshold = downloadedSize,
                preloadDuration = targetDownloadSize,
                maxPreloadDuration = maxDownloadSize,
                contentLength = contentLength
            )
        }

        /**
         * Bytes are only counted, never stored. Each stop condition throws, which is how the
         * preload ends. Example: cap 999 with two 500-byte writes gives 1000 after the second and
         * throws.
         */
        override fun write(data: ByteArray?, rangePosition: Long, dataSize: Int) {
            downloadedSize += dataSize

            notifyProgress(rangePosition, dataSize)

            // A cap below 1 disables this check.
            if (maxDownloadSize >= 1L && downloadedSize >= maxDownloadSize) {
                throw Exception(
                    "download complete" + ",maxDownloadSize=$maxDownloadSize" + " fileName=$sourceFileName"
                )
            }

            if (cancellableSignal.isCancelled()) {
                throw Exception("download complete, isCancelled")
            }

            if (mp4Analyzer == null) {
                return
            }

            // Once a target is known, no more analysis runs; writes only count until the total
            // reaches it.
            if (targetDownloadSize > 0) {
                if (downloadedSize >= targetDownloadSize) {
                    throw Exception(
                        "period preload complete," + "targetDownloadSize=$targetDownloadSize" + " $downloadedSize $rangePosition"
                    )
                }
            } else {
                try {
                    // The stream position is narrowed to Int for the analyzer. A result of -1
                    // means no target yet, so the next write is analyzed too.
                    val analyzeIndex = mp4Analyzer!!.analyze(data, 0, dataSize, rangePosition.toInt())
                    if (analyzeIndex != -1) {
                        targetDownloadSize = analyzeIndex.toLong()
                        preLoadStatistic = PreLoadStatistic(
                            analyzeIndex, mp4Analyzer?.durationMs
                        )
                        if (VideoCacheLog.isEnabled()) {
                            VideoCacheLog.logVerbose("preload analyze complete: ${analyzeIndex}" + " , time:${mp4Analyzer?.elapsedTime}")
                        }
                    }
                } catch (e: Mp4Analyzer.Mp4AnalyzeException) {
                    if (VideoCacheLog.isEnabled()) {
                        VideoCacheLog.logVerbose("preload analyze exception: $e")
                    }
                    preLoadStatistic = PreLoadStatistic(e.errorCode, null, e)
                    // Only DYNAMIC mode with error code -4 continues, using the byte cap as the
                    // target; every other analysis failure stops the preload.
                    if (preLoadConfig.preloadMode != PreloadMode.DYNAMIC || e.errorCode != -4) {
                        throw e
                    }
                    targetDownloadSize = maxDownloadSize
                }
            }

        }

        override fun close() {
            super.close()
            // The progress callback is cleared after onFinish, so a second close does not report
            // finish again.
            downloadPercentCallback?.onFinish()
            downloadPercentCallback = null
            synchronized(flowCallbacks) {
                flowCallbacks.remove(this)
            }
        }
    }
}
