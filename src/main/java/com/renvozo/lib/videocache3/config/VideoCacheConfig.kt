package com.renvozo.lib.videocache3.config

import android.content.Context
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.strategy.HttpMovedRetryStrategy
import com.renvozo.lib.videocache3.util.ProxyUrlUtils
import java.security.MessageDigest

/**
 * Settings of the video cache. As a [FileNameGenerator] it names a video's cache entry: the MD5 of
 * its URL without query, so the same video under fresh signatures shares one entry.
 */
class VideoCacheConfig(
    private val context: Context,
    val httpMovedRetryStrategy: HttpMovedRetryStrategy = HttpMovedRetryStrategy.FOLLOW
) : FileNameGenerator {

    fun getContext(): Context = context

    fun generateKey(url: String): String = generate(url)

    override fun generate(url: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(ProxyUrlUtils.stripQuery(url).toByteArray())
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
