/*
 * Serves one request from the segmented file cache. startChain reads the video info from
 * params.infoCache and prepares storagePool.storage for that length. It drops piece records whose
 * files are gone, writes the response head once, and passes the range to a FileDownloadDispatch
 * kept in dispatch. That dispatch calls streamOperation to copy cached bytes to the socket writer.
 * State -1 shuts the dispatch down and clears it under the same lock startChain uses, so a later
 * start builds a new one.
 */
package com.renvozo.lib.videocache3.chain

import android.content.Context
import com.renvozo.lib.videocache3.cache.FileSliceCachePool
import com.renvozo.lib.videocache3.cache.FileStoragePool
import com.renvozo.lib.videocache3.download.FileDownloadDispatch
import com.renvozo.lib.videocache3.listener.OnFileStreamOperation
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter
import com.renvozo.lib.videocache3.util.ChainUtils
import java.io.File
import java.io.IOException

/**
 * Serves a request from the piece cache of the video (filePath): opens the storage at the video's
 * length, sends the response head, and starts a read task that copies cached bytes to the socket,
 * downloading the slices that are missing.
 */
class FileCacheHandleChain(
    context: Context,
    lifecycle: OnChainLifecycle,
    private val filePath: String,
    private val storagePool: FileStoragePool,
    fileNameGenerator: FileNameGenerator
) : Chain(context, lifecycle, fileNameGenerator) {

    /**
     * Guarded by this chain's monitor; startChain creates it and onStateChanged(-1) clears it.
     */
    private var dispatch: FileDownloadDispatch? = null

    override val name: String
        get() = "FileCacheHandleChain"

    /** Cached bytes to the socket. */
    private val streamOperation = object : OnFileStreamOperation {
        override fun write(socketDataWriter: SocketDataWriter, position: Long, count: Int) {
            // read may return fewer than count bytes, so only read bytes are sent and the offset
            // moves by read: position 1000, count 8192, read 500 gives offset 1500.
            val buffer = ByteArray(count)
            val read = storagePool.storage.read(position, buffer, count)
            if (read <= 0) throw IOException("cache storage closed")
            socketDataWriter.write(buffer, position, read)
            socketDataWriter.setOffset(position + read)
        }
    }

    override fun onStateChanged(state: Int) {
        // Shutdown happens before super.onStateChanged, so the dispatch is already stopped when
        // the base class handles the state.
        if (state == -1) {
            synchronized(this) {
                dispatch?.shutdown()
                dispatch = null
            }
        }
        super.onStateChanged(state)
    }

    override fun startChain(params: ChainParams, socketDataWriter: SocketDataWriter, callback: OnFlowCallback) {
        super.startChain(params, socketDataWriter, callback)
        lifecycle.onEnter(this)
        val info = params.infoCache.getInfo()
        // This path serves nothing but still calls callback.onStart.
        if (isInterrupted || info == null || info.length <= 0) {
            lifecycle.onExit(this)
            callback.onStart()
            return
        }
        val length = info.length.toLong()
        val dir = File(filePath)
        dir.mkdirs()
        storagePool.storage.init(context, dir, length)
        // Ranges on record whose files are gone are downloaded again.
        if (!storagePool.storage.hasAllPieces(params.infoCache.getPieces(), dir, length)) {
            if (VideoCacheLog.isEnabled()) {
                VideoCacheLog.logVerbose("cache pieces missing in $dir, cache reset")
            }
            params.infoCache.clearPieces()
        }
        val task = params.flowTask
        // The head goes out only for non-preload tasks whose writer has not sent one yet;
        // isComplete turns true once a status is set.
        if (!task.hasPreLoadConfig() && !socketDataWriter.isComplete) {
            ChainUtils.writeVideoInfo(socketDataWriter, task, info)
        }
        // The later of the writer's offset and the requested start: with the writer at 4096 and
        // rangeStart 0, serving starts at 4096, so sent bytes are not resent.
        val begin = maxOf(socketDataWriter.contentLength, task.httpGetRequest.rangeStart)
        socketDataWriter.setOffset(begin)
        // Creation and reuse happen under the lock, so concurrent starts share one dispatch.
        val current = synchronized(this) {
            dispatch ?: FileDownloadDispatch(context, FileSliceCachePool(storagePool, params.infoCache, length),
                streamOperation, this).also { dispatch = it }
        }
        current.newCall(params.videoUrl, task.sourceUrlFileName, begin, task.httpGetRequest.rangeEnd, length,
            streamOperation, socketDataWriter, getBridge(0), callback)
        lifecycle.onExit(this)
        // The next chain starts only after newCall has returned.
        nextChain?.startChain(params, socketDataWriter, callback)
    }
}
