/*
 * Gson request body asking about a set of material IDs for one client. Only the IDs and the client
 * ID are constructor parameters; the five biz fields live in the body, start at 0 or empty, and
 * are set after construction. equals and hashCode are written by hand so the array is compared by
 * content and the body fields also count.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * copy() carries only the constructor parameters, so a copy resets the biz fields to their
 * defaults.
 */
data class MDMaterialReqData(
    @SerializedName("materialIds")
    val materialIds: Array<String>,
    @SerializedName("bizClientId")
    val bizClientId: String
) {
    @SerializedName("bizPreviewMode")
    var bizPreviewMode: Int = 0
    @SerializedName("bizVersionName")
    var bizVersionName: String = ""
    @SerializedName("bizComponentVersion")
    var bizComponentVersion: String = ""
    @SerializedName("bizClientOs")
    var bizClientOs: String = ""
    @SerializedName("bizClientModel")
    var bizClientModel: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MDMaterialReqData

        // The comparison is element by element and order-sensitive, so ["a","b"] and ["b","a"] are
        // unequal.
        if (!materialIds.contentEquals(other.materialIds)) return false
        if (bizClientId != other.bizClientId) return false
        if (bizVersionName != other.bizVersionName) return false
        if (bizPreviewMode != other.bizPreviewMode) return false
        if (bizComponentVersion != other.bizComponentVersion) return false
        if (bizClientOs != other.bizClientOs) return false
        if (bizClientModel != other.bizClientModel) return false

        return true
    }

    override fun hashCode(): Int {
        var result = materialIds.contentHashCode()
        result = 31 * result + bizClientId.hashCode()
        result = 31 * result + bizVersionName.hashCode()
        result = 31 * result + bizPreviewMode
        result = 31 * result + bizComponentVersion.hashCode()
        result = 31 * result + bizClientOs.hashCode()
        result = 31 * result + bizClientModel.hashCode()
        return result
    }

    override fun toString(): String {
        // The biz fields are left out of this text.
        return "MDMaterialReqData(materialIds=${materialIds.contentToString()}, bizClientId=$bizClientId)"
    }
}
