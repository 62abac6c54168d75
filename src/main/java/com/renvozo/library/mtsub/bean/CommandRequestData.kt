/*
 * Gson model describing a request to send: url, method, headers, timeout, string form data and a
 * uid. The data map is a mutable HashMap, while header is a read-only Map.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class CommandRequestData(
    @SerializedName("url")
    var url: String,
    @SerializedName("method")
    var method: String,
    @SerializedName("header")
    var header: Map<String, String>,
    @SerializedName("timeout")
    var timeout: Long,
    @SerializedName("data")
    var data: HashMap<String, String>,
    @SerializedName("uid")
    var uid: String
)
