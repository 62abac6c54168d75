package com.renvozo.library.mtsubxml.api.ext

import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsubxml.util.VipSubStringHelper
import java.math.BigDecimal
import java.math.RoundingMode

/** Prices come in cents: 1800 with scale 2 reads "18", 1850 reads "18.5". */
private fun formatCents(cents: Long, scale: Int): String =
    BigDecimal(cents).divide(BigDecimal(100), scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

fun ProductListData.ListData.productId(): String = product_id

fun ProductListData.ListData.currencySymbol(): String = product_price?.money_symbol.orEmpty()

/** The list price. */
fun ProductListData.ListData.priceText(scale: Int): String = formatCents(product_price?.price ?: 0L, scale)

/** What is paid: the promotion price when there is one, else the list price. */
fun ProductListData.ListData.payPriceText(scale: Int): String =
    formatCents(promote_product_price?.price?.takeIf { it >= 0 } ?: product_price?.price ?: 0L, scale)

/** The struck-out original price, when it is above the price; "" otherwise. */
fun ProductListData.ListData.originalPriceText(): String {
    val price = product_price ?: return ""
    return if (price.original_price > price.price) price.money_symbol + formatCents(price.original_price, 2) else ""
}

/** The price per period unit for a product of several units (e.g. a quarter per month); "" for one unit. */
fun ProductListData.ListData.unitPriceText(): String {
    val price = product_price ?: return ""
    if (sub_period_duration <= 1) return ""
    return price.money_symbol + formatCents(price.price / sub_period_duration, 2) + "/" +
        VipSubStringHelper.getPeriodUnitText(sub_period)
}

fun ProductListData.ListData.promotionBannerText(): String = promotion_banner

/** The product's type (1 VIP, 2 consumable, ...). */
fun ProductListData.ListData.productForm(): Int = product_type

fun ProductListData.ListData.getProductType(): Int = product_type

/** The product marked preferred 1, else the first. */
fun ProductListData.selectPosition(): Int = data.indexOfFirst { it.preferred == 1 }.coerceAtLeast(0)

/** The outside pay channel the product is shown with (its name, tip and pay channel); null when none. */
fun ProductListData.ListData.getOuterShowChannel(): ProductListData.OuterShowChannel? = outer_show_channel

/** The purchase button's title: the server's main explain. */
fun ProductListData.ListData.getSubmitTitle(): String = button_explain?.main_explain.orEmpty()

/** The purchase button's subtitle: the original price, "" when it is not above the price. */
fun ProductListData.ListData.getOriginalPriceTitle(): String = originalPriceText()

/** What is paid, with the currency symbol. */
fun getPriceText(product: ProductListData.ListData): String = product.currencySymbol() + product.payPriceText(2)

/** The struck-out original price with its symbol; "" when there is none. */
fun getOriginalPriceText(product: ProductListData.ListData): String? = product.originalPriceText()

/** What is paid, in the scale given (no symbol). */
fun ProductListData.ListData.formattedPrice(scale: Int): String = payPriceText(scale)

/** What is paid, in the scale given (the statistics' price). */
fun ProductListData.ListData.formatPrice(scale: Int): String = payPriceText(scale)

fun ProductListData.ListData.subPeriod(): Int = sub_period

/** The product shows the price tip (its explain line is a struck-out price note). */
fun ProductListData.ListData.showsPriceTip(): Boolean = explain.isNotEmpty() && explain_line

/** The retain pop-up asked for when the user cancels: by the product's type. */
fun ProductListData.ListData.retainPopupType(): Int = product_type

/** The product's agreement must be read in the service-agreement dialog (its protocol linked). */
fun ProductListData.ListData.needsServiceAgreement(): Boolean = check_box.show_flag && check_box.link_words.isNotEmpty()

fun ProductListData.ListData.submitText(): String = button_explain?.main_explain.orEmpty()

fun ProductListData.ListData.submitSubText(): String = button_explain?.extra_explain.orEmpty()

/** protocol_type of the meidou recharge agreement. */
fun rechargeProtocolType(): Int = 3
