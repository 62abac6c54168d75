package com.renvozo.vchatbeauty.subscribe.task

import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.ErrorData
import com.renvozo.library.mtsub.bean.RightsListData
import com.renvozo.vchatbeauty.chain.ChainTask
import com.renvozo.vchatbeauty.chain.TaskRequest
import com.renvozo.vchatbeauty.subscribe.MTSubRequestHelper
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel

/** Loads the user's rights into the model when it needs them. */
class MTSubQueryRightListTask : ChainTask {
    override fun handle(request: TaskRequest, chain: ChainTask.Chain) {
        if (!MTSubDataModel.needsRightsRefresh()) {
            chain.proceed()
            return
        }
        MTSub.getRightsList(MTSubRequestHelper.buildRightsListReqData(), object : MTSub.RequestCallback<RightsListData> {
            override fun onSuccess(requestBody: RightsListData) {
                MTSubDataModel.setRightsList(requestBody)
                chain.proceed()
            }

            override fun onFailure(error: ErrorData) {
                chain.proceed()
            }
        })
    }
}
