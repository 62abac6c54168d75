package com.renvozo.lib.videocache3.main.flow

/**
 * Flow处理回调
 */
interface OnFlowCallback {
    /**
     * This has an empty default, so implementers need to supply only the other three.
     */
    fun onStart() {}

    fun onSuccess()

    /**
     * CacheFlow calls this when a chain is interrupted with signal 1.
     */
    fun onFinish()

    fun onInterrupted()

    /** A request that cannot be served any further ends like a finished one. */
    fun onFail() = onFinish()

    fun onForceRetry() {}
}
