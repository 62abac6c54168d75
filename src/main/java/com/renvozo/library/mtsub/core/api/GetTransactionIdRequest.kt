/*
 * Sends only what GsonUtils.toParams makes of the transaction-id request data, with no keys added
 * here.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.GetTransactionIdReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/transaction/get_id.json */
class GetTransactionIdRequest(private val reqData: GetTransactionIdReqData) : SubRequest("/v2/transaction/get_id.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
