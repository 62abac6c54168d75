/*
 * May replace params.videoUrl.realPlayUrl with QingCDNProxy's transformed URL. That happens only
 * when setup enabled it, the request is not interrupted, a realPlayUrl exists, and its host passes
 * both the DispatchOnlineConfig and QingCDNProxy checks. In every case it exits and starts the
 * next link. The companion holds the process-wide switch, and startPcdn hands the proxy the
 * configured hosts.
 */
package com.renvozo.lib.videocache3.chain

import android.content.Context
import com.renvozo.chaos.dispatcher.qingcdn.QingCDNProxy
import com.renvozo.lib.videocache3.dispatch.DispatchOnlineConfig
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter
import com.renvozo.lib.videocache3.util.ProxyUrlUtils

/**
 * PCDN: when the PCDN is on and the dispatched host is one of its hosts, the URL to play is the
 * PCDN's form of it. Otherwise the request passes on unchanged.
 */
class QingCDNChain(context: Context, lifecycle: OnChainLifecycle, fileNameGenerator: FileNameGenerator) :
    Chain(context, lifecycle, fileNameGenerator) {

    override val name: String
        get() = "QingCDNChain"

    override fun startChain(params: ChainParams, socketDataWriter: SocketDataWriter, callback: OnFlowCallback) {
        lifecycle.onEnter(this)
        val url = params.videoUrl.realPlayUrl
        // Only realPlayUrl is examined; a request with none passes unchanged.
        if (!isInterrupted && url != null && enabled) {
            val host = ProxyUrlUtils.getHost(url)
            if (DispatchOnlineConfig.isBaishanPcdnHost(host) && QingCDNProxy.isSupportHost(host)) {
                params.videoUrl.realPlayUrl = QingCDNProxy.transformUrl(url, 10_000)
                if (VideoCacheLog.isEnabled()) {
                    VideoCacheLog.logVerbose("QingCDNChain $url -> ${params.videoUrl.realPlayUrl}")
                }
            }
        }
        lifecycle.onExit(this)
        nextChain?.startChain(params, socketDataWriter, callback)
    }

    companion object {
        /**
         * Volatile because setup can run on a thread other than the ones running chains.
         */
        @Volatile
        private var enabled = false

        @JvmStatic
        fun setup(context: Context, enablePCDN: Boolean) {
            enabled = enablePCDN
            // Disabling stops the proxy; enabling does not start it, startPcdn does.
            if (!enablePCDN) QingCDNProxy.stop()
        }

        @JvmStatic
        fun startPcdn(context: Context) {
            // Keeps only hosts mapped to true: {a=true, b=false} gives {a}; missing config gives
            // an empty set.
            val hosts = DispatchOnlineConfig.cdnConfig?.baishan_pcdn_hosts?.filterValues { it }?.keys ?: emptySet()
            QingCDNProxy.start(HashSet(hosts))
        }
    }
}
