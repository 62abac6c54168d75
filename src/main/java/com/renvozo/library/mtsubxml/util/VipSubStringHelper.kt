package com.renvozo.library.mtsubxml.util

import com.renvozo.library.mtsub.bean.GetValidContractData
import com.renvozo.library.mtsubxml.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The texts the window module builds from server data. */
object VipSubStringHelper {

    @JvmStatic
    fun title(data: GetValidContractData.ListData): String = data.product_name

    /** "Next renewal: yyyy-MM-dd" from the contract's next withhold time. */
    @JvmStatic
    fun subtitle(data: GetValidContractData.ListData): String =
        ResourcesUtils.getString(R.string.mtsub_vip__activity_vip_manger_next_renewal) + formatDate(data.next_withhold_time)

    /** The plan amount (in cents) with the currency symbol, e.g. "¥18.00". */
    @JvmStatic
    fun price(data: GetValidContractData.ListData): String =
        data.money_symbol + String.format(Locale.US, "%.2f", data.plan_amount / 100.0)

    /** A time in ms as yyyy-MM-dd; "" for 0. */
    @JvmStatic
    fun formatDate(time: Long): String =
        if (time <= 0L) "" else SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(time))

    /** The unit of a sub_period: 1 day, 2 week, 3 month, 4 quarter, 5 half year, 6 year. */
    @JvmStatic
    fun getPeriodUnitText(subPeriod: Int): String = ResourcesUtils.getString(
        when (subPeriod) {
            1 -> R.string.mtsub_vip__period_day
            2 -> R.string.mtsub_vip__period_week
            4 -> R.string.mtsub_vip__period_quarter
            5 -> R.string.mtsub_vip__period_half_year
            6 -> R.string.mtsub_vip__period_year
            else -> R.string.mtsub_vip__period_month
        }
    )

    /** One period of the product: its length and unit, e.g. "3 month"; the unit alone for one. */
    @JvmStatic
    fun getSinglePeriodText(data: com.renvozo.library.mtsub.bean.ProductListData.ListData): String =
        if (data.sub_period_duration > 1) "${data.sub_period_duration} ${getPeriodUnitText(data.sub_period)}"
        else getPeriodUnitText(data.sub_period)

    /** The agreement line under the products: the protocol words, else the check box's explanation. */
    @JvmStatic
    fun getProtocolText(data: com.renvozo.library.mtsub.bean.ProductListData.ListData): String =
        data.check_box.protocol_words.ifEmpty { data.check_box.explain }

    /** The VIP agreement's title, in book-title marks. */
    @JvmStatic
    fun getVipAgreementText(): String = ResourcesUtils.getString(R.string.mtsub_vip__vip_agreement)

    /** The user's VIP line: the first rights' tip, else whether the user is VIP. */
    @JvmStatic
    fun getVipInfoText(data: com.renvozo.library.mtsub.bean.VipInfoByEntranceData?): String {
        data?.rights_info?.firstOrNull()?.show_tips?.takeIf { it.isNotEmpty() }?.let { return it }
        return ResourcesUtils.getString(
            if (data?.vip_info?.is_vip == true) R.string.mtsub_vip__vip_info_vip else R.string.mtsub_vip__vip_info_not_vip
        )
    }
}
