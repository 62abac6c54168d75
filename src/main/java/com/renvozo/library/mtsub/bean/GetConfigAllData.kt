/*
 * Holds a Gson-mapped response with an etag, a flag named for whether that etag changed, and a
 * list of config entries.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class GetConfigAllData(
    @SerializedName("is_etag_not_change")
    var is_etag_not_change: Boolean = false,
    @SerializedName("configs")
    var configs: List<ServerConfigs> = emptyList(),
    @SerializedName("etag")
    var etag: String = ""
) {
    /**
     * Each entry pairs a string key and value with a scene business code.
     */
    data class ServerConfigs(
        @SerializedName("key")
        var key: String = "",
        @SerializedName("value")
        var value: String = "",
        @SerializedName("scene_biz_code")
        var scene_biz_code: String = ""
    )
}
