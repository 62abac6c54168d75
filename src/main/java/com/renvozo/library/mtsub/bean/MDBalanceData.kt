/*
 * Holds a single balance value that Gson reads from the JSON key balance.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class MDBalanceData(
    //美豆余额
    @SerializedName("balance")
    var balance: Long
)
