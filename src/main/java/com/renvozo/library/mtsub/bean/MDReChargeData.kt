/*
 * Models a page of recharge records: a cursor and a list of items, both defaulting to empty, which
 * also gives the class a no-argument constructor.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class MDReChargeData(

        @SerializedName("cursor")
        var cursor: String = "",

        @SerializedName("list")
        var list: List<ReChargeItem> = listOf()
) {
        /**
         * One recharge record; no field has a default, so all seven must be given when it is built
         * in Kotlin.
         */
        data class ReChargeItem(

                @SerializedName("product_name")
                var product_name: String,

                @SerializedName("pay_channel")
                var pay_channel: String,

                @SerializedName("pay_time")
                var pay_time: Long,

                @SerializedName("order_id")
                var order_id: String,

                @SerializedName("amount")
                var amount: Int,

                @SerializedName("money_unit")
                var money_unit: String,

                @SerializedName("money_symbol")
                var money_symbol: String
        )
}
