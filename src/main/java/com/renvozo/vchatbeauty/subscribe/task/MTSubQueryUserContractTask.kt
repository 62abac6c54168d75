/*
 * Fetches the subscriber's valid contract from MTSub as one step of a task chain. It passes load
 * the model's need-for-refresh check, the model's setter for the result, the chain's proceed, and
 * a block that sends the request built by MTSubRequestHelper.
 */
package com.renvozo.vchatbeauty.subscribe.task

import com.renvozo.library.mtsub.MTSub
import com.renvozo.library.mtsub.bean.GetValidContractData
import com.renvozo.vchatbeauty.chain.ChainTask
import com.renvozo.vchatbeauty.chain.TaskRequest
import com.renvozo.vchatbeauty.subscribe.MTSubRequestHelper
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel

/** Loads the subscriber's valid auto-renew contract into the model when it needs it. */
class MTSubQueryUserContractTask : ChainTask {
    /**
     * The explicit type argument fixes GetValidContractData as the result type that load passes to
     * setValidContract.
     */
    override fun handle(request: TaskRequest, chain: ChainTask.Chain) =
        load<GetValidContractData>(MTSubDataModel.needsContractRefresh(), MTSubDataModel::setValidContract, chain::proceed) {
            // it is the callback that load passes in. The contract request data is built again
            // each time the block runs.
            MTSub.getValidContract(MTSubRequestHelper.buildValidContractReqData(), it)
        }
}
