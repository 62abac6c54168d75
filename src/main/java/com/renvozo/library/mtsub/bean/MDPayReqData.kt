/*
 * Holds a pay request's app id, product ids and client id, with equals and hashCode overridden to
 * read the array by content.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class MDPayReqData(
    @SerializedName("appId") val appId: Long = -1L,
    val productIds: Array<String>,
    val bizClientId: String
) {
    // Arrays are compared by content; bizClientId does not take part in equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null or any other class is unequal; data classes are final, so no subclass can match.
        if (javaClass != other?.javaClass) return false

        other as MDPayReqData

        if (appId != other.appId) return false
        if (!productIds.contentEquals(other.productIds)) return false

        return true
    }

    override fun hashCode(): Int {
        // An appId of -1L hashes to 0, so the default leaves just the array's content hash.
        var result = appId.hashCode()
        result = 31 * result + productIds.contentHashCode()
        return result
    }
}
