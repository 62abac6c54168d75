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
}
