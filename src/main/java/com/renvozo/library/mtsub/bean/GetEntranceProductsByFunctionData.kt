/*
 * Maps a Gson response that sorts products for a function into three optional sections:
 * subscription info, purchase info with a meidou entrance, and function details, plus a style
 * number. Both product lists reuse ProductListData.ListData entries, so their shape follows that
 * type.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * The three sections are nullable and have no default, so callers must null-check each one; style
 * falls back to -1 when it is left out at construction.
 */
data class GetEntranceProductsByFunctionData(
    @SerializedName("sub_info")
    var sub_info: SubInfo?,
    @SerializedName("purchase_info")
    var purchase_info: PurchaseInfo?,
    @SerializedName("function_info")
    var function_info: FunctionInfo?,
    @SerializedName("style")
    var style: Int = -1,
) {

    data class SubInfo(
        @SerializedName("title")
        var title: String,
        @SerializedName("title_explain")
        var title_explain: String,
        @SerializedName("explain_line")
        var explain_line: Boolean,
        @SerializedName("select")
        var select: Int,
        @SerializedName("products")
        var products: List<ProductListData.ListData> = emptyList()
    )

    data class PurchaseInfo(
        @SerializedName("meidou_entrance")
        var meidou_entrance: MeidouEntrance = MeidouEntrance(),
        @SerializedName("products")
        var products: List<ProductListData.ListData> = emptyList()
    ) {
        data class MeidouEntrance(
            @SerializedName("app_id")
            var app_id: Long = -1,
            @SerializedName("entrance_biz_code")
            var entrance_biz_code: String = "",
        )
    }

    /**
     * function_type and free_limit default to -1 when they are left out at construction.
     */
    data class FunctionInfo(
        @SerializedName("function_code")
        var function_code: String = "",
        @SerializedName("function_name")
        var function_name: String = "",
        @SerializedName("function_type")
        var function_type: Int = -1,
        @SerializedName("free_limit")
        var free_limit: Int = -1
    )
}
