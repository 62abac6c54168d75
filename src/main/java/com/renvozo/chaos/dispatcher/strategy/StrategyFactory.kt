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

    /** What the file choice is made on: network type, device class, and the URL's own ask. */
    class StrategySupport(private val context: android.content.Context?) {
        fun getNetworkParam(): Int {
            val available = com.renvozo.chaos.ChaosCoreService.getHttpProvider()?.isNetworkAvailable()
                ?: com.renvozo.chaos.utils.NetUtil.isNetworkAvailable(context)
            return if (available) 1 else 0
        }

        /** The screen's short side in pixels (0 unknown). */
        fun getDeviceParam(): Int = context?.resources?.displayMetrics?.let { minOf(it.widthPixels, it.heightPixels) } ?: 0

        /** A resolution the URL asks for ("r=" query), 0 none. */
        fun getUrlParam(url: String): Int =
            android.net.Uri.parse(url).getQueryParameter("r")?.toIntOrNull() ?: 0
    }

    /** Connect and read timeouts, ms: a retry (or a later attempt) waits longer, up to 3 times the base. */
    class Strategy(private val connectTimeoutMs: Long, private val readTimeoutMs: Long) {
        /**
         * The file to play: the asked resolution if there is one, else the highest at most the
         * screen's short side (any when unknown), the highest bitrate of that resolution; on no
         * network the lowest bitrate.
         */
        fun selectOptimalFile(network: Int, device: Int, urlParam: Int, files: Array<com.renvozo.chaos.dispatcher.bean.FileBean>?): com.renvozo.chaos.dispatcher.bean.FileBean? {
            val usable = files?.filter { !it.filename.isNullOrEmpty() } ?: return null
            if (usable.isEmpty()) return null
            if (network == 0) return usable.minByOrNull { it.bitrate }
            val wanted = usable.filter { urlParam > 0 && it.resolution == urlParam }
            if (wanted.isNotEmpty()) return wanted.maxByOrNull { it.bitrate }
            val fitting = usable.filter { device <= 0 || it.resolution <= device }.ifEmpty { usable }
            val best = fitting.maxOf { it.resolution }
            return fitting.filter { it.resolution == best }.maxByOrNull { it.bitrate }
        }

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

        @Volatile
        private var support = StrategySupport(null)

        @JvmStatic
        fun getStrategySupport(): StrategySupport = support

        @JvmStatic
        fun setStrategySupport(newSupport: StrategySupport) {
            support = newSupport
        }

        @JvmStatic
        fun setStrategy(newStrategy: Strategy) {
            strategy = newStrategy
        }

        private val factory by lazy { StrategyFactory() }

        @JvmStatic
        fun getInstance(): StrategyFactory = factory
    }
}
