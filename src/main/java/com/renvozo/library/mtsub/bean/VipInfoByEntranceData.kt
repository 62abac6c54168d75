/*
 * Holds the VIP status and rights list returned for one account, filled by Gson, which matches
 * JSON keys to fields through the snake_case names in each SerializedName annotation. The outer
 * class ties an account to one VipInfo block, an optional Membership tier inside it, and a list of
 * RightsInfo entries. Every field is a mutable var, so an instance can be changed after parsing
 * and seen by every holder of the same reference.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * account_type is the only constructor parameter without a default, so callers building this in
 * code must supply it. The other fields start empty: a blank id, a default VipInfo and an empty
 * rights list.
 */
data class VipInfoByEntranceData(
    /**
     * 账户类型
     */
    @SerializedName("account_type")
    var account_type: Int,

    @SerializedName("account_id")
    var account_id: String = "",

    /**
     * vip信息
     */
    @SerializedName("vip_info")
    var vip_info: VipInfo = VipInfo(),

    /**
     * 权益列表信息
     */
    @SerializedName("rights_info")
    var rights_info: List<RightsInfo> = emptyList()
) {
    /**
     * Every parameter here has a default, so Kotlin also generates a no-argument constructor for
     * VipInfo. The active_* fields default to -1, matching the documented "no activity" value of
     * active_promotion_status. membership is the only nullable field, so readers must check it for
     * null before reading the tier.
     */
    data class VipInfo(
        /**
         * 返回当前用户是否VIP
         */
        @SerializedName("is_vip")
        var is_vip: Boolean = false,

        /**
         * 会员持续
         */
        @SerializedName("use_vip")
        var use_vip: Boolean = false,

        /**
         * 会员范围
         * 需要服务端下发
         */
        @SerializedName("limit_type")
        var limit_type: Int = 0,

        /**
         * 会员有效期
         */
        @SerializedName("valid_time")
        var valid_time: Long = 0,

        /**
         * 会员失效期
         */
        @SerializedName("invalid_time")
        var invalid_time: Long = 0,

        /**
         * 是否自动续订
         * 0:手动续订
         * 1:自动续订
         * 2:宽限期
         */
        @SerializedName("derive_type")
        var derive_type: Int = 0,

        @SerializedName("derive_type_name")
        var derive_type_name: String = "",

        /**
         * 有效订阅合同存在标记
         */
        @SerializedName("have_valid_contract")
        var have_valid_contract: Boolean = false,

        /**
         * 是否显示续订标记
         */
        @SerializedName("show_renew_flag")
        var show_renew_flag: Boolean = false,

        /**
         * 是否处于试用期
         */
        @SerializedName("in_trial_period")
        var in_trial_period: Boolean = false,

        @SerializedName("trial_period_invalid_time")
        var trial_period_invalid_time: Long = 0,

        /**
         * 会员类型
         */
        @SerializedName("sub_type")
        var sub_type: Int = 0,

        /**
         * 会员剩余时间，如果是 永久会员值为 -1，如果非会员值为 0
         */
        @SerializedName ("expire_days")
        var expire_days : Int = 0,

        /**
         * 会员类型名
         */
        @SerializedName("sub_type_name")
        var sub_type_name: String = "",

        /**
         * 会员等级
         */
        @SerializedName("membership")
        var membership: Membership? = null,

        /**
         * 首购促销活动
         * -1:无运营活动，0：运营活动已全部完成，1：可购买一折专享
         */
        @SerializedName("active_promotion_status")
        var active_promotion_status:Int = -1,

        @SerializedName("active_product_d")
        var active_product_d:Long = -1,

        @SerializedName("active_order_id")
        var active_order_id:Long = -1,

        /**
         * 提示文案
         */
        @SerializedName("show_tips")
        var show_tips:String = ""
    )

    /**
     * commodity_count defaults to -1, which the field's own comment defines as a permanent right.
     * A right built without a count therefore reads as permanent, not as used up.
     */
    data class RightsInfo(
        /**
         * 权益ID
         */
        @SerializedName("commodity_id")
        var commodity_id: String = "",

        /**
         * 权益名称
         */
        @SerializedName("commodity_name")
        var commodity_name: String = "",

        /**
         * 权益过期剩余次数
         * -1 代表永久权益
         */
        @SerializedName("commodity_count")
        var commodity_count: Int = -1,

        /**
         * 权益单位
         * 时间或者次数
         */
        @SerializedName("commodity_unit")
        var commodity_unit: String = "",

        /**
         * 显示权益文案
         */
        @SerializedName("show_tips")
        var show_tips: String = "",

        /**
         * 跳转链接文案
         */
        @SerializedName("link_words")
        var link_words: String = ""
    )

    /**
     * id and level default to -1. display_name defaults to a single space, so isEmpty() is false
     * for it while isBlank() is true.
     */
    data class Membership(
        /**
         * 会员等级ID
         */
        @SerializedName("id")
        var id: Long = -1,

        /**
         * 会员等级展示名
         */
        @SerializedName("display_name")
        var display_name: String = " ",

        /**
         * 会员等级
         */
        @SerializedName("level")
        var level: Long = -1,

        /**
         * 会员等级名
         */
        @SerializedName("level_name")
        var level_name: String = ""
    )
}
