/*
 * Gson-mapped beans that hold a product list response, with one product's prices, promotions,
 * display text, checkbox and protocol settings, limits and payment channel as nested types. Gson
 * builds a ProductListData, fills its two lists of ListData, and fills each nested object from the
 * matching JSON object by its SerializedName key. Every constructor parameter has a default, so
 * Kotlin also emits a no-argument constructor that Gson can call. Any key missing from the JSON
 * therefore keeps its Kotlin default, such as an empty string, 0, -1, an empty list, null or a
 * fresh nested instance. The classes hold no logic and share no state, so callers read or change
 * the var fields in any order.
 */
package com.renvozo.library.mtsub.bean

import com.google.gson.annotations.SerializedName

/**
 * The product list arrives under the "data" key and fills this constructor property, which starts
 * as an empty list when the key is missing. Gson sets fields by reflection, so a key sent as an
 * explicit JSON null replaces the default.
 */
data class ProductListData(
    @SerializedName("data")
    var data: List<ListData> = emptyList()
) {

    /**
     * This property is declared in the class body, not in the primary constructor, so Kotlin
     * leaves it out of equals, hashCode, toString, copy and componentN. Two instances whose data
     * lists match compare equal even when their products lists differ. A copy() call runs the
     * constructor again, so the copy's products starts as an empty list instead of the source's
     * list. Gson still fills it from the "products" key, because it reads and writes declared
     * fields directly.
     */
    @SerializedName("products")
    var products: List<ListData> = emptyList()

    /**
     * Holds one product entry. Both the data list and the products list hold entries of this type.
     * Missing keys are set apart in two ways. preferred, pay_scene and quantity default to -1, so
     * an absent value does not look like a real 0. product_price, promote_product_price,
     * promotions, button_explain, bottom_explain, outer_show_channel and promotion_authority
     * default to null and need null checks. check_box, commodity_config, meidou_rights and
     * protocol_info default to fresh instances, so callers can read their fields without a null
     * check when the JSON omits them.
     */
    data class ListData(
        @SerializedName("product_id")
        var product_id: String = "",
        @SerializedName("app_id")
        var app_id: String = "",
        @SerializedName("platform")
        var platform: Int = 0,
        @SerializedName("country_code")
        var country_code: String = "",
        /**
         * 存在多种商品类型
         * 会员类型 1; 消耗品2
         */
        @SerializedName("product_type")
        var product_type: Int = 0,
        /**
         * 日/周/月/季/半年/年/自定义
         */
        @SerializedName("product_style")
        var product_style: Int = 0,
        @SerializedName("sub_period")
        var sub_period: Int = 0,
        @SerializedName("sub_period_duration")
        var sub_period_duration: Int = 0,
        @SerializedName("third_product_id")
        var third_product_id: String = "",
        @SerializedName("group_id")
        var group_id: String = "",
        @SerializedName("third_group_id")
        var third_group_id: String = "",
        @SerializedName("product_name")
        var product_name: String = "",
        @SerializedName("product_desc")
        var product_desc: String = "",
        /**
         * 老用户标签
         */
        @SerializedName("label_old_user")
        var label_old_user: String = "",
        /**
         * 新用户标签
         */
        @SerializedName("label_new_user")
        var label_new_user: String = "",
        /**
         * 商品共同副文案
         */
        @SerializedName("common_desc")
        var common_desc: String = "",
        /**
         * 商品个性化副文案
         */
        @SerializedName("customize_desc")
        var customize_desc: String = "",
        @SerializedName("promotion_banner")
        var promotion_banner: String = "",
        /**
         * 匹配描述
         */
        @SerializedName("mating_desc")
        var mating_desc: String = "",
        @SerializedName("group_name")
        var group_name: String = "",
        /**
         * 0: 商品可用 1:商品下架
         */
        @SerializedName("product_status")
        var product_status: Int = 0,
        /**
         * 标记优先级 1,2,3等
         */
        @SerializedName("preferred")
        var preferred: Int = -1,
        /**
         * 是否会员类型 1：非会员商品(直接调用支付) 2：会员商品(调用会员权益流程)
         */
        @SerializedName("member_type")
        var member_type: Int = 0,
        /**
         * 是否有倒计时
         */
        @SerializedName("countdown_flag")
        var countdown_flag: Int = 0,
        /**
         * 距离失效倒计时
         */
        @SerializedName("countdown_time")
        var countdown_time: Long = 0L,
        /**
         * 格式化后的价格，仅用于产品原价对应的展示。
         */
        @SerializedName("price_show_text")
        var price_show_text: String = "",
        /**
         * 需添加删除线的格式化后的价格，用于展示活动价用到的原价金额。
         */
        @SerializedName("price_delete_line_text")
        var price_delete_line_text: String = "",
        @SerializedName("product_price")
        var product_price: ProductPrice? = null,
        /**
         * 场景
         */
        @SerializedName("pay_scene")
        var pay_scene: Int = -1,
        /**
         * 副标题（非会员专用）
         */
        @SerializedName("title")
        var title: String = "",
        @SerializedName("explain")
        var explain: String = "",
        @SerializedName("explain_line")
        var explain_line: Boolean = false,
        @SerializedName("quantity")
        var quantity: Int = -1,
        @SerializedName("promote_product_price")
        var promote_product_price: PromoteProductPrice? = null,
        @SerializedName("promotions")
        var promotions: List<PromotionData>? = null,
        /**
         * 商品介绍-按钮下方解释
         */
        @SerializedName("button_explain")
        var button_explain: ButtonExplain? = null,
        /**
         * 商品列表-底部解释
         */
        @SerializedName("bottom_explain")
        var bottom_explain: BottomExplain? = null,
        /**
         * 商品协议选择框信息
         */
        @SerializedName("check_box")
        var check_box: CheckBoxInfo = CheckBoxInfo(),
        /**
         * 美豆价格
         */
        @SerializedName("meidou_quantity")
        var meidou_quantity: Long = 0,
        /**
         * 商品数量、时长配置
         */
        @SerializedName("commodity_config")
        var commodity_config: CommodityConfig = CommodityConfig(),
        /**
         * 商品渠道外展信息：在对应渠道商品对应位置向用户展示提示语。
         */
        @SerializedName("outer_show_channel")
        var outer_show_channel: OuterShowChannel? = null,
        /**
         * 关联的弹窗id 使用于复购弹窗
         */
        @SerializedName("popup_keys")
        var popup_keys: List<String> = emptyList(),

        @SerializedName("promotion_authority")
        var promotion_authority: PromotionAuthority? = null,

        @SerializedName("meidou_rights")
        var meidou_rights: MeidouRights = MeidouRights(),

        @SerializedName("protocol_info")
        var protocol_info: ProtocolInfo = ProtocolInfo()
    )

    /**
     * 商品协议信息
     */
    data class ProtocolInfo(
        @SerializedName("name")
        var name: String = "",
        @SerializedName("url")
        var url: String = ""
    )

    /**
     * 美豆权益文案
     */
    data class MeidouRights(
        @SerializedName("count")
        var count: String = "",
    )

    /**
     * 商品依附权益相关说明信息（为null则表示无权益。）
     */
    data class PromotionAuthority(
        /**
         * 商品实际传递的权益类型:
         * 0: 无特殊权益类型
         * 1: 限时折扣
         */
        @SerializedName("promotion_type")
        var promotion_type: Int = -1,
        /**
         * 权益商品的主标题提示文案
         * 例如：兑换码限时折扣商品类型的倒计时主提示文案。
         */
        @SerializedName("main_tip_text")
        var main_tip_text: String = "",
        /**
         * 权益商品的次级标题提示文案
         * 例如：兑换码限时折扣商品类型的倒计时新增次级提示文案。
         */
        @SerializedName("second_tip_text")
        var second_tip_text: String = "",
        /**
         * 权益弹窗按钮文案
         * 例如：有效期截止时间以内购买兑换码提示按钮文案。
         */
        @SerializedName("button_text")
        var button_text: String = "",
    )

    /**
     * 商品数量、时长配置
     */
    data class CommodityConfig(
        @SerializedName("count")
        var count: Int = 0, // 商品数量，配合unit表示商品实际数量（时长）
        @SerializedName("unit")
        var unit: Int = 0, // 数量单位
        @SerializedName("limit_type")
        var limit_type: Int = 0, //限购类型，1.不限 2.限购 3.限时限购
        @SerializedName("duration")
        var duration: Int = 0,//周期商品:限时时长
        @SerializedName("period")
        var period: Int = 0,//周期商品: 限时单位是什么1年1月1周1日
    )


    /**
     * 底部解释
     */
    data class BottomExplain(
        @SerializedName("explain")
        var explain: String = "",
        @SerializedName("icon")
        var icon: Int = 0,
        @SerializedName("explain2")
        var explain2: String = "",
        @SerializedName("icon2")
        var icon2: Int = 0,
    )

    /**
     * 商品价格
     */
    data class ProductPrice(
        /**
         * 真实价格（单位：分）：为-1为无价格
         */
        @SerializedName("price")
        var price: Long = 0,
        /**
         * 原价格（单位：分）
         */
        @SerializedName("original_price")
        var original_price: Long = 0,
        /**
         * 价格单位
         */
        @SerializedName("money_unit")
        var money_unit: String = "",
        /**
         * 货币符号
         */
        @SerializedName("money_symbol")
        var money_symbol: String = ""
    )

    /**
     * 商品价格
     */
    data class PromoteProductPrice(
        /**
         * 真实价格（单位：分）
         */
        @SerializedName("price")
        var price: Long = 0,
        /**
         * 原价格（单位：分）
         */
        @SerializedName("original_price")
        var original_price: Long = 0,
        /**
         * 价格单位
         */
        @SerializedName("money_unit")
        var money_unit: String = "",
        /**
         * 货币符号
         */
        @SerializedName("money_symbol")
        var money_symbol: String = ""
    )

    /**
     * Holds one promotion from a product's nullable promotions list. A JSON object missing
     * promotion_type reads as 0, the same as a real 0, and both map to the first code listed for
     * that field. The price, duration and channel objects are nullable and stay null unless the
     * JSON includes them.
     */
    data class PromotionData(
        /**
         * 活动id
         */
        @SerializedName("promotion_id")
        var promotion_id: Long = 0,
        /**
         * 活动名称：等同于三方的 groupName，当存在第三方商品类型时，由后台放置规则名称。
         */
        @SerializedName("promotion_name")
        var promotion_name: String = "",
        /**
         * 三方活动code
         */
        @SerializedName("third_promotion_code")
        var third_promotion_code: String = "",
        /**
         * 0:折扣,1:兑换码
         */
        @SerializedName("promotion_type")
        var promotion_type: Int = 0,
        /**
         * 活动商品价格详情
         */
        @SerializedName("promotion_price")
        var promotion_price: PromotionPrice? = null,
        /**
         * 活动商品时长
         */
        @SerializedName("promotion_duration")
        var promotion_duration: PromotionDuration? = null,
        /**
         * 活动渠道外展信息：在对应渠道商品对应位置向用户展示提示语。
         */
        @SerializedName("outer_show_channel")
        var outer_show_channel: OuterShowChannel? = null,
    ) {

        // Holds the promotion's price as a single Long with a currency symbol and unit string, and
        // has no original_price field, unlike ProductPrice. A missing price key reads as 0, and
        // the strings default to empty, so an unset price cannot be told apart from a price of
        // zero.
        data class PromotionPrice(
            @SerializedName("price")
            var price:Long = 0,
            /**
             * 价格符号
             */
            @SerializedName("money_symbol")
            var money_symbol:String = "",
            /**
             * 货币单位
             */
            @SerializedName("money_unit")
            var money_unit:String = ""
        )

        // The real length comes from duration read together with the period code listed below. For
        // example, duration 3 with period 3 means three months, and duration 1 with period 6 means
        // one year. Both fields default to 0, which matches none of the listed period codes, so a
        // missing object field leaves the length undefined.
        data class PromotionDuration(
            /**
             * 兑换码商品时长
             */
            @SerializedName("duration")
            var duration:Int = 0,
            /**
             * 1：会员天数，2：会员周数，3：会员月数，4：会员季度，5：会员半年，6：年，7：连续周期
             */
            @SerializedName("period")
            var period:Int = 0
        )

    }

    /**
     * Holds the text shown under a product's button, as a main string and an extra string.
     * ListData keeps this object nullable, so an absent button_explain key leaves it null rather
     * than an instance with empty strings.
     */
    data class ButtonExplain(
        @SerializedName("main_explain")
        var main_explain:String = "",
        @SerializedName("extra_explain")
        var extra_explain:String = ""
    )

    /**
     * 商品协议选择框信息
     */
    data class CheckBoxInfo(
        /**
         * 是否展示选择框：服务端来控制
         * true：展示选择框 false：不展示选择框
         */
        @SerializedName("show_flag")
        var show_flag: Boolean = false,
        /**
         * 是否必须选择：服务端来控制
         * true：选择框必须选中 false：不需要选择框必须选中
         */
        @SerializedName("must_check")
        var must_check: Boolean = true,
        /**
         * 协议前解释：服务端来控制
         */
        @SerializedName("explain")
        var explain: String = "",
        /**
         * 协议后解释：服务端来控制
         */
        @SerializedName("link_words")
        var link_words: String = "",
        /**
         * 是否展示问号：服务端来控制
         */
        @SerializedName("question_mark_flag")
        var question_mark_flag: Boolean = false,
        /**
         * 协议跳转Url：服务端来控制
         */
        @SerializedName("link_url")
        var link_url: String = "",
        /**
         * 对于被强制勾选框后的提示：服务端来控制
         */
        @SerializedName("check_tips")
        var check_tips: String = "",
        /**
         * 协议名称：服务端来控制
         */
        @SerializedName("protocol_words")
        var protocol_words: String = "",
        /**
         * 协议类型：服务端来控制
         * 0：无携带协议 1：本地自定义协议内容（vip协议）2：跳转网络获取协议内容
         */
        @SerializedName("protocol_type")
        var protocol_type: Int = 0,
    )

    /**
     * ListData and PromotionData both use this type, so one product can carry one channel hint of
     * its own and one more for each promotion. All three fields default to an empty string when
     * their key is missing. An empty pay_channel therefore matches neither listed value, default
     * or alipay, unless the caller treats it as one of them.
     */
    data class OuterShowChannel(
        /**
         * 当前商品可用支付渠道：
         * default：默认，常规情形可用渠道
         * alipay：网页支付，当前商品可用渠道仅支持支付宝支付
         */
        @SerializedName("pay_channel")
        var pay_channel: String = "",
        /**
         * 营销推广提示文案：在对应渠道商品对应位置向用户展示提示语。
         */
        @SerializedName("marketing_tip")
        var marketing_tip: String = "",
        /**
         * 支付渠道名称
         */
        @SerializedName("channel_name")
        var channel_name: String = "",
    )

}
