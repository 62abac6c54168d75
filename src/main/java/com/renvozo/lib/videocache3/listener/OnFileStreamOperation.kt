package com.renvozo.lib.videocache3.listener

import com.renvozo.lib.videocache3.main.flow.SocketDataWriter

/** Moves cached bytes: [write] sends count cached bytes from position to the writer. */
interface OnFileStreamOperation {
    fun write(socketDataWriter: SocketDataWriter, position: Long, count: Int)
}
