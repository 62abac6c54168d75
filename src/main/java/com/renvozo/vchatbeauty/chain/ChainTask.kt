package com.renvozo.vchatbeauty.chain

/**
 * One step of a [ChainedHandler]: it works on the request, then hands it on with
 * [Chain.proceed], or ends the chain with [Chain.complete] or [Chain.fail].
 */
interface ChainTask {
    fun handle(request: TaskRequest, chain: Chain)

    interface Chain {
        fun proceed()
        fun complete(errorCode: Int)
        fun fail()
    }
}
