package com.renvozo.vchatbeauty.home.dialog

/** Hears a chain of dialogs shown one after another: each one's result, then the end of the chain. */
interface ChainDialogCallback {

    /** A dialog of the chain closed; chainDone when it was accepted; chainType is its place in the chain. */
    fun onChainDialogResult(chainDone: Boolean, chainType: Int)

    fun onChainDialogComplete()
}
