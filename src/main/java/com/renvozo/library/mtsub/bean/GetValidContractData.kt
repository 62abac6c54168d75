/*
 * Gson maps a valid-contracts response into a nullable list of ListData entries. Each entry holds
 * one contract's amount, validity window, period, status, currency and receiver.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * data stays null when the data key is absent or null, so callers must check for null as well as
 * for an empty list.
 */
data class GetValidContractData(
    @SerializedName("data")
    var data: List<ListData>? = null
) {
    /**
     * Every parameter has a default, so Kotlin generates a no-argument constructor and missing
     * keys keep zeros or empty strings.
     */
    data class ListData(
        @SerializedName("contract_id")
        var contract_id: Long = 0L,
        @SerializedName("plan_amount")
        var plan_amount: Long = 0L,
        @SerializedName("valid_time")
        var valid_time: Long = 0L,
        @SerializedName("invalid_time")
        var invalid_time: Long = 0L,
        @SerializedName("money_unit")
        var money_unit: String = "",
        @SerializedName("product_name")
        var product_name: String = "",
        @SerializedName("sub_period")
        var sub_period: Int = 0,
        @SerializedName("sub_period_duration")
        var sub_period_duration: Int = 0,
        @SerializedName("user_contract_status")
        var user_contract_status: Int = 0,
        @SerializedName("money_symbol")
        var money_symbol: String = "",
        @SerializedName("commodity_id")
        var commodity_id: String = "",
        @SerializedName("receiver_type")
        var receiver_type: Long = 0L,
        @SerializedName("receiver_id")
        var receiver_id: Long = 0L,
        @SerializedName("receiver_gid")
        var receiver_gid: Long = 0L,
        @SerializedName("next_withhold_time")
        var next_withhold_time: Long = 0L
    )
}
