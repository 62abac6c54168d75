package com.renvozo.library.mtsubxml.ui

import com.renvozo.library.mtsub.bean.AccountBalanceData
import com.renvozo.library.mtsubxml.R

/** The meidou info dialog's rows: an amount and the days it is good for. */
class MDInfoDialogAdapter(items: List<AccountBalanceData.MDDayNum>) : TextRowAdapter<AccountBalanceData.MDDayNum>(
    items, R.layout.mtsub_vip__item_md_info, R.id.mtsub_md_info_item_amount, R.id.mtsub_md_info_item_days,
    { item, view -> item.num.toString() to view.context.getString(R.string.mtsub_md_info_days, item.day) }
)
