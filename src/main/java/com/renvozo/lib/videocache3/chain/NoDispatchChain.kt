/*
 * Provides the play URL without a dispatch service: the source URL passes through
 * Http403RefreshController and the result is stored as both the dispatched and the real play URL.
 * It registers itself as bridge 0, so other chains can refresh a URL after a 403 or report errors.
 * An onError call sets downloadError. The next startChain then marks that there is no play URL and
 * interrupts, instead of passing control on. State -1 clears the flag.
 */
package com.renvozo.lib.videocache3.chain

import android.content.Context

import com.renvozo.lib.videocache3.bridge.DispatchBridge
import com.renvozo.lib.videocache3.dispatch.Http403RefreshController
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter
import com.renvozo.lib.videocache3.statistic.ProxyStateRecorder
import com.renvozo.lib.videocache3.statistic.StatisticManager

class NoDispatchChain(context: Context, lifecycle: OnChainLifecycle, fileNameGenerator: FileNameGenerator) :
    Chain(context, lifecycle, fileNameGenerator), DispatchBridge {

    /**
     * Set by onError and cleared only by onStateChanged(-1).
     */
    private var downloadError = false

    /**
     * Registration happens at construction, before any startChain call.
     */
    init {
        // 将自身注册到下标为0的桥接位置
        setBridge(0, this)
    }

    override fun onStateChanged(state: Int) {
        if (state == -1) {
            if (VideoCacheLog.isEnabled()) {
                VideoCacheLog.logVerbose("reset download error")
            }
            downloadError = false
        }
        super.onStateChanged(state)
    }

    fun getRefreshedUrl(playUrl: String): String? {
        return Http403RefreshController.applyForbiddenRedirect(playUrl)
    }

    override fun refreshPlayUrl(playUrl: String): String? {
        return Http403RefreshController.refresh403Url(fileNameGenerator, playUrl)
    }

    override fun onError(sourceUrl: String, playUrl: String, e: Exception) {
        if (VideoCacheLog.isEnabled()) {
            VideoCacheLog.logWarning("onError ", e)
        }
        downloadError = true
    }

    override val name: String
        get() = "NoDispatchChain"

    override fun startChain(params: ChainParams, socketDataWriter: SocketDataWriter, callback: OnFlowCallback) {
        lifecycle.onEnter(this)
        if (!isInterrupted) {
            if (!downloadError) {
                // Both URL fields get the same value; NoCacheHandleChain later reads realPlayUrl.
                val realPlayUrl = getRefreshedUrl(params.videoUrl.sourceUrl)
                params.videoUrl.dispatchedUrl = realPlayUrl
                params.videoUrl.realPlayUrl = realPlayUrl
                lifecycle.onExit(this)
                nextChain?.startChain(params, socketDataWriter, callback)
                return
            }
            // 视频下载出现了错误
            if (VideoCacheLog.isEnabled()) {
                VideoCacheLog.logVerbose("NoDispatchChain has not url to play")
            }
            val stateRecorder: ProxyStateRecorder? = StatisticManager.getParams(params.flowTask.sourceUrlFileName)
            stateRecorder?.markNoPlayUrl(true)
            // Only state -1 clears downloadError, so this state change leaves the flag set for
            // later starts.
            onStateChanged(2)
            lifecycle.onInterrupted(this, callback)
        }
        // Reached after an interruption and after the error path, so onExit and onStart also
        // follow onInterrupted.
        lifecycle.onExit(this)
        callback.onStart()
    }
}
