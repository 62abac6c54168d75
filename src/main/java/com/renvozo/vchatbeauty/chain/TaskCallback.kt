package com.renvozo.vchatbeauty.chain

/** The end of a chain: completed with a code (0 when every task ran), or failed. */
interface TaskCallback {
    fun onComplete(errorCode: Int)
    fun onFailure()
}
