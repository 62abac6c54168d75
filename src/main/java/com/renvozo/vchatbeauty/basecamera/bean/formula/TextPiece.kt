/*
 * Describes one styled text element: Gson fills its fields from snake_case JSON keys, and the
 * Downloadable methods record where its font file lives. fontPath has no SerializedName annotation
 * and is filled in later through setDownloadConfigPath.
 */
package com.renvozo.vchatbeauty.basecamera.bean.formula

import com.google.gson.annotations.SerializedName
import com.renvozo.vchatbeauty.data.bean.BaseBean

data class TextPiece(
    @SerializedName("text")
    var text: String?,
    @SerializedName("text_color")
    var text_color: String?,
    @SerializedName("font_id")
    public var font_id: String,
    @SerializedName("font_name")
    var font_name: String?,
    @SerializedName("text_alpha")
    var text_alpha: Float = 1f,
    @SerializedName("text_alignment")
    var text_alignment: Int,
    @SerializedName("is_vertical")
    var is_vertical: Boolean,
    @SerializedName("is_bold")
    var is_bold: Boolean,
    @SerializedName("show_shadow")
    var show_shadow: Boolean,
    @SerializedName("shadow_color")
    var shadow_color: String?,
    @SerializedName("stroke_width")
    var stroke_width: Float,
    @SerializedName("stroke_color")
    var stroke_color: String?,
    @SerializedName("show_pinyin")
    var show_pinyin: Boolean = false,
    @SerializedName("text_backgroundcolor")
    var text_background_color: String? = null,
    @SerializedName("show_text_color_background")
    var show_text_color_background: Boolean = false,
    var fontPath: String?
) : BaseBean(), Downloadable {

    /**
     * Every text piece reports the same fixed download type, 4, whatever its field values.
     */
    override fun getDownloadType(): Int = 4
    /**
     * Overwrites fontPath with the given path, replacing any earlier value without checking it.
     */
    override fun setDownloadConfigPath(configPath: String) {
        this.fontPath = configPath
    }

}
