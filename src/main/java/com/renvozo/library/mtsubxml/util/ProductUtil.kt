package com.renvozo.library.mtsubxml.util

import com.renvozo.library.mtsub.bean.GetEntranceProductsByFunctionData
import com.renvozo.library.mtsub.bean.ProductListData

object ProductUtil {

    /** The product a function's entrance offers first: its purchase product, else its preferred (or first) subscription. */
    @JvmStatic
    fun getEntranceProduct(data: GetEntranceProductsByFunctionData): ProductListData.ListData? =
        data.purchase_info?.products?.firstOrNull()
            ?: data.sub_info?.products?.let { list -> list.firstOrNull { it.preferred == 1 } ?: list.firstOrNull() }
}
