package com.renvozo.vchatbeauty.subscribe.task

import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.EntranceProductReqData
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.bean.VipInfoData
import com.renvozo.vchatbeauty.chain.ChainTask
import com.renvozo.vchatbeauty.chain.TaskRequest
import com.renvozo.vchatbeauty.subscribe.MTSubRequestHelper
import com.renvozo.vchatbeauty.subscribe.data.SubTaskData
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel

/**
 * Loads the VIP state into the model when it needs it. For an entrance request it then ends the
 * chain with 301 when the user is already subscribed (nothing to sell), with 1009 when the VIP
 * state could not be had, and otherwise loads the entrance's products (and the default
 * entrance's, when asked) into the model.
 */
class MTSubGetVipInfoTask : ChainTask {

    override fun handle(request: TaskRequest, chain: ChainTask.Chain) {
        val taskData = request.getData<SubTaskData>("SubscribeData")
        if (!MTSubDataModel.needsVipRefresh()) {
            afterVipInfo(taskData, chain)
            return
        }
        MTSub.getVipInfo(MTSubRequestHelper.buildVipInfoReqData(), object : MTSub.RequestCallback<VipInfoData> {
            override fun onSuccess(requestBody: VipInfoData) {
                MTSubDataModel.setVipInfo(requestBody)
                afterVipInfo(taskData, chain)
            }

            override fun onFailure(error: ErrorData) {
                if (taskData?.requestData?.entranceReqData != null) chain.complete(1009) else chain.proceed()
            }
        })
    }

    private fun afterVipInfo(taskData: SubTaskData?, chain: ChainTask.Chain) {
        val entrance = taskData?.requestData?.entranceReqData
        if (entrance == null) {
            chain.proceed()
            return
        }
        if (MTSubDataModel.isSubscribed()) {
            chain.complete(301)
            return
        }
        val fallback = taskData.requestData.defaultEntranceReqData
        loadEntrance(entrance) {
            if (fallback == null) chain.proceed() else loadEntrance(fallback) { chain.proceed() }
        }
    }

    private fun loadEntrance(reqData: EntranceProductReqData, next: () -> Unit) =
        load<ProductListData>(true, { MTSubDataModel.productMap[reqData.entrance_id] = it }, next) {
            MTSub.getEntranceProduct(reqData, it)
        }
}
