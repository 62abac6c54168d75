package com.renvozo.chaos.dispatcher.strategy

import android.media.MediaCodecList

/** Which hardware decoder plays each codec: the first non-software decoder of the MIME type, or none. */
class StrategyFactory private constructor() {

    fun getAvcDecoderName(): String? = decoderFor("video/avc")

    fun getHevcDecoderName(): String? = decoderFor("video/hevc")

    private fun decoderFor(mime: String): String? = try {
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull { info ->
            !info.isEncoder && info.supportedTypes.any { it.equals(mime, true) } &&
                    !info.name.startsWith("OMX.google.") && !info.name.startsWith("c2.android.")
        }?.name
    } catch (e: Exception) {
        null
    }

    /** Connect and read timeouts, ms: a retry (or a later attempt) waits longer, up to 3 times the base. */
    class Strategy(private val connectTimeoutMs: Long, private val readTimeoutMs: Long) {
        fun getConnectTimeout(retry: Boolean, attempt: Int): Long =
            connectTimeoutMs * if (retry) minOf(attempt + 2, 3) else 1

        fun getReadTimeout(retry: Boolean, attempt: Int): Long =
            readTimeoutMs * if (retry) minOf(attempt + 2, 3) else 1
    }

    companion object {
        @Volatile
        private var strategy = Strategy(3000L, 5000L)

        @JvmStatic
        fun getStrategy(): Strategy = strategy

        @JvmStatic
        fun setStrategy(newStrategy: Strategy) {
            strategy = newStrategy
        }

        private val factory by lazy { StrategyFactory() }

        @JvmStatic
        fun getInstance(): StrategyFactory = factory
    }
}
