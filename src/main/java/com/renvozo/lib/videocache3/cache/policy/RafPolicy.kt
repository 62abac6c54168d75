package com.renvozo.lib.videocache3.cache.policy

import java.io.RandomAccessFile

/** How a piece file is read and written: at pieceOffset in a piece of pieceSize bytes. */
interface RafPolicy {
    fun read(file: RandomAccessFile, pieceSize: Long, pieceOffset: Long, bufferOffset: Int, buffer: ByteArray, count: Int): Int

    fun write(file: RandomAccessFile, pieceSize: Long, pieceOffset: Long, bufferOffset: Int, buffer: ByteArray, count: Int)

    fun release(file: RandomAccessFile)
}
