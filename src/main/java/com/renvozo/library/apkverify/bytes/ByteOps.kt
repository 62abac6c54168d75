package com.renvozo.library.apkverify.bytes

/**
 * Little-endian reads and the 64-bit finalising mix of the certificate digest.
 */
object ByteOps {
    @JvmStatic
    fun readLong(b: ByteArray, i: Int): Long {
        var v = 0L
        for (k in 7 downTo 0) {
            v = (v shl 8) or (b[i + k].toLong() and 0xffL)
        }
        return v
    }

    @JvmStatic
    fun mix(k: Long): Long {
        var x = k
        x = x xor (x ushr 33)
        x *= -49064778989728563L
        x = x xor (x ushr 33)
        x *= -4265267296055464877L
        x = x xor (x ushr 33)
        return x
    }
}
