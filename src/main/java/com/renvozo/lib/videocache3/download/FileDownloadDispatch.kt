/*
 * Starts a background read task for each requested byte range of a video and downloads the slices
 * that task needs. newCall builds a FileSliceReadTask over the shared FileSliceImpl and hands it
 * to a background executor. That task and the slice code call back through submitDownloadTask and
 * removeDownloadTask, which forward FileRequests to a SharedSliceDownloadPool. A volatile shutdown
 * flag, together with the interrupt state of the creating thread, blocks new submissions. An
 * optional HttpResponseCache, guarded by this object's monitor, is passed along with each
 * submitted request.
 */
package com.renvozo.lib.videocache3.download

import android.content.Context
import com.renvozo.lib.videocache3.bean.VideoUrl
import com.renvozo.lib.videocache3.bridge.Bridge
import com.renvozo.lib.videocache3.cache.FileSliceCachePool
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.http.HttpResponseCache
import com.renvozo.lib.videocache3.listener.OnFileDownloadTask
import com.renvozo.lib.videocache3.listener.OnFileStreamOperation
import com.renvozo.lib.videocache3.listener.ThreadStateMonitor
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter
import com.renvozo.lib.videocache3.slice.FileSliceImpl
import com.renvozo.lib.videocache3.slice.SharedSliceDownloadPool
import com.renvozo.lib.videocache3.util.GlobalThreadUtils

/**
 * 文件下载分发器
 * 当前读任务要缓存的切片发起下载，双方互相持有，相互回调
 */
internal class FileDownloadDispatch(
    context: Context,
    sliceCachePool: FileSliceCachePool,
    fileStreamOperation: OnFileStreamOperation,
    chain: Chain
) : ThreadStateMonitor,
    OnFileDownloadTask {

    /**
     * Records the thread that constructs the dispatcher; interrupting it makes isShutdown return
     * true even while shutdownFlag is false.
     */
    private val thread: Thread = Thread.currentThread()

    /** http请求的网络缓存 **/
    private var responseCache: HttpResponseCache? = null

    /** 文件切片 **/
    private val fileSlice: FileSliceImpl = FileSliceImpl(sliceCachePool, this,
        fileStreamOperation, chain)

    /** 文件下载任务池 **/
    private val downloadPool: SharedSliceDownloadPool =
        SharedSliceDownloadPool(context, fileSlice, this)

    /** 缓存关闭标志 **/
    @Volatile
    private var shutdownFlag = false

    override fun removeDownloadTask(fileRequest: FileRequest) {
        if (VideoCacheLog.isEnabled()) {
            VideoCacheLog.logVerbose("removeDownloadTask ${fileRequest.start} ${fileRequest.end}")
        }
        downloadPool.remove(fileRequest)
    }

    override fun submitDownloadTask(fileRequest: FileRequest) {
        if (!isShutdown()) {
            // The current response cache is passed along and may be null after resume or shutdown.
            downloadPool.submit(fileRequest, responseCache)
        } else {
            if (VideoCacheLog.isEnabled()) {
                VideoCacheLog.logInfo("submitDownloadTask fail.Because the status is shutdown!")
            }
        }
    }

    override fun isShutdown(): Boolean {
        return shutdownFlag || thread.isInterrupted
    }

    fun newCall(
        videoUrl: VideoUrl,
        sourceUrlFileName: String,
        rangeBegin: Long,
        rangeEnd:Long,
        fileSize: Long,
        fileStreamOperation: OnFileStreamOperation,
        socketDataWriter: SocketDataWriter,
        bridge: Bridge?,
        callback:OnFlowCallback
    ) {
        if (VideoCacheLog.isEnabled()) {
            VideoCacheLog.logDebug("FileDownloadDispatch newCall Range:(${videoUrl.realPlayUrl} $rangeBegin - $rangeEnd / $fileSize)")
        }
        val readTask =
            FileSliceReadTask(
                socketDataWriter,
                fileStreamOperation,
                this,
                fileSlice,
                videoUrl,
                sourceUrlFileName,
                fileSize,
                rangeBegin,
                rangeEnd,
                bridge,
                callback
            )
        // The read task runs asynchronously, so newCall returns without waiting for any data.
        GlobalThreadUtils.execute(readTask)
    }

    /**
     * The flag is cleared first, so submissions are accepted again at once; the earlier cache is
     * closed and dropped, so a new one only arrives through setResponseCache.
     */
    fun resume() {
        shutdownFlag = false
        synchronized(this@FileDownloadDispatch) {
            responseCache?.close()
            responseCache = null
        }
    }

    @Synchronized
    fun setResponseCache(responseCache: HttpResponseCache?) {
        // A null argument is ignored and never clears the cache, since only resume and shutdown do
        // that; a non-null one closes its predecessor before replacing it.
        if (responseCache != null) {
            this.responseCache?.close()
            this.responseCache = responseCache
        }
    }

    /**
     * The flag is set before taking the lock, so submitDownloadTask refuses new requests even
     * while the cache is still being closed.
     */
    fun shutdown() {
        shutdownFlag = true
        synchronized(this@FileDownloadDispatch) {
            responseCache?.close()
            responseCache = null
        }
    }
}
