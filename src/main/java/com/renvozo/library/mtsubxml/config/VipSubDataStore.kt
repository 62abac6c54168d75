package com.renvozo.library.mtsubxml.config

import com.renvozo.library.mtsub.bean.GetValidContractData

/** What the window module last heard from the server and shows again without asking. */
object VipSubDataStore {
    private var cachedContract: GetValidContractData.ListData? = null

    @JvmStatic
    fun getCachedContract(): GetValidContractData.ListData? = cachedContract

    @JvmStatic
    fun setCachedContract(contract: GetValidContractData.ListData?) {
        cachedContract = contract
    }
}
