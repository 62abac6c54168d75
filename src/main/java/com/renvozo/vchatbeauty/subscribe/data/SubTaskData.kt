package com.renvozo.vchatbeauty.subscribe.data

import com.renvozo.library.mtsub.bean.EntranceProductReqData
import com.renvozo.library.mtsub.bean.ProductListReqData

/** What the subscription query tasks share: the subscribe data and the requests to send. */
class SubTaskData private constructor(val subscribeData: SubscribeData) {

    class RequestData {
        var productListReqData: ProductListReqData? = null
        var entranceReqData: EntranceProductReqData? = null
        var defaultEntranceReqData: EntranceProductReqData? = null
    }

    val requestData = RequestData()

    companion object {
        fun create(subscribeData: SubscribeData): SubTaskData = SubTaskData(subscribeData)
    }
}
