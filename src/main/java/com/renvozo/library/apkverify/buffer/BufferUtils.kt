package com.renvozo.library.apkverify.buffer

import java.nio.ByteBuffer

/**
 * Bytes of a buffer.
 */
object BufferUtils {
    /** The buffer's remaining bytes (its position is left as it was); null when there are none. */
    @JvmStatic
    fun toByteArray(buffer: ByteBuffer): ByteArray? {
        val dup = buffer.duplicate()
        if (!dup.hasRemaining()) return null
        val out = ByteArray(dup.remaining())
        dup.get(out)
        return out
    }
}
