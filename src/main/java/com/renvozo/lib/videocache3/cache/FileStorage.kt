package com.renvozo.lib.videocache3.cache

import android.content.Context
import java.io.File

/** Where the bytes of one cached video are kept (one file, or fixed pieces). */
interface FileStorage {
    fun init(context: Context, saveVideoFileToDir: File, totalLength: Long): Boolean

    fun read(position: Long, buffer: ByteArray, count: Int): Int

    fun write(position: Long, buffer: ByteArray, count: Int): Boolean

    fun close()

    /** Whether the files holding every given range are on disk. */
    fun hasAllPieces(sliceList: List<FileSlicePiece>, saveVideoFileToDir: File, totalLength: Long): Boolean
}
