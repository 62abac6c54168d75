/*
 * Describes a user's membership state as it arrives in JSON. Gson binds each property to the key
 * named in its @SerializedName, and the nested Membership carries the activity-member details.
 * Being data classes, both give value equality and copy for comparing or updating a decoded
 * record.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * Parameters with defaults may be left out when building an instance in Kotlin, but account_type,
 * membership, active_promotion_status, active_product_d, active_order_id and show_tips have none
 * and must always be passed; membership is the only nullable property, so it may be null when
 * there is no activity member.
 */
data class VipInfoData(
        @SerializedName("account_type")
        var account_type: Int,
        @SerializedName("account_id")
        var account_id: String = "",
        // 是否为会员;true 会员，false 不是会员
        @SerializedName("is_vip")
        var is_vip: Boolean = false,
        @SerializedName("use_vip")
        var use_vip: Boolean = false,
        @SerializedName("limit_type")
        var limit_type: Int = 0,
        // 会员开始时间
        @SerializedName("valid_time")
        var valid_time: Long = 0,
        // 会员结束时间
        @SerializedName("invalid_time")
        var invalid_time: Long = 0,
        // 会员来源
        @SerializedName("derive_type")
        var derive_type: Int = 0,
        // 会员来源名称
        @SerializedName("derive_type_name")
        var derive_type_name: String = "",
        // 是否存在有效的自动续费合同
        @SerializedName("have_valid_contract")
        var have_valid_contract: Boolean = false,
        @SerializedName("show_renew_flag")
        var show_renew_flag: Boolean = false,
        // 是否处于试用期
        @SerializedName("in_trial_period")
        var in_trial_period: Boolean = false,
        // 试用期到期时间
        @SerializedName("trial_period_invalid_time")
        var trial_period_invalid_time: Long = 0,
        @SerializedName("sub_type")
        var sub_type: Int = 0,
        @SerializedName("expire_days")
        var expire_days: Int = 0,
        @SerializedName("sub_type_name")
        var sub_type_name: String = "",
        // 活动会员信息
        @SerializedName("membership")
        var membership: Membership?,
        // 活动会员-当日活动进行状况
        @SerializedName("active_promotion_status")
        var active_promotion_status: Int,
        // 活动会员-活动进行时的产品 ID
        @SerializedName("active_product_d")
        var active_product_d: Long,
        // 活动会员-当日活动最近一笔订单号
        @SerializedName("active_order_id")
        var active_order_id: Long,
        @SerializedName("show_tips")
        var show_tips: String
) {
    // Activity-member details held by VipInfoData.membership; all four properties are non-null and
    // have no defaults, so each must be given when an instance is constructed.
    data class Membership(
            // 会员id
            @SerializedName("id")
            var id: Long,
            // 会员展示名
            @SerializedName("display_name")
            var display_name: String,
            // 会员等级值
            @SerializedName("level")
            var level: Long,
            // 会员等级名称
            @SerializedName("level_name")
            var level_name: String
    )
}
