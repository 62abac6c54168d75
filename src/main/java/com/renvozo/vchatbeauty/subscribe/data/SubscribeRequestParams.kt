package com.renvozo.vchatbeauty.subscribe.data

/**
 * A request to show the subscribe dialog for an entrance: how to show it, whether the default
 * entrance stands in, and who hears the result. The lists are filled once the products are known.
 */
class SubscribeRequestParams(
    val entranceId: String,
    val source: String = "",
    val showType: Int = 0,
    val needFallback: Boolean = false
) {
    interface SubscribeCallback {
        fun onResult(data: SubscribeData?)
    }

    interface DialogCallback {
        fun onEntranceUnavailable()
        fun onNoProduct()
    }

    var subscribeCallback: SubscribeCallback? = null
    var dialogCallback: DialogCallback? = null
    var subscribeList: List<SubscribeData> = emptyList()
    var fallbackSubscribeList: List<SubscribeData> = emptyList()
}
