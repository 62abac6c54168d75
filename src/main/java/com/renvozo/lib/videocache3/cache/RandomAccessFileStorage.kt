package com.renvozo.lib.videocache3.cache

import android.content.Context
import java.io.File
import java.io.RandomAccessFile

class RandomAccessFileStorage : FileStorage {

    companion object

    private var file: RandomAccessFile? = null
    private var totalLength: Long = 0L

    @Synchronized
    override fun write(position: Long, buffer: ByteArray, count: Int): Boolean {
        // Errors from seek or write are caught here, and the method then returns false.
        return file != null && runCatching {
            file?.seek(position)
            file?.write(buffer, 0, count)
        }.isSuccess
    }

    override fun init(context: Context, saveVideoFileToDir: File, totalLength: Long): Boolean {
        this.totalLength = totalLength
        // The file is opened only once. Later calls keep the existing handle but still update
        // totalLength.
        if (file == null) {
            // All data goes into one file named after its directory, e.g. dir "abc" gives
            // "abc/abc.raf".
            val rafFile = File(saveVideoFileToDir, "${saveVideoFileToDir.name}.raf")
            file = RandomAccessFile(rafFile, "rw")
        }
        return file != null
    }

    @Synchronized
    override fun read(position: Long, buffer: ByteArray, count: Int): Int {
        // Stays -1 when no file is open or the read throws.
        var readBytes = -1
        runCatching {
            file?.seek(position)
            readBytes = file?.read(buffer, 0, count) ?: -1
        }

        return readBytes
    }

    @Synchronized
    override fun close() {
        runCatching {
            file?.close()
            file = null
        }

    }

    override fun hasAllPieces(sliceList: List<FileSlicePiece>, saveVideoFileToDir: File, totalLength: Long): Boolean {
        var ahead = false
        for (slice in sliceList) {
            if (slice.end - slice.start > 0) {
                ahead = true
                break
            }
        }

        // The file is checked only if some slice has a non-zero span. It holds the slices once it
        // reaches past the end of each of them.
        return if (ahead) {
            val rafFile = File(saveVideoFileToDir, "${saveVideoFileToDir.name}.raf")
            rafFile.exists() && sliceList.all { it.end < rafFile.length() }
        } else {
            true
        }
    }
}
