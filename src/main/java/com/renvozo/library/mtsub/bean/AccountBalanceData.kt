/*
 * Holds an account balance read from JSON through Gson, with each property bound by
 * @SerializedName to its key; the amounts typed Number accept integer or fractional values, and
 * both day-number lists default to empty when built in Kotlin without them.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * 账户余额
 *
 * @property total_amount 总婆媳数量
 * @property meiye_available_amount 可用婆媳数
 * @property meidou_available_amount 可用美豆
 * @property meiye_forever_amount 永久婆媳数
 * @property meiye_follow_amount 非可用婆媳数
 * @property my_credits 信用分
 */
data class AccountBalanceData(
    @SerializedName("total_amount") var total_amount: Number,
    @SerializedName("meidou_available_amount") var meidou_available_amount: Int,
    @SerializedName("meiye_available_amount") var meiye_available_amount: Number,
    @SerializedName("meiye_forever_amount") var meiye_forever_amount: Int,
    @SerializedName("meiye_follow_amount") var meiye_follow_amount: Number,
    @SerializedName("my_credits") var my_credits: String, // 信用分
    @SerializedName("meiye_day_num_list") var meiye_day_num_list: List<MDDayNum> = emptyList(),
    @SerializedName("meiye_day_num_without_follow_list") var meiye_day_num_without_follow_list: List<MDDayNum> = emptyList()
) {

    /**
     * One entry of either day-number list: day falls back to 0 only when left out of a Kotlin
     * constructor call, while num has no default and must always be given.
     */
    data class MDDayNum(@SerializedName("day") var day: Int = 0, // 天数
                        @SerializedName("num") var num: Number)
}
