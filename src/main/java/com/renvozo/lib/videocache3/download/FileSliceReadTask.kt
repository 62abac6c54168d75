/*
 * Streams a cached video file slice to a socket writer, from the writer's current content length
 * until the slice dispatcher returns end of file or a download error, or the state monitor shuts
 * down. Each pass asks the dispatcher for a read, passing this task along, and writes any positive
 * byte count through the file stream operation. notifyDownloadError collects exceptions and
 * advances the retry count that isRetryExhausted exposes. On exit the task detaches from the
 * dispatcher, then either reports the collected errors and calls onSuccess, or closes the writer
 * and calls onStart.
 */
package com.renvozo.lib.videocache3.download

import android.util.Log
import com.renvozo.lib.videocache3.bean.VideoUrl
import com.renvozo.lib.videocache3.bridge.Bridge
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import com.renvozo.lib.videocache3.config.Constants
import com.renvozo.lib.videocache3.listener.OnFileStreamOperation
import com.renvozo.lib.videocache3.listener.ThreadStateMonitor
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter
import com.renvozo.lib.videocache3.monitor.VideoCacheMonitor
import com.renvozo.lib.videocache3.slice.OnFileSlice
import com.renvozo.lib.videocache3.statistic.StatisticManager
import java.net.SocketException
import kotlin.math.min

data class FileSliceReadTask(val socketDataWriter: SocketDataWriter,
                        private val fileStreamOperation: OnFileStreamOperation,
                        private val stateMonitor: ThreadStateMonitor,
                        private val fileSliceDispatch: OnFileSlice,
                        val videoUrl: VideoUrl,
                        val sourceUrlFileName: String,
                        val fileSize: Long,
                        private val rangeBegin: Long,
                        val rangeEnd: Long,
                        private val bridge: Bridge?,
                        private val callback: OnFlowCallback
) : Runnable {
    /**
     * Guarded by locking the list itself, both where errors are added and where they are
     * summarised.
     */
    private val exceptions = mutableListOf<Exception>()
    private var retryCount = 0
    /**
     * True once retryCount reaches MAX_RETRY_COUNT (3).
     */
    val isRetryExhausted get() = retryCount >= MAX_RETRY_COUNT

    companion object {
        private const val TAG = "FileSliceReadTask"
        private const val MAX_RETRY_COUNT = 3
    }

    /**
     * Gives the list's toString of every recorded exception, or an empty string when none were
     * recorded.
     */
    private fun exceptionSummary(): String = synchronized(exceptions) {
        if (exceptions.isNotEmpty()) {
            exceptions.toString()
        } else ""
    }

    private fun recordStackTrace(sourceUrlFileName: String, e: Exception) {
        StatisticManager.getRecorder(sourceUrlFileName)?.apply {
            val stacktrace = Log.getStackTraceString(e)
            // Keeps at most the first 350 characters; min keeps substring in range for shorter
            // traces.
            recordException(stacktrace.substring(0, min(stacktrace.length, 350)))
        }
    }

    private fun recordReadState(sourceUrlFileName: String, state: Int) {
        StatisticManager.getRecorder(sourceUrlFileName)?.recordState("read", state)
    }

    fun notifyDownloadError(canRetry: Boolean, exception: Exception) {
        VideoCacheLog.logVerboseTagged(TAG, "cacheFlow notifyDownloadError canRetry = $canRetry")
        synchronized(exceptions) {
            exceptions.add(exception)
        }
        // Example: two retryable errors leave retryCount at 2 and isRetryExhausted false; a third
        // makes it 3 and true. Any non-retryable error sets it to 3 at once.
        retryCount = if (canRetry) retryCount + 1 else MAX_RETRY_COUNT
    }

    override fun run() {
        if (VideoCacheLog.isEnabled()) {
            VideoCacheLog.logVerboseTagged(TAG, "FileSliceReadTask#${Thread.currentThread().name}-${Thread.currentThread().id} start rangeBegin=${socketDataWriter.contentLength},rangeEnd=$rangeEnd,fileSize=$fileSize")
        }
        // The "read" state goes to 1 here, 2 on the first data written and 3 when the task exits.
        recordReadState(sourceUrlFileName, 1)
        // Only a download error is reported through the bridge; every other exit closes the writer
        var downloadError = false
        // Stays true until the monitor timeout for this writer is cancelled, so the loop, catch
        // and finally cancel it at most once between them.
        var needCancelMonitorTimeout = true
        try {
            while (!stateMonitor.isShutdown()) {
                // The read position is the writer's content length on each pass, not a local
                // counter.
                val position = socketDataWriter.contentLength
                val read = fileSliceDispatch.dispatchRead(this, position, Constants.getReadBufferSize(), fileSize)
                when {
                    read == -1 -> {
                        VideoCacheLog.logInfoTagged(TAG, "cacheFlow query position $position  fileSize = $fileSize EOF !")
                        break
                    }
                    read == -3 -> {
                        downloadError = true
                        VideoCacheLog.logInfoTagged(TAG, "cacheFlow query position $position  download error !")
                        break
                    }
                    read == -2 -> {
                        // Waits 50 ms and asks again at the same position, until data arrives or
                        // the monitor shuts down.
                        Thread.sleep(50L)
                        continue
                    }
                    else -> {
                        // Only the first positive read cancels the timeout and records state 2.
                        if (needCancelMonitorTimeout) {
                            recordReadState(sourceUrlFileName, 2)
                            needCancelMonitorTimeout = false
                            VideoCacheMonitor.cancelTimeout(socketDataWriter)
                        }
                        fileStreamOperation.write(socketDataWriter, position, read)
                    }
                }
            }
        } catch (e: Exception) {
            // A SocketException cancels the timeout here. Other exceptions leave the cancel to
            // finally and get their stack trace recorded.
            if (needCancelMonitorTimeout && e is SocketException) {
                needCancelMonitorTimeout = false
                VideoCacheMonitor.cancelTimeout(socketDataWriter)
            }
            if (e !is SocketException) {
                recordStackTrace(sourceUrlFileName, e)
            }
            VideoCacheLog.logError(e)
        } finally {
            recordReadState(sourceUrlFileName, 3)
            VideoCacheLog.logVerboseTagged(TAG, "cacheFlow closed position = ${socketDataWriter.contentLength}")
            if (needCancelMonitorTimeout) {
                VideoCacheMonitor.cancelTimeout(socketDataWriter)
            }
            // Detaches before the error report or close, so the dispatcher stops handing reads to
            // this task.
            fileSliceDispatch.detachReadTask(this)
            // On a download error the writer is not closed here. The errors go to the bridge only
            // when it is a DispatchBridge.
            if (downloadError) {
                if (bridge is DispatchBridge) {
                    videoUrl.reportError(bridge, Exception(exceptionSummary()))
                }
                callback.onSuccess()
            } else {
                socketDataWriter.close()
                callback.onStart()
            }
        }
    }
}
