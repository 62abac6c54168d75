/*
 * Holds the parsed reply that lists functions with their type, share and free flags, with each
 * Kotlin property mapped to its JSON key by Gson's SerializedName.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class GetFunctionStrategyFreeData (

    /**
     * 功能列表
     */
    @SerializedName("function_list")
    var function_list: List<FunctionList> = listOf(),

    ) {
    /**
     * One function entry; function_type is a raw integer flag whose readable form comes separately
     * in function_type_desc.
     */
    data class FunctionList (

        /**
         * 功能代码
         */
        @SerializedName("function_code")
        var function_code: String,

        /**
         * 功能名字
         */
        @SerializedName("function_name")
        var function_name: String,

        /**
         * 功能标志值
         */
        @SerializedName("function_type")
        var function_type: Int,

        /**
         * 功能类型描述
         */
        @SerializedName("function_type_desc")
        var function_type_desc: String,

        /**
         * 是否分享
         */
        @SerializedName("is_share")
        var is_share: Boolean,

        /**
         * 是否免费
         */
        @SerializedName("is_free")
        var is_free: Boolean,

        /**
         * 功能有效期
         */
        @SerializedName("free_leave_desc")
        var free_leave_desc: String

    )
}
