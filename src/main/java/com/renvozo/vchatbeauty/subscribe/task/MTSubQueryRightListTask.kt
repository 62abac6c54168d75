/*
 * Fetches the user's rights list from MTSub as one step of a task chain. It passes four things to
 * load: the model's need-for-refresh check, the model's setter for the result, the chain's
 * proceed, and a block that sends the request.
 */
package com.renvozo.vchatbeauty.subscribe.task

import com.renvozo.library.mtsub.MTSub
import com.renvozo.vchatbeauty.chain.ChainTask
import com.renvozo.vchatbeauty.chain.TaskRequest
import com.renvozo.vchatbeauty.subscribe.MTSubRequestHelper
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel

/** Loads the user's rights into the model when it needs them. */
class MTSubQueryRightListTask : ChainTask {
    override fun handle(request: TaskRequest, chain: ChainTask.Chain) =
        load(MTSubDataModel.needsRightsRefresh(), MTSubDataModel::setRightsList, chain::proceed) {
            // it is the callback that load passes in. The request data is built anew each time the
            // block runs.
            MTSub.getRightsList(MTSubRequestHelper.buildRightsListReqData(), it)
        }
}
