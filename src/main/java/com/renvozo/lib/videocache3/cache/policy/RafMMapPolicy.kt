/*
 * Maps each piece file once, read and write from offset 0 over pieceSize bytes, and caches the
 * mapping by file object identity. Reads and writes copy through the mapping, clipped at the end
 * of the piece. release forces the mapping's changes to disk and drops it.
 */
package com.renvozo.lib.videocache3.cache.policy

import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.IdentityHashMap

/** Piece files mapped into memory once each (the whole piece), read and written through the map. */
class RafMMapPolicy : RafPolicy {
    private val maps = IdentityHashMap<RandomAccessFile, MappedByteBuffer>()

    @Synchronized
    private fun mapOf(file: RandomAccessFile, pieceSize: Long): MappedByteBuffer {
        val mapped = maps[file]
        // A cached map is reused only if it covers the size asked for. A larger pieceSize maps
        // again and replaces the cached one.
        if (mapped != null && mapped.capacity().toLong() >= pieceSize) return mapped
        return file.channel.map(FileChannel.MapMode.READ_WRITE, 0, pieceSize).also { maps[file] = it }
    }

    override fun read(file: RandomAccessFile, pieceSize: Long, pieceOffset: Long, bufferOffset: Int, buffer: ByteArray, count: Int): Int {
        val map = mapOf(file, pieceSize)
        // The copy is clipped to the bytes left in the piece. With pieceSize 1024, offset 1000 and
        // count 100, 24 bytes move.
        val n = minOf(count.toLong(), pieceSize - pieceOffset).toInt()
        if (n <= 0) return 0
        // The buffer's position is shared between threads, so setting it and copying both happen
        // under the map's lock.
        synchronized(map) {
            map.position(pieceOffset.toInt())
            map.get(buffer, bufferOffset, n)
        }
        return n
    }

    override fun write(file: RandomAccessFile, pieceSize: Long, pieceOffset: Long, bufferOffset: Int, buffer: ByteArray, count: Int) {
        val map = mapOf(file, pieceSize)
        val n = minOf(count.toLong(), pieceSize - pieceOffset).toInt()
        if (n <= 0) return
        synchronized(map) {
            map.position(pieceOffset.toInt())
            map.put(buffer, bufferOffset, n)
        }
    }

    @Synchronized
    override fun release(file: RandomAccessFile) {
        maps.remove(file)?.force()
    }
}
