package com.renvozo.lib.videocache3.cache

import com.renvozo.lib.videocache3.cache.info.IVideoInfoCache

/**
 * The cache of one video as the slice workers see it: its storage (bytes), its info cache
 * (which ranges are there) and the slice locks. Downloaded bytes go in through [save].
 */
class FileSliceCachePool(
    val storagePool: FileStoragePool,
    val infoCache: IVideoInfoCache,
    val fileLength: Long
) {
    val storage: FileStorage get() = storagePool.storage

    /** Stores count bytes at position and marks them downloaded. */
    fun save(position: Long, buffer: ByteArray, count: Int): Boolean {
        if (count <= 0) return true
        if (!storage.write(position, buffer, count)) return false
        infoCache.addPiece(position, position + count - 1)
        return true
    }

    fun coveredEnd(position: Long): Long = infoCache.coveredEnd(position)

    fun isComplete(): Boolean = fileLength > 0 && coveredEnd(0) >= fileLength - 1
}
