package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.TransactionCreateReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/transaction/create.json */
class TransactionCreateRequest(private val reqData: TransactionCreateReqData) : SubRequest("/v2/transaction/create.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
