package com.danikula.videocache

import com.renvozo.chaos.http.HttpConnection

/**
 * Keeps the connection opened while fetching a video's info, so the first read at the offset it
 * stands at goes on with it instead of opening another.
 */
class ConnectionReuseManager {
    private var connection: HttpConnection? = null

    @Synchronized
    fun setConnection(connection: HttpConnection) {
        this.connection = connection
    }

    @Synchronized
    fun hasConnection(): Boolean = connection?.isClosed() == false

    /** The kept connection when it serves from offset 0 (it is handed over once). */
    @Synchronized
    fun getConnection(offset: Int): HttpConnection? {
        val kept = connection ?: return null
        connection = null
        if (offset == 0 && !kept.isClosed()) return kept
        kept.disconnect()
        return null
    }
}
