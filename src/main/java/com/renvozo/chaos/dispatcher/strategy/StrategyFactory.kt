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

    companion object {
        private val factory by lazy { StrategyFactory() }

        @JvmStatic
        fun getInstance(): StrategyFactory = factory
    }
}
