package com.renvozo.webview.core

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.utils.UnProguard

/**
 * One entry of a page's local storage: a JSON value under a key in a scope. Dates are epoch
 * milliseconds; an entry whose expiredDate has passed is gone.
 */
class LocalStorage : UnProguard {
    @SerializedName("scope")
    var scope: String? = null

    @SerializedName("key")
    var key: String? = null

    @SerializedName("value")
    var value: JsonElement? = null

    @SerializedName("createdDate")
    var createdDate: Long = 0

    @SerializedName("updatedDate")
    var updatedDate: Long = 0

    @SerializedName("expiredDate")
    var expiredDate: Long? = null

    @SerializedName("updateBy")
    var updateBy: String? = null
}
