/*
 * Models a Gson-mapped popup response: a flag saying whether to show the popup, plus nested
 * content with texts, a background image and banners. Each property maps to its snake_case JSON
 * key through @SerializedName.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * show_popup has no default and must be passed when built in code; popup_config starts as an empty
 * PopupConfig.
 */
data class PopupConfigData(
        @SerializedName("show_popup")
        var show_popup: Boolean,
        @SerializedName("popup_config")
        var popup_config: PopupConfig = PopupConfig()
) {
    /**
     * Every field defaults to an empty string or list, so PopupConfig() needs no arguments.
     */
    data class PopupConfig(
            @SerializedName("popup_key")
            var popup_key: String = "",
            @SerializedName("main_text")
            var main_text: String = "",
            @SerializedName("sub_text")
            var sub_text: String = "",
            @SerializedName("btn_text")
            var btn_text: String = "",
            @SerializedName("background_pic_url")
            var background_pic_url: String = "",
            @SerializedName("banners")
            var banners: List<Banner> = listOf()
    ) {
        /**
         * Only material_type and promote_material_id default to 0; the five URL and text fields
         * must be given.
         */
        data class Banner(
                @SerializedName("material_type")
                var material_type: Int = 0,
                @SerializedName("promote_material_id")
                var promote_material_id: Long = 0,
                @SerializedName("file_url")
                var file_url: String,
                @SerializedName("cover_url")
                var cover_url: String,
                @SerializedName("skip_url")
                var skip_url: String,
                @SerializedName("banner_title")
                var banner_title: String,
                @SerializedName("tab_button_text")
                var tab_button_text: String
        )
    }
}
