package com.renvozo.lib.videocache3.main

import com.renvozo.lib.videocache3.main.flow.SocketDataWriter

/**
 * Position keeping of a writer: currentOffset is the next byte of the video to send, status the
 * response state (0 nothing sent, 1 headers sent). A writer is complete once its headers are out.
 */
abstract class BaseSocketDataWriter : SocketDataWriter {
    @Volatile
    var currentOffset: Long = 0L

    @Volatile
    private var status = 0

    override val contentLength: Long
        get() = currentOffset

    override val isComplete: Boolean
        get() = status != 0

    override fun setOffset(offset: Long) {
        currentOffset = offset
    }

    override fun setStatus(status: Int) {
        this.status = status
    }

    override fun flush() {}

    override fun close() {
        flush()
    }

    open fun isInvalid(): Boolean = false
}
