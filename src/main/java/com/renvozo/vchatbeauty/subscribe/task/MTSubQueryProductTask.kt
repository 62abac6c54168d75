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
        if (reqData == null || !MTSubDataModel.needsProductRefresh()) {
            chain.proceed()
            return
        }
        MTSub.getProductList(reqData, object : MTSub.RequestCallback<ProductListData> {
            override fun onSuccess(requestBody: ProductListData) {
                MTSubDataModel.setProductList(requestBody)
                chain.proceed()
            }

            override fun onFailure(error: ErrorData) {
                chain.proceed()
            }
        })
    }
}
