package com.renvozo.library.mtsubxml.api.ext

import com.renvozo.library.mtsub.bean.GetValidContractData
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.util.ResourcesUtils

/** The contract's state for the user: 1 signed (auto-renew on), anything else off. */
fun GetValidContractData.ListData.contractStatusText(): String = ResourcesUtils.getString(
    if (user_contract_status == 1) R.string.mtsub_vip__activity_vip_manger_contract_on
    else R.string.mtsub_vip__activity_vip_manger_contract_off
)
