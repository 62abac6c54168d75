package com.renvozo.vchatbeauty.subscribe.task

import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.vchatbeauty.chain.ChainTask
import com.renvozo.vchatbeauty.chain.TaskRequest
import com.renvozo.vchatbeauty.subscribe.data.SubTaskData
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel

/** Loads the product list into the model when the request asks for it and the model needs it. */
class MTSubQueryProductTask : ChainTask {
    override fun handle(request: TaskRequest, chain: ChainTask.Chain) {
        val reqData = request.getData<SubTaskData>("SubscribeData")?.requestData?.productListReqData
        if (reqData == null) return chain.proceed()
        load<ProductListData>(MTSubDataModel.needsProductRefresh(), MTSubDataModel::setProductList, chain::proceed) {
            MTSub.getProductList(reqData, it)
        }
    }
}

/**
 * The query tasks' step: when needed, sends the request (call) and keeps its answer (store); then,
 * answered or not, goes on (next).
 */
internal fun <T> load(needed: Boolean, store: (T) -> Unit, next: () -> Unit, call: (MTSub.RequestCallback<T>) -> Unit) {
    if (!needed) {
        next()
        return
    }
    call(object : MTSub.RequestCallback<T> {
        override fun onSuccess(requestBody: T) {
            store(requestBody)
            next()
        }

        override fun onFailure(error: ErrorData) = next()
    })
}
