package com.renvozo.library.apkverify.reader

import android.system.Os
import com.renvozo.library.apkverify.descriptor.FdWrapper
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads parts of an open file into little-endian buffers (ZIP and APK signing data are
 * little-endian).
 */
object FileReader2 {

    /**
     * From [position] to the end of the file: a negative position counts back from the end, a
     * positive one from the start. [flags] is not used; a short read is tried again up to
     * [retries] times. Null when nothing can be read there.
     */
    @JvmStatic
    fun readFromEnd(fd: FdWrapper, position: Long, flags: Int, retries: Int): ByteBuffer? {
        val size = try {
            Os.fstat(fd.fd).st_size
        } catch (e: Exception) {
            return null
        }
        val start = if (position < 0) size + position else position
        if (start < 0 || start >= size) return null
        return read(fd, start, (size - start).toInt(), retries)
    }

    /** [size] bytes at [offset]; null when the file has fewer. */
    @JvmStatic
    fun readAt(fd: FdWrapper, offset: Long, size: Int): ByteBuffer? {
        if (offset < 0 || size <= 0) return null
        return read(fd, offset, size, 2)
    }

    private fun read(fd: FdWrapper, offset: Long, size: Int, retries: Int): ByteBuffer? {
        val out = ByteArray(size)
        var done = 0
        var tries = 0
        try {
            while (done < size) {
                val n = Os.pread(fd.fd, out, done, size - done, offset + done)
                if (n <= 0) {
                    if (++tries > retries) return null
                    continue
                }
                done += n
            }
        } catch (e: Exception) {
            return null
        }
        return ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN)
    }
}
