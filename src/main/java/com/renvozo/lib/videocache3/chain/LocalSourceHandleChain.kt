/*
 * Serves a video bundled with the app, as an asset or a raw resource, to the player through a
 * SocketDataWriter. startChain hands the copy to a background thread and then, without waiting,
 * exits and passes control to the next chain. The background task picks a start offset and opens
 * the stream from the URL prefix. It writes the video info once, then copies 8192-byte blocks,
 * moving the writer offset after each one. Last, it closes the writer and calls callback.onStart.
 */
package com.renvozo.lib.videocache3.chain

import android.content.Context

import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.main.flow.FlowTask
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter
import com.renvozo.lib.videocache3.util.ChainUtils
import com.renvozo.lib.videocache3.util.GlobalThreadUtils

import java.io.InputStream

/**
 * 只应用于播放本地源视频
 *
 * ## 逻辑流程
 * 获取本地视频流从stream.skip(head) -> sendVideoInfo -> read and write to SocketDataWriter
 */
class LocalSourceHandleChain(context: Context, lifecycle: OnChainLifecycle, fileNameGenerator: FileNameGenerator) :
    Chain(context, lifecycle, fileNameGenerator) {

    override val name: String
        get() = "LocalSourceHandleChain"

    override fun startChain(
        params: ChainParams,
        socketDataWriter: SocketDataWriter,
        callback: OnFlowCallback
    ) {
        super.startChain(params, socketDataWriter, callback)
        lifecycle.onEnter(this)
        // When interrupted, nothing is read, and the chain only exits and reports start.
        if (!isInterrupted) {
            // With a preload config, nothing is started, and this chain calls neither
            // lifecycle.onExit nor the callback.
            if (!params.flowTask.hasPreLoadConfig()) {
                //处理本地视频源
                GlobalThreadUtils.execute(Runnable {
                    val flowTask = params.flowTask
                    // Resumes from the larger of what the writer already holds and the requested
                    // range start; e.g. contentLength 4096 and rangeStart 1000 give offset 4096.
                    val offset =
                        if (socketDataWriter.contentLength > flowTask.httpGetRequest.rangeStart) socketDataWriter.contentLength else flowTask.httpGetRequest.rangeStart
                    writeLocalSlice(
                        flowTask.sourceUrl, offset,
                        flowTask, socketDataWriter
                    )
                    // Close and onStart run even when writeLocalSlice only logged an error or
                    // found no stream.
                    socketDataWriter.close()
                    callback.onStart()
                })
                // Runs on the calling thread, so the next chain may start before the background
                // copy has begun.
                lifecycle.onExit(this)
                nextChain?.startChain(params, socketDataWriter, callback)
            } else {
                if (VideoCacheLog.isEnabled()) {
                    VideoCacheLog.logVerbose("LocalSourceFlow does not support preload")
                }
            }
        } else {
            lifecycle.onExit(this)
            callback.onStart()
        }
    }

    /**
     * 获取本地资源流
     */
    private fun openLocalStream(url: String): InputStream? {
        return when {
            url.startsWith("Local://asset/") -> {
                // 去掉 "Local://asset/" 前缀
                val assetPath = url.substring(14)
                context.assets.open(assetPath)
            }
            url.startsWith("Local://raw/") -> {
                // 去掉 "Local://raw/" 前缀
                val rawResId = url.substring(12)
                // The rest must be a decimal resource id; a non-number throws
                // NumberFormatException, which the catch in writeLocalSlice logs.
                context.resources.openRawResource(rawResId.toInt())
            }
            else -> null
        }
    }

    private fun writeLocalSlice(url: String, head: Long, flowTask: FlowTask, socketDataWriter: SocketDataWriter) {
        VideoCacheLog.logVerbose("localSource request slice load start $head $url")
        var stream: InputStream? = null
        try {
            stream = openLocalStream(url)
            // available() is taken as the whole length; a missing or empty stream only logs and
            // writes nothing.
            if (stream != null && stream.available() > 0) {
                val available = stream.available()
                VideoCacheLog.logVerbose("localSource available = $available")
                // Moves the read position to head, so the first block read belongs at writeIndex.
                stream.skip(head)
                sendVideoInfo(socketDataWriter, available, flowTask)
                // writeIndex is the absolute byte position; e.g. available 10000 and head 0 write
                // 8192 then 1808 bytes and stop at 10000.
                var writeIndex = head
                val buffer = ByteArray(8192)
                var length = 0
                //读取写入数据
                while (writeIndex < available && stream.read(buffer).also { length = it } >= 0) {
                    // A failed write ends the copy with no retry.
                    if (writeChunk(socketDataWriter, buffer, writeIndex, length)) {
                        writeIndex += length.toLong()
                    } else {
                        break
                    }
                }
                VideoCacheLog.logVerbose("localSource read complete writeIndex=$writeIndex")
            } else {
                VideoCacheLog.logVerbose("localSource not available")
            }
        } catch (e: Exception) {
            if (VideoCacheLog.isEnabled()) {
                VideoCacheLog.logWarning("localSource request", e)
            }
        } finally {
            try {
                stream?.close()
            } catch (e: Exception) {
                // ignore.
            }
        }
    }

    private fun writeChunk(socket: SocketDataWriter, data: ByteArray, index: Long, length: Int): Boolean {
        try {
            socket.write(data, index, length)
            socket.setOffset(index + length)
        } catch (e: Exception) {
            if (VideoCacheLog.isEnabled()) {
                e.printStackTrace()
            }
            return false
        }
        return true
    }

    private fun sendVideoInfo(socketDataWriter: SocketDataWriter, available: Int, flowTask: FlowTask) {
        // Info is sent only while the writer is not yet complete, so a resumed request does not
        // send it again.
        if (!socketDataWriter.isComplete) { // 如果第一次就Writer完成了，则不需要writeVideoInfo了
            val info = LastVideoInfoBean(flowTask.sourceUrlFileName, available, "*/*", flowTask.sourceUrlFileName)
            ChainUtils.writeVideoInfo(socketDataWriter, flowTask, info)
        }
    }
}
