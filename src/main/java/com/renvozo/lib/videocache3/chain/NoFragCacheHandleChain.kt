/*
 * Wraps a private length link followed by a FileCacheHandleChain over a pool of the given storage,
 * both built once per instance. startChain copies bridge 0 to the inner length link, locks it, and
 * runs the inner pair before its own next chain. State changes go to the inner length link before
 * this link's own handling.
 */
package com.renvozo.lib.videocache3.chain

import android.content.Context
import com.renvozo.lib.videocache3.cache.FileStorage
import com.renvozo.lib.videocache3.cache.FileStoragePool
import com.renvozo.lib.videocache3.main.FileNameGenerator
import com.renvozo.lib.videocache3.main.flow.OnFlowCallback
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter

/**
 * The whole-file cache: the video is kept in one file. With no length link before it, it learns the
 * length itself, then serves like the piece cache.
 */
class NoFragCacheHandleChain(
    context: Context,
    lifecycle: OnChainLifecycle,
    fileNameGenerator: FileNameGenerator,
    fileStorage: FileStorage,
    filePath: String
) : Chain(context, lifecycle, fileNameGenerator) {

    private val lengthChain = GetFileLengthChain(context, lifecycle, fileNameGenerator)
    /**
     * Built once, so its dispatch and storage pool persist across requests through this instance.
     */
    private val handleChain = FileCacheHandleChain(context, lifecycle, filePath, FileStoragePool(fileStorage), fileNameGenerator)

    init {
        lengthChain.append(handleChain)
    }

    override val name: String
        get() = "NoFragCacheHandleChain"

    override fun onStateChanged(state: Int) {
        lengthChain.onStateChanged(state)
        super.onStateChanged(state)
    }

    override fun startChain(params: ChainParams, socketDataWriter: SocketDataWriter, callback: OnFlowCallback) {
        lifecycle.onEnter(this)
        if (isInterrupted) {
            lifecycle.onExit(this)
            callback.onStart()
            return
        }
        // Copied on every start, so the inner link uses the current bridge for 403 refreshes and
        // error reports.
        getBridge(0)?.let { lengthChain.setBridge(0, it) }
        lengthChain.lock()
        lifecycle.onExit(this)
        lengthChain.startChain(params, socketDataWriter, callback)
        // Runs after the inner pair returns, whether or not they interrupted.
        nextChain?.startChain(params, socketDataWriter, callback)
    }
}
