package com.renvozo.lib.videocache3.chain

import com.renvozo.lib.videocache3.main.flow.OnFlowCallback

/**
 * What a flow hears from its chains. Chains report through onEnter/onExit/onInterrupted, which are
 * the start, completion and interruption of the chain.
 */
interface OnChainLifecycle {
    fun onChainStart(chain: Chain)

    fun onChainComplete(chain: Chain)

    fun onChainInterrupted(chain: Chain, flowCallback: OnFlowCallback)

    fun onEnter(chain: Chain) = onChainStart(chain)

    fun onExit(chain: Chain) = onChainComplete(chain)

    fun onInterrupted(chain: Chain, flowCallback: OnFlowCallback) = onChainInterrupted(chain, flowCallback)
}
