/*
 * Gson-mapped model of a user's contract list response. Each ListData entry describes one contract
 * with its amounts, times, receiver and currency, and nests a VipStatus validity window.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class UserContractData(
    @SerializedName("data")
    var data: List<ListData> ?= null
) {

    /**
     * One contract entry. Every field except vip_status has a default, so the Kotlin constructor
     * can be called with vip_status alone.
     */
    data class ListData (
        @SerializedName("invalid_time")
        var invalid_time: Long = 0,
        @SerializedName("next_withhold_time")
        var next_withhold_time: Long = 0,
        @SerializedName("contract_id")
        var contract_id: Long = 0,
        @SerializedName("plan_amount")
        var plan_amount: Long = 0,
        @SerializedName("valid_time")
        var valid_time: Long = 0,
        @SerializedName("receiver_id")
        var receiver_id: Long = 0,
        @SerializedName("receiver_type")
        var receiver_type: Long = 0,
        @SerializedName("receiver_gid")
        var receiver_gid: Long = 0,
        @SerializedName("money_unit")
        var money_unit: String = "",
        @SerializedName("money_symbol")
        var money_symbol: String = "",
        @SerializedName("sub_period")
        var sub_period: Long = 0,
        @SerializedName("vip_status")
        var vip_status: VipStatus
    )

    /**
     * Validity window of the VIP status tied to a contract, as two Long values.
     */
    data class VipStatus (
        @SerializedName("invalid_time")
        var invalid_time: Long = 0,
        @SerializedName("valid_time")
        var valid_time: Long = 0
    )
}
