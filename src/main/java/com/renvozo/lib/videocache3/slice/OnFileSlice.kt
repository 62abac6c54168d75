package com.renvozo.lib.videocache3.slice

import com.renvozo.lib.videocache3.download.FileSliceReadTask

/** What a read task asks of the slices of its video. */
interface OnFileSlice {
    /** -1 end of the range, -3 download failed for good, -2 not there yet, else bytes ready at position. */
    fun dispatchRead(readTask: FileSliceReadTask, position: Long, bufferSize: Int, fileSize: Long): Int

    fun detachReadTask(readTask: FileSliceReadTask)
}
