/*
 * Gson model of a material list response, where each item ties a material and its thumbnail to the
 * product that sells it, along with the user's rights state for that item. Rights and pay scene
 * arrive as plain Ints and are read by comparing them with the companion constants.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin emits a no-arg constructor and an absent
 * "data" key leaves the empty list in place.
 */
data class MDMaterialData(
    @SerializedName("data")
    var data: List<Item> = emptyList()
) {

    /**
     * The nested classes have no defaults, so Gson builds them without a constructor, and a
     * missing key leaves a non-null property holding null.
     */
    data class Item(
        @SerializedName("material")
        var material: Material,
        @SerializedName("product")
        var product: Product,
        @SerializedName("rights_type")
        var rights_type: Int // 用户权益状态：1-未领取、2-已领取、3-未解锁
    )

    data class Material(
        @SerializedName("material_id")
        var material_id: String,
        @SerializedName("material_name")
        var material_name: String,
        @SerializedName("thumbnail")
        var thumbnail: Thumbnail
    )

    data class Thumbnail(
        @SerializedName("url")
        var url: String,
        @SerializedName("width")
        var width: Int,
        @SerializedName("height")
        var height: Int,
        @SerializedName("bg_color")
        var bg_color: String // 封面背景颜色
    )

    data class Product(
        @SerializedName("product_id")
        var product_id: String,
        @SerializedName("product_name")
        var product_name: String,
        @SerializedName("product_price")
        var product_price: ProductPrice, // 商品价格
        @SerializedName("meidou_product_price")
        var meidou_product_price: ProductPrice, // 美豆商品价格
        @SerializedName("meiye_product_price")
        var meiye_product_price: ProductPrice,
        // 支付类型，见 PAY_SCENE_*
        @SerializedName("pay_scene")
        var pay_scene: Int
    )

    data class ProductPrice(
        @SerializedName("original_price")
        var original_price: Long,
        @SerializedName("price")
        var price: Long,
    )

    /**
     * rights_type takes the RIGHTS_TYPE values and pay_scene takes the PAY_SCENE values.
     */
    companion object {
        const val RIGHTS_TYPE_NORMAL = 1 // 未领取
        const val RIGHTS_TYPE_OWNED = 2 // 已领取
        const val RIGHTS_TYPE_INVALID = 3 // 未解锁

        const val PAY_SCENE_MD = 1 // 美豆支付
        const val PAY_SCENE_MY = 2
    }
}
