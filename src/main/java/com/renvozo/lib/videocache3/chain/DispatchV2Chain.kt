package com.renvozo.lib.videocache3.chain

import android.content.Context
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import com.renvozo.lib.videocache3.dispatch.DispatchControllerV2
import com.renvozo.lib.videocache3.dispatch.Http403RefreshController
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.main.VideoResolution
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.util.ProxyUrlUtils

/**
 * Dispatch: picks the URL to play (the file of the wanted resolution, on the backup CDN host with
 * the fewest errors) and is the dispatch bridge of the later links (errors, 403 refresh, backup).
 */
class DispatchV2Chain(context: Context, lifecycle: OnChainLifecycle, fileNameGenerator: FileNameGenerator) :
    Chain(context, lifecycle, fileNameGenerator), DispatchBridge {

    init {
        setBridge(0, this)
    }

    override val name: String
        get() = "DispatchV2Chain"

    override fun onError(sourceUrl: String, playUrl: String, e: Exception) {
        controller.onError(sourceUrl, playUrl, e)
    }

    override fun refreshPlayUrl(playUrl: String): String? =
        Http403RefreshController.refresh403Url(fileNameGenerator, playUrl)

    /** The same file on the best host left after the errors recorded so far. */
    override fun getBackupUrl(playUrl: String): String? {
        val url = controller.getBestPlayUrl(playUrl, ProxyUrlUtils.getUrlParams(playUrl))
        return if (url == null || url == playUrl) null else url
    }

    override fun startChain(params: ChainParams, socketDataWriter: SocketDataWriter, callback: OnFlowCallback) {
        lifecycle.onEnter(this)
        if (!isInterrupted) {
            val resolution = params.flowTask.proxyUrlParams?.videoResolution ?: VideoResolution.VIDEO_720
            val sourceUrl = params.videoUrl.sourceUrl
            val fileUrl = DispatchControllerV2.getUrlForResolution(sourceUrl, params.videoDataBean, resolution)
            val playUrl = controller.getBestPlayUrl(fileUrl, ProxyUrlUtils.getUrlParams(fileUrl))
            if (playUrl != null) {
                params.videoUrl.dispatchedUrl = playUrl
                params.videoUrl.realPlayUrl = playUrl
                lifecycle.onExit(this)
                nextChain?.startChain(params, socketDataWriter, callback)
                return
            }
            if (VideoCacheLog.isEnabled()) {
                VideoCacheLog.logVerbose("DispatchV2Chain has no url to play")
            }
            StatisticManager.getParams(params.flowTask.sourceUrlFileName)?.markNoPlayUrl(true)
            onStateChanged(2)
            lifecycle.onInterrupted(this, callback)
        }
        lifecycle.onExit(this)
        callback.onStart()
    }

    companion object {
        /** One for all videos, so each video knows the hosts that failed for the others. */
        private val controller by lazy {
            DispatchControllerV2(object : FileNameGenerator {
                override fun generate(url: String): String = ProxyUrlUtils.getFileName(url)
            })
        }

        @JvmStatic
        fun resetHostErrors() = controller.resetHostErrors()
    }
}
