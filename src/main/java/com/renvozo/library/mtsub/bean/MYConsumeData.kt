/*
 * Models a page of consumption records, like the recharge page but with list declared before
 * cursor, which sets the positional constructor order.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class MYConsumeData(

        @SerializedName("list")
        var list: List<ConsumeItem> = listOf(),

        @SerializedName("cursor")
        var cursor: String = ""
) {
        /**
         * One consumption record; none of its four fields has a default.
         */
        data class ConsumeItem(

                @SerializedName("order_id")
                var order_id: String,

                @SerializedName("pay_time")
                var pay_time: Long,

                @SerializedName("product_name")
                var product_name: String,

                @SerializedName("amount")
                var amount: Int
        )
}
