/*
 * Gson-mapped balance response holding two separately named balances and a total amount, each read
 * as a Long.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class VirtualCurrencyBalanceData(

    @SerializedName("meidou_balance")
    var meidouBalance: Long,

    @SerializedName("meiye_balance")
    var meiyeBalance: Long,

    @SerializedName("total_amount")
    var total_amount: Long
)
