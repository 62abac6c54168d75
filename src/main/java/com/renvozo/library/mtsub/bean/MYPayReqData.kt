/*
 * Gson-mapped payment request carrying app, product, client and settlement fields. Equality and
 * hashing are overridden so the productIds array is compared by content rather than by reference.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class MYPayReqData(
    @SerializedName("appId") val appId: Long = -1,
    @SerializedName("productIds") val productIds: Array<String>,
    @SerializedName("bizClientId") val bizClientId: String,
    @SerializedName("product_infos") val product_infos: List<ProductInfos> = emptyList(),
    @SerializedName("transferId") val transferId: String = "",
    @SerializedName("settlementSource") val settlementSource: Int = 0
) {
    /**
     * Equality checks only appId and the contents of productIds, so requests differing only in
     * bizClientId, product_infos, transferId or settlementSource compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MYPayReqData

        if (appId != other.appId) return false
        if (!productIds.contentEquals(other.productIds)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appId.hashCode()
        // contentHashCode keeps hashing consistent with the contentEquals check in equals; the
        // array's identity hash would let equal requests hash differently.
        result = 31 * result + productIds.contentHashCode()
        return result
    }

    data class ProductInfos(@SerializedName("product_id") val product_id: String = "", @SerializedName("quantity") val quantity: Int = 0)

}
