/*
 * dispatchRead returns how many bytes a reader may take from the cache now. Otherwise it returns
 * -1 past the requested range, -2 while a download is pending and -3 once retries are exhausted.
 * On a miss it submits a download of the whole slice around the position, unless the slice is
 * locked. Read tasks stay in a set until detachReadTask removes them and flushes the info cache.
 */
package com.renvozo.lib.videocache3.slice

import com.renvozo.lib.videocache3.cache.FileSliceCachePool
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.config.Constants
import com.renvozo.lib.videocache3.download.FileRequest
import com.renvozo.lib.videocache3.download.FileSliceReadTask
import com.renvozo.lib.videocache3.listener.OnFileDownloadTask
import com.renvozo.lib.videocache3.listener.OnFileStreamOperation
import com.renvozo.lib.videocache3.main.VideoCacheLog
import java.util.Collections

/**
 * The slices of one video, [Constants.SLICE_SIZE] bytes each. A read at a position that is not
 * cached asks for a download of the rest of its slice; the download tasks write into the cache pool,
 * the reads see the bytes once they are there.
 */
internal class FileSliceImpl(
    val sliceCachePool: FileSliceCachePool,
    private val downloadTask: OnFileDownloadTask,
    private val fileStreamOperation: OnFileStreamOperation,
    val chain: Chain
) : OnFileSlice {

    /**
     * A synchronized set, so adds and removes do not corrupt it.
     */
    private val readTasks = Collections.synchronizedSet(HashSet<FileSliceReadTask>())

    override fun dispatchRead(readTask: FileSliceReadTask, position: Long, bufferSize: Int, fileSize: Long): Int {
        readTasks.add(readTask)
        // A negative range end, or one beyond the file, becomes the last byte; with fileSize 1000
        // and rangeEnd -1 it is 999.
        val last = if (readTask.rangeEnd < 0 || readTask.rangeEnd >= fileSize) fileSize - 1 else readTask.rangeEnd
        if (position > last) return -1
        val covered = sliceCachePool.coveredEnd(position)
        // The cached run starts at position only when its end is at or past it.
        if (covered >= position) {
            // Example: position 100, covered 499, last 999 and buffer 256 give min(256, 400) =
            // 256.
            return minOf(bufferSize.toLong(), minOf(covered, last) - position + 1).toInt()
        }
        // No new download is started once the task has used up its retries.
        if (readTask.isRetryExhausted) return -3
        // Rounds the position down to the start of its slice.
        val sliceStart = position / Constants.SLICE_SIZE * Constants.SLICE_SIZE
        // A locked slice is not submitted again, but the reader still gets -2 and waits.
        if (!sliceCachePool.storagePool.lockPool.isLocked(sliceStart)) {
            // The last slice is cut at the file's final byte.
            val sliceEnd = minOf(sliceStart + Constants.SLICE_SIZE - 1, fileSize - 1)
            val url = readTask.videoUrl.realPlayUrl ?: readTask.videoUrl.sourceUrl
            if (VideoCacheLog.isEnabled()) {
                VideoCacheLog.logVerbose("slice miss at $position, download $sliceStart-$sliceEnd")
            }
            // The request covers the whole slice even though the read begins at position inside
            // it.
            downloadTask.submitDownloadTask(
                FileRequest(url, readTask.videoUrl, readTask.sourceUrlFileName, sliceStart, sliceEnd,
                    position, fileSize, readTask)
            )
        }
        return -2
    }

    override fun detachReadTask(readTask: FileSliceReadTask) {
        readTasks.remove(readTask)
        // Cache info is flushed whenever a reader leaves.
        sliceCachePool.infoCache.flush()
    }

    fun getStreamOperation(): OnFileStreamOperation = fileStreamOperation
}
