package com.renvozo.vchatbeauty.subscribe.callback

/** The end of a subscription query: 0 done, 301 nothing to sell (VIP), 1009 no VIP state, 404 failed. */
interface SubQueryCallback {
    fun onQueryResult(errorCode: Int)
}
