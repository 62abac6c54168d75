/*
 * Gson-mapped model of rights info: two titles, a list of key/value ShowItems each with its
 * light_words text, and optional tips.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class UserRightsInfoData(
    @SerializedName("main_title")
    var main_title: String,
    @SerializedName("sub_title")
    var sub_title: String,
    @SerializedName("show_items")
    var show_items: List<ShowItems> = emptyList(),
    @SerializedName("show_tips")
    var show_tips: List<String> ?= null
) {
    /**
     * One displayed key/value pair. All three strings are required constructor arguments.
     */
    data class ShowItems (
        @SerializedName("key")
        var key: String,
        @SerializedName("value")
        var value: String,
        @SerializedName("light_words")
        var light_words: String
        )

}
