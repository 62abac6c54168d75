package com.renvozo.lib.videocache3.main

/** Names the cache entry of a URL. */
interface FileNameGenerator {
    fun generate(url: String): String
}
