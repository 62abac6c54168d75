package com.renvozo.lib.videocache3.main

/** The player in front of the proxy, asked how far it has played. */
interface ProxyPlayer {
    fun getPlayedTime(): Long
    fun getDuration(): Long
    fun isActive(): Boolean
}
