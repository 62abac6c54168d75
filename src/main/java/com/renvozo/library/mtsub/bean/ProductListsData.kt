/*
 * Gson maps a product listing response onto these classes: the outer object holds two integer
 * style codes and a list of tabs.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class ProductListsData(
    @SerializedName("style")
    var style: Int = 0,
    @SerializedName("channel_show_style")
    var channel_show_style: Int = 0,
    @SerializedName("product_list")
    var product_list: List<ProductList> = listOf(),
) {
    /**
     * One tab: its title, two integer flags and the ProductListData.ListData items listed under
     * it.
     */
    data class ProductList(
        @SerializedName("tab_title")
        var tab_title: String = "",
        @SerializedName("select")
        var select: Int = 0,
        @SerializedName("show_rights")
        var show_rights: Int = 0, //是否展示权益
        @SerializedName("products")
        var products: List<ProductListData.ListData> = listOf(),
    )
}
