package com.renvozo.lib.videocache3.chain

import android.content.Context
import com.renvozo.lib.videocache3.bean.VideoDataBean
import com.renvozo.lib.videocache3.bean.VideoUrl
import com.renvozo.lib.videocache3.bridge.Bridge
import com.renvozo.lib.videocache3.cache.info.IVideoInfoCache
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.main.flow.FlowTask
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter

/**
 * One link of a flow's chain of responsibility. Links are joined with [append] and the head is
 * taken with [build]; each link does its part of a request and hands it to [nextChain].
 * signal: 0 running, 1 interrupted by the link (the request ends), 2 failed; state -1 (the flow
 * closed) resets it.
 */
abstract class Chain(
    protected val context: Context,
    protected val lifecycle: OnChainLifecycle,
    protected val fileNameGenerator: FileNameGenerator
) {
    class ChainParams(
        val videoUrl: VideoUrl,
        val videoDataBean: VideoDataBean?,
        val flowTask: FlowTask,
        val infoCache: IVideoInfoCache
    )

    abstract val name: String

    var nextChain: Chain? = null
        private set

    private var head: Chain = this

    /** Shared by every link of one chain: slot -> bridge. */
    private var bridges = arrayOfNulls<Bridge>(4)

    @Volatile
    var signal: Int = 0
        protected set

    val isInterrupted: Boolean
        get() = signal != 0

    fun append(next: Chain): Chain {
        var last: Chain = this
        while (last.nextChain != null) last = last.nextChain!!
        last.nextChain = next
        for (i in next.bridges.indices) {
            if (next.bridges[i] != null && bridges[i] == null) bridges[i] = next.bridges[i]
        }
        next.bridges = bridges
        next.head = head
        return this
    }

    fun build(): Chain = head

    fun setBridge(index: Int, bridge: Bridge) {
        bridges[index] = bridge
    }

    fun getBridge(index: Int): Bridge? = bridges[index]

    /** Takes the chain for a new request: a failure of an earlier request no longer stops it. */
    fun lock() {
        var c: Chain? = this
        while (c != null) {
            if (c.signal == 1) c.signal = 0
            c = c.nextChain
        }
    }

    /** Stops this request here. */
    fun interrupt(signal: Int = 1) {
        this.signal = signal
    }

    open fun onStateChanged(state: Int) {
        when (state) {
            -1 -> signal = 0
            2 -> signal = 2
        }
        if (state == -1) nextChain?.onStateChanged(state)
    }

    open fun startChain(params: ChainParams, socketDataWriter: SocketDataWriter, callback: OnFlowCallback) {
    }

    override fun toString(): String = "$name@${Integer.toHexString(hashCode())}"
}
