/*
 * Gson request body for creating a transaction, written under the snake_case keys in each
 * SerializedName; the four constructor values must be given and the body properties fall back to
 * their defaults.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class TransactionCreateReqData(
    @SerializedName("product_id")
    var product_id: String,
    @SerializedName("buyer_type")
    var buyer_type: Int,
    @SerializedName("buyer_id")
    var buyer_id: String,
    @SerializedName("product_type")
    var product_type: Int
) {

    /**
     * The body properties are left out of the generated equals, hashCode, copy and toString, which
     * use only the constructor values.
     */
    @SerializedName("transferData")
    var transferData: TransferData? = null

    @SerializedName("product_group_id")
    var product_group_id: String = ""

    @SerializedName("third_product_id")
    var third_product_id: String = ""

    @SerializedName("platform")
    var platform: Int = 1

    @SerializedName("promotion_id")
    var promotion_id: Long = -1

    @SerializedName("transfer_id")
    var transfer_id: String = ""
}
