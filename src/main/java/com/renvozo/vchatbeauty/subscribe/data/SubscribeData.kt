package com.renvozo.vchatbeauty.subscribe.data

import com.renvozo.library.mtsub.bean.ProductListData

/** One product offered in the subscribe dialog, with where the request for it came from. */
class SubscribeData(val product: ProductListData.ListData?, val source: String = "") {
    var requestParams: SubscribeRequestParams? = null
}
