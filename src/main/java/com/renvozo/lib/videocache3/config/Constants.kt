package com.renvozo.lib.videocache3.config

object Constants {
    /** Bytes copied from the cache to the socket in one read. */
    const val READ_BUFFER_SIZE = 8 * 1024

    /** Bytes one download slice covers. */
    const val SLICE_SIZE = 256 * 1024L

    @JvmStatic
    fun getReadBufferSize(): Int = READ_BUFFER_SIZE
}
