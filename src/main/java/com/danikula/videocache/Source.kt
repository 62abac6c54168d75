package com.danikula.videocache

/** A source of a video's bytes for the proxy cache. */
interface Source {
    @Throws(ProxyCacheException::class)
    fun getContentLength(): Int

    @Throws(ProxyCacheException::class)
    fun open(offset: Int, length: Int)

    @Throws(ProxyCacheException::class)
    fun read(offset: Int, buffer: ByteArray, length: Int): Int

    @Throws(ProxyCacheException::class)
    fun close()
}
