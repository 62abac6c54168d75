/*
 * Gson model of a category list response; every field has a default, so categories missing from
 * the JSON still produce usable objects.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

data class CategoriesData
(
    @SerializedName("data")
    var data: List<CategoryData> = listOf()
)
{
    // One category: category_type defaults to 1 and default_select to 0 when the JSON leaves them
    // out.
    data class CategoryData(
        @SerializedName("category_name")
        var category_name: String = "",
        @SerializedName("entrance_biz_code")
        var entrance_biz_code: String = "",
        @SerializedName("category_type")
        var category_type: Int = 1,
        @SerializedName("default_select")
        var default_select: Int = 0,
        @SerializedName("scribe_product")
        var scribe_product: ProductListsData = ProductListsData(),
        @SerializedName("meidou_product")
        var meidou_product: List<ProductListData.ListData> = listOf()
    )
}
