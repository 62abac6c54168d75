/*
 * Sends a TransferData bean to the transfer_data endpoint, with its non-null fields flattened into
 * string parameters by GsonUtils.toParams.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.TransferData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/transaction/transfer_data.json */
class TransferDataRequest(private val reqData: TransferData) : SubRequest("/v2/transaction/transfer_data.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
