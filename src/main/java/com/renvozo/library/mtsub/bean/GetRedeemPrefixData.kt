/*
 * Holds the redeem-code rules returned by the server: the expected code length plus a list of
 * prefix entries, each giving a pattern and a start and end prefix.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class GetRedeemPrefixData (

    /**
     * 兑换码长度
     */
    @SerializedName("redeem_code_length")
    var redeem_code_length: Int,

    /**
     * 兑换码规则
     */
    @SerializedName("prefix_list")
    var prefix_list: List<PrefixList>,

    ) {
    /**
     * The pattern and both prefixes are kept as plain strings and are not checked here.
     */
    data class PrefixList (

        /**
         * 兑换码前缀正则
         */
        @SerializedName("prefix_regular")
        var prefix_regular: String,

        /**
         * 兑换码起始前缀
         */
        @SerializedName("prefix_code_start")
        var prefix_code_start: String,

        /**
         * 兑换码结束前缀
         */
        @SerializedName("prefix_code_end")
        var prefix_code_end: String

    )
}
