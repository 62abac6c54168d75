package com.renvozo.library.mtsubxml.ui.product

import com.renvozo.library.mtsub.bean.ProductListData

/** What the product list tells its window: the selection, a product first seen, a countdown that ran out. */
interface OnVipSubProductAdapterListener {
    fun onProductSelected(product: ProductListData.ListData, position: Int) = onProductItemSelected(product, position)

    fun onProductExposed(product: ProductListData.ListData, position: Int) {}

    fun onCountDownFinished() = onProductCountDownEnd()

    // The mixed VIP/meidou window hears the same under these names.
    fun onProductItemSelected(product: ProductListData.ListData, position: Int) {}

    fun onProductItemClick(product: ProductListData.ListData, position: Int) {}

    fun onProductCountDownEnd() {}
}
