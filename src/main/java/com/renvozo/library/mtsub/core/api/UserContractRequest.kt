/*
 * Queries the user's contracts: the request bean's non-null fields become string parameters, and
 * nested values become JSON text.
 */
package com.renvozo.library.mtsub.core.api

import com.renvozo.library.mtsub.bean.UserContractReqData
import com.renvozo.library.mtsub.core.gson.GsonUtils

/** /v2/contract/user_contract.json */
class UserContractRequest(private val reqData: UserContractReqData) : SubRequest("/v2/contract/user_contract.json") {

    override fun getParams(): Map<String, String> = GsonUtils.toParams(reqData)
}
