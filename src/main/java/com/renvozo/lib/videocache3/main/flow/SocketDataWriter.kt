/*
 * Output sink for one request: CacheFlow.process hands it to the chain it starts, and chains write
 * video bytes and status through it.
 */
package com.renvozo.lib.videocache3.main.flow

/**
 * 把[Chain]的数据写出到socket
 */
interface SocketDataWriter {

    /**
     * 写入数据
     */
    fun write(socketBytes: ByteArray?, startOffset: Long, length: Int)

    /**
     * 等待数据输出完成
     */
    fun flush()

    fun setOffset(offset: Long)

    fun close()

    /**
     * 获取视频的长度
     */
    val contentLength: Long

    /**
     * 是否已经完成
     */
    val isComplete: Boolean

    fun setStatus(status: Int)
}
