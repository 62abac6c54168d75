package com.renvozo.lib.videocache3.cache.info

import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.cache.FileSlicePiece

/**
 * What is known of one cached video: its info (length, mime, the URL it came from) and which
 * ranges are downloaded. DISK keeps it in the video's cache directory, MEMORY for the process only.
 */
interface IVideoInfoCache {
    enum class Mode { DISK, MEMORY }

    fun getInfo(): LastVideoInfoBean?

    fun saveInfo(info: LastVideoInfoBean)

    /** Downloaded ranges, sorted and merged. */
    fun getPieces(): List<FileSlicePiece>

    /** Marks [start, end] downloaded. */
    fun addPiece(start: Long, end: Long)

    /** The last downloaded byte from position on (contiguous), or -1 when position is not downloaded. */
    fun coveredEnd(position: Long): Long

    fun clearPieces()

    /** Writes what changed (DISK). */
    fun flush()

    companion object {
        @JvmStatic
        fun create(mode: Mode, filePath: String): IVideoInfoCache = VideoInfoCache(mode, filePath)
    }
}
