/*
 * Shows subscription products as selectable cards in a RecyclerView, reports each card once when
 * it is fully visible, and keeps per-item countdown text up to date. updateProducts copies the
 * list, works out countdown end times and the widest product name, picks the first selection and
 * rebinds everything. onBindViewHolder then takes one of three paths: meidou-rights cards,
 * vertical cards, or horizontal rows. Selection changes rebind only the affected rows with a
 * payload, so the partial bind refreshes just stroke and colour. updateProducts must run before
 * binding, because countdownEndTimes is read by adapter position.
 */
package com.renvozo.library.mtsubxml.ui.product

import android.annotation.SuppressLint
import android.graphics.Paint
import android.graphics.Rect
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsub.core.utils.SystemUtils
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.ext.currencySymbol
import com.renvozo.library.mtsubxml.api.ext.originalPriceText
import com.renvozo.library.mtsubxml.api.ext.payPriceText
import com.renvozo.library.mtsubxml.api.ext.priceText
import com.renvozo.library.mtsubxml.api.ext.productForm
import com.renvozo.library.mtsubxml.api.ext.productId
import com.renvozo.library.mtsubxml.api.ext.promotionBannerText
import com.renvozo.library.mtsubxml.api.ext.selectPosition
import com.renvozo.library.mtsubxml.api.ext.unitPriceText
import com.renvozo.library.mtsubxml.util.EventUtil
import com.renvozo.library.mtsubxml.util.ResourcesUtils
import com.renvozo.library.mtsubxml.util.VipSubStringHelper
import com.renvozo.library.mtsubxml.util.dpToPx
import com.renvozo.library.mtsubxml.util.dpToPxInt
import com.renvozo.library.mtsubxml.util.setShown
import com.renvozo.library.mtsubxml.util.spToPx
import com.renvozo.library.mtsubxml.widget.FontIconView
import com.renvozo.library.mtsubxml.widget.GradientStrokeLayout
import com.renvozo.library.mtsubxml.widget.MtSubGradientBackgroundLayout
import com.renvozo.library.util.device.LocalizeUtil
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * horizontal picks the horizontal or vertical layout and bind path for items without meidou
 * rights; an empty meidouIcon means no icon image is loaded.
 */
internal class VipSubProductAdapter(
    private val listener: OnVipSubProductAdapterListener,
    private val recyclerView: RecyclerView,
    private val horizontal: Boolean,
    private val meidouIcon: String = ""
) : RecyclerView.Adapter<VipSubProductAdapter.ProductViewHolder>() {

    /**
     * Created lazily from the first parent's context in onCreateViewHolder and reused for every
     * later inflation.
     */
    private var inflater: LayoutInflater? = null

    /** 已选中商品的id*/
    private var selectedProductId: String = ""

    /**本次刷新需要选中的id*/
    private var pendingProductId: String = ""
    /**
     * Assigned once in init with this adapter and the RecyclerView; the public countdown methods
     * reach it through safe calls.
     */
    private var countDownHelper: RvCountDownHelper? = null

    /**所有商品*/
    private val products = mutableListOf<ProductListData.ListData>()

    /**
     * Holds one absolute end time per product, at the same index, in SystemClock.elapsedRealtime
     * milliseconds. Both bind paths and each countdown tick subtract the current elapsed time from
     * it. Because elapsedRealtime does not follow wall-clock changes, editing the device clock
     * does not shift the countdown.
     */
    private var countdownEndTimes = mutableListOf<Long>()

    /**曝光过的商品角标*/
    private val exposedPositions = mutableListOf<Int>()
    /**
     * Both spans are size-in-dip spans (second argument true), set on each new builder in
     * buildPriceText rather than allocated per bind.
     */
    private val priceSizeSpan = AbsoluteSizeSpan(24, true)
    private val unitSizeSpan = AbsoluteSizeSpan(16, true)

    /**
     * Updated by the scroll listener so onScrolled can skip exposure checks during large settling
     * steps.
     */
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE

    /**
     * Cleared after the first layout pass that has children, so refreshOnFirstLayout reports
     * exposure only once.
     */
    private var firstLayout: Boolean = true

    /**
     * Widest product name in px, measured at 13sp plus 4dp, across all products. The meidou and
     * vertical bind paths use it to size every card to the same width.
     */
    private var maxTextWidth = 0f

    /**
     * Reused by reportVisibleItems for each child instead of allocating a Rect per check.
     */
    private val visibleRect = Rect()

    init {
        // This listener runs on every global layout pass, but refreshOnFirstLayout reports only
        // once, on the first pass that has children, which catches the cards visible before any
        // scroll.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(::refreshOnFirstLayout)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Recorded before onScrolled reads it, so the settling check below sees the
                // current state.
                scrollState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // While settling, vertical steps over 50 px skip the exposure scan: dy = 80 skips
                // it, dy = 30 runs it. Horizontal dx is not checked, so horizontal flings still
                // report on every step.
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING && abs(dy) > 50) return
                reportVisibleItems()
            }
        })
        // Each tick calls updateCountDown with a holder and its position; positions get registered
        // in onBindViewHolder.
        countDownHelper = RvCountDownHelper(this, recyclerView).apply {
            setOnTickListener(::updateCountDown)
        }
    }

    /**
     * Uses a new Paint at 13sp with the default typeface, so the result is an estimate of the
     * rendered width. Null or empty text returns 0.
     */
    private fun measureTextWidth(text: String?): Float {
        if (TextUtils.isEmpty(text)) return 0f
        val paint = Paint()
        paint.textSize = spToPx(13f)
        return paint.measureText(text)
    }

    /**
     * Rebuilds all derived state and then rebinds the whole list. Countdown end times are reset
     * from now on every call, even when the product list is unchanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateProducts(productList: ProductListData) {
        run {
            // A null data list keeps the current products; an equal list skips the copy.
            productList.data?.let {
                if (it != products) {
                    products.clear()
                    products.addAll(it)
                }
            }

            // Example: countdown_time 90000 at elapsedRealtime 1,000,000 gives an end time of
            // 1,090,000, shown as 00:01:30 right after the refresh.
            countdownEndTimes = MutableList(products.size) { 0L }
            for (i in products.indices) {
                countdownEndTimes[i] =
                    SystemClock.elapsedRealtime() + products[i].countdown_time
            }
            // Reset first so a shorter list can shrink the width. Example: a name measuring 100 px
            // at density 3 becomes 100 + 12 = 112 px.
            maxTextWidth = 0f
            for (currentProduct in products) {
                val textWidth =
                    measureTextWidth(currentProduct.product_name) + dpToPx(4f)
                if (textWidth > maxTextWidth) {
                    maxTextWidth = textWidth
                }
            }
        }
        // The position is looked up in productList.data. If data is null or the index is out of
        // range, selectData is null, the selection becomes empty and the listener is not called.
        val selectPosition: Int = productList.selectPosition()
        val selectData = productList.data?.getOrNull(selectPosition)
        selectedProductId = selectData?.productId().orEmpty()
        // Keeping pending equal to selected makes applyPendingSelection do nothing until
        // clearSelection changes them apart.
        pendingProductId = selectedProductId
        selectData?.let { data ->
            listener.onProductSelected(data, selectPosition)
        }
        // A full rebind with no payload, so every row goes through the full onBindViewHolder.
        notifyDataSetChanged()
    }

    fun resumeCountDown() {
        countDownHelper?.resume()
    }

    fun pauseCountDown() {
        countDownHelper?.pause()
    }

    /**
     * Cancels first and then clears, stopping ticks before the registered positions are dropped.
     */
    fun releaseCountDown() {
        countDownHelper?.cancel()
        countDownHelper?.clear()
    }

    fun getCountDownHelper(): RvCountDownHelper? {
        return countDownHelper
    }

    /**
     * Builds hh:mm:ss and adds a day count only from 2 days (172800 s) upward. 200000 ms gives
     * 00:03:20. 129600 s (1.5 days) gives 36:00:00. 262800 s gives 3, the days string, a space and
     * 01:00:00. Negative input yields 00:00:00.
     */
    fun formatCountDown(millisUntilFinished: Long): String {
        // Rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2.
        val totalSecond: Int = (millisUntilFinished / 1e3).roundToInt()
        val days = if (2 * 24 * 3600 <= totalSecond) totalSecond / (24 * 3600) else 0
        var minusSecond = totalSecond - days * 24 * 3600
        val hourOfDay = if (3600 <= minusSecond) minusSecond / 3600 else 0
        minusSecond -= hourOfDay * 3600
        val minute = if (60 <= minusSecond) minusSecond / 60 else 0
        // Guards against a negative remainder, which only happens for negative input, so seconds
        // never print as negative.
        val second = if (minusSecond - minute * 60 >= 0) minusSecond - minute * 60 else 0
        return buildString {
            if (days != 0) {
                append(days)
                append(ResourcesUtils.getString(R.string.mtsub_vip__dialog_vip_sub_period_days))
                append(" ")
            }
            if (hourOfDay < 10) {
                append("0")
            }
            append(hourOfDay)
            append(":")
            if (minute < 10) {
                append("0")
            }
            append(minute)
            append(":")
            if (second < 10) {
                append("0")
            }
            append(second)
        }
    }

    /**
     * Puts the currency symbol at 16dip and the amount at 24dip. Example: symbol "$" and price
     * "9.99" give a 16dip span over [0,1) and a 24dip span over [1,5).
     */
    private fun buildPriceText(data: ProductListData.ListData): SpannableStringBuilder {
        val symbol = data.currencySymbol()
        val price = data.priceText(2)
        val spannableStringBuilder = SpannableStringBuilder(symbol + price)
        // EXCLUSIVE_INCLUSIVE lets text typed at the end of a span inherit its size.
        spannableStringBuilder.setSpan(
            unitSizeSpan,
            0,
            symbol.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            priceSizeSpan,
            symbol.length,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return spannableStringBuilder
    }

    /**
     * Formats price per period. A duration of 1 appends the single-period text. Otherwise the
     * duration number is followed by either the mtsub_vip__dialog_vip_sub_period_ge string (only
     * when sub_period is 1 and the language needs no space) or a space, and then the unit text.
     * Example: duration 3 in a language that takes the space gives symbol, price, "/3 " and the
     * unit.
     */
    private fun buildPeriodText(data: ProductListData.ListData): String {
        val symbol = data.currencySymbol()
        val price = data.priceText(2)
        return buildString {
            if (data.sub_period_duration == 1) {
                append(symbol).append(price).append('/').append(VipSubStringHelper.getSinglePeriodText(data))
            } else {
                val languageIndex = LocalizeUtil.getLanguageIndex()
                // language indexes 3 and 6..9 get a space before the period unit
                val withoutSpace =
                    languageIndex != 3 && languageIndex !in 6..9
                append(symbol).append(price).append('/').append(data.sub_period_duration)
                if (withoutSpace) {
                    if (data.sub_period == 1) {
                        append(ResourcesUtils.getString(R.string.mtsub_vip__dialog_vip_sub_period_ge))
                    }
                } else {
                    append(' ')
                }
                append(VipSubStringHelper.getPeriodUnitText(data.sub_period))
            }
        }
    }

    /**
     * Shows price_show_text, optionally followed by a line break and the extra text, and strikes
     * through the first occurrence of price_delete_line_text. The span range relies on that text
     * occurring in the combined string.
     */
    private fun buildStrikePriceText(oldPrice: String, currentProduct: ProductListData.ListData): SpannableStringBuilder {
        val spannable = if (oldPrice.isEmpty()) {
            SpannableStringBuilder(currentProduct.price_show_text)
        } else {
            SpannableStringBuilder(currentProduct.price_show_text + "\n" + oldPrice)
        }
        val startIndex =
            spannable.indexOf(currentProduct.price_delete_line_text)
        spannable.setSpan(
            StrikethroughSpan(),
            startIndex,
            startIndex + currentProduct.price_delete_line_text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * True only when the single payload equals the selection constant. Merged payloads from
     * several notifies before a bind fall through to a full bind.
     */
    private fun hasSelectionPayload(
        payloads: MutableList<Any>,
        selectionPayload: Int
    ): Boolean {
        return payloads.size == 1 && selectionPayload == payloads.getOrNull(0)
    }

    /**
     * Three cases: a selected meidou card, a selected regular card, and any unselected card.
     * Selected cards get a 1.5dp stroke with model 0, a visible container and a marquee on the
     * total price. Unselected cards get a 1dp stroke with model 1, no ellipsizing, and an
     * invisible container that still keeps its space.
     */
    private fun updateSelectionState(holder: ProductViewHolder, data: ProductListData.ListData) {
        if (hasMeidouRights(data) && data.productId() == selectedProductId) {
            holder.strokeLayout.isSelected = true
            holder.strokeLayout.setStrokeWidth(dpToPx(1.5f))
            holder.layoutContainer?.isVisible = true
            holder.strokeLayout.setStrokeModel(0)
            // -1 repeats the marquee without limit.
            holder.totalPrice.marqueeRepeatLimit = -1
            holder.totalPrice.ellipsize = TextUtils.TruncateAt.MARQUEE

            val textColor = ResourcesUtils.getAttrColor(
                holder.totalPrice.context,
                R.attr.mtsub_color_contentMeidouPricePackageSelected
            )
            holder.totalPrice.setTextColor(textColor)
        } else if (data.productId() == selectedProductId && !hasMeidouRights(data)) {
            holder.strokeLayout.isSelected = true
            holder.strokeLayout.setStrokeWidth(dpToPx(1.5f))
            holder.layoutContainer?.isVisible = true
            holder.strokeLayout.setStrokeModel(0)
            holder.totalPrice.marqueeRepeatLimit = -1
            holder.totalPrice.ellipsize = TextUtils.TruncateAt.MARQUEE

            val textColor = ResourcesUtils.getAttrColor(
                holder.unitPrice.context,
                R.attr.mtsub_color_contentPricePackageSelected
            )
            if (!horizontal) {
                holder.unitPrice.setTextColor(textColor)
            }
        } else {
            holder.strokeLayout.isSelected = false
            holder.layoutContainer?.isInvisible = true
            holder.strokeLayout.setStrokeWidth(dpToPx(1f))
            holder.strokeLayout.setStrokeModel(1)
            holder.totalPrice.ellipsize = null

            val textColor = ResourcesUtils.getAttrColor(
                holder.totalPrice.context,
                R.attr.mtsub_color_contentPricePackageSecondary
            )
            // Unselected vertical regular cards reset the unit price colour, and unselected meidou
            // cards reset the total price colour. Together these undo the colours set by the two
            // selected branches.
            if (!horizontal && hasMeidouRights(data).not()) {
                holder.unitPrice.setTextColor(textColor)
            }
            if (hasMeidouRights(data)) {
                holder.totalPrice.setTextColor(textColor)
            }
        }
    }

    /**
     * Returns the first match, or -1 when absent, which equals INDEX_NOT_FOUND; an empty id
     * matches only a product whose productId() is empty.
     */
    private fun indexOfProduct(productId: String): Int {
        return products.indexOfFirst { it.productId() == productId }
    }

    /**
     * A non-empty meidou_rights count decides both the view type and the bind path for the item at
     * that position.
     */
    private fun hasMeidouRightsAt(position: Int): Boolean {
        return products[position].meidou_rights.count.isNotEmpty()
    }

    private fun hasMeidouRights(data: ProductListData.ListData): Boolean {
        return data.meidou_rights.count.isNotEmpty()
    }

    /**
     * Returns -1 while nothing is selected, for example after clearSelection.
     */
    fun getSelectedPosition(): Int {
        return indexOfProduct(selectedProductId)
    }

    fun getSelectedData(): ProductListData.ListData? {
        return products.firstOrNull { it.productId() == selectedProductId }
    }

    /**
     * A full bind that branches on meidou rights, then orientation. It always ends by setting the
     * click tag, the name text and the selection state. An out-of-range position binds nothing.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        products.getOrNull(position)?.let { data ->
            if (hasMeidouRightsAt(position)) {
                holder.totalPrice.text = data.product_price?.money_symbol + data.payPriceText(2)
                holder.promotionBannerLayout.setShown(data.promotionBannerText().isNotEmpty())
                holder.promotionBanner.text = data.promotionBannerText()
                holder.promotionBanner.requestLayout()
                // meidouIcon is non-null only for holders created with hasMeidouIcon, which is the
                // meidou view type.
                holder.meidouIcon?.let { icon ->
                    if (meidouIcon.isNotEmpty()) {
                        Glide.with(icon).load(meidouIcon).into(icon)
                    }
                }
                val layoutParams = holder.strokeLayout.layoutParams
                val layoutParams1 = holder.itemView.layoutParams

                // Width buckets by widest name. Up to 88dp: 104/112dp, with height left unchanged.
                // From 88dp to 120dp: name width plus 16dp/24dp. Above 120dp: capped at 136/144dp.
                // Only the two wider buckets set the heights to 115/126dp. Example at density 2:
                // 200 px gives 232/248 px.
                if (maxTextWidth > dpToPxInt(88)) {
                    if (maxTextWidth > dpToPx(120f)) {
                        layoutParams.width = dpToPx(136f).toInt()
                        layoutParams1.width = dpToPx(144f).toInt()
                    } else {
                        layoutParams.width = (maxTextWidth + dpToPx(16f)).toInt()
                        layoutParams1.width = (maxTextWidth + dpToPx(24f)).toInt()
                    }
                    layoutParams.height = dpToPx(115f).toInt()
                    layoutParams1.height = dpToPx(126f).toInt()
                } else {
                    layoutParams.width = dpToPxInt(104)
                    layoutParams1.width = dpToPxInt(112)
                }
                holder.itemView.layoutParams = layoutParams
                holder.itemLayout.layoutParams = layoutParams1
            } else if (!horizontal) { // 竖向
                // 计算两个文本度具体需要占用的px
                val productNameTextWidth =
                    measureTextWidth(data.product_name) + dpToPx(4f)
                val priceTextWidth =
                    measureTextWidth(data.unitPriceText()) + dpToPx(4f)
                if (productNameTextWidth > dpToPxInt(240)) holder.productName?.setTextSize(11f)
                else
                    holder.productName?.setTextSize(13f)

                if (priceTextWidth > dpToPxInt(240)) holder.unitPrice.setTextSize(10f)
                else
                    holder.unitPrice.setTextSize(12f)

                // Cleared first because a recycled holder can carry old text, and no later branch
                // writes it when both unit price and strike text are empty.
                holder.unitPrice.text = ""

                // 宫格刷新
                if (maxTextWidth > dpToPxInt(88)) {
                    val layoutParams = holder.strokeLayout.layoutParams
                    val layoutParams1 = holder.itemView.layoutParams
                    if (maxTextWidth > dpToPx(120f)) {
                        layoutParams.width = dpToPx(136f).toInt()
                        layoutParams1.width = dpToPx(144f).toInt()
                    } else {
                        layoutParams.width = (maxTextWidth + dpToPx(16f)).toInt()
                        layoutParams1.width = (maxTextWidth + dpToPx(24f)).toInt()
                    }

                    layoutParams.height = dpToPx(115f).toInt()
                    layoutParams1.height = dpToPx(126f).toInt()
                    holder.itemView.layoutParams = layoutParams
                    holder.itemLayout.layoutParams = layoutParams1
                }
                // A countdown card shows the time layout, the unit price or the strike text as a
                // fallback, and the remaining time computed from countdownEndTimes at this
                // position.
                if (data.countdown_flag == 1) {
                    holder.timeLayout?.isVisible = true
                    holder.unitPrice.text = data.unitPriceText()
                    if (data.unitPriceText().isEmpty() && data.price_show_text.isNotEmpty()) {
                        holder.unitPrice.text =
                            buildStrikePriceText("", data)
                    }
                    holder.unitPrice.gravity = Gravity.CENTER_HORIZONTAL
                    // Registering the position lets the countdown helper tick this row.
                    getCountDownHelper()?.registerPosition(position)
                    val currentElapsedRealtime = SystemClock.elapsedRealtime()
                    val endTime = countdownEndTimes[position]
                    holder.timeText.text = formatCountDown(endTime - currentElapsedRealtime)
                } else {
                    // Three cases: both texts give the strike text plus the unit price below it;
                    // only strike text is shown on its own centred; only the unit price is shown
                    // as plain text. With neither, the unit price stays empty.
                    if (data.unitPriceText().isNotEmpty() && data.price_show_text.isNotEmpty()) {
                        holder.unitPrice.text =
                            buildStrikePriceText(data.unitPriceText(), data)
                        holder.unitPrice.gravity = Gravity.CENTER_HORIZONTAL
                    } else if (data.unitPriceText().isEmpty() && data.price_show_text.isNotEmpty()) {
                        holder.unitPrice.text =
                            buildStrikePriceText("", data)
                        holder.unitPrice.gravity = Gravity.CENTER
                    } else if (data.unitPriceText().isNotEmpty() && data.price_show_text.isEmpty()) {
                        holder.unitPrice.text = data.unitPriceText()
                        holder.unitPrice.gravity = Gravity.CENTER
                    }
                    holder.timeLayout?.isVisible = false
                }
                if (SystemUtils.shouldReduceLineSpacing()) {
                    holder.unitPrice.setLineSpacing(0f, .8f)
                    holder.productName?.setLineSpacing(0f, .8f)
                }
                // Form 4 with style 1 shows the product description in place of the price.
                if (data.productForm() == 4 && data.product_style == 1) {
                    holder.totalPrice.text = data.product_desc
                } else {
                    holder.totalPrice.text = buildPriceText(data)
                    holder.totalPrice.requestLayout()
                }
                holder.promotionBannerLayout.setShown(data.promotionBannerText().isNotEmpty())
                holder.promotionBanner.text = data.promotionBannerText()
                holder.promotionBanner.setShown(data.promotionBannerText().isNotEmpty())
                holder.promotionBanner.requestLayout()
            } else {
                // 处理横向布局的数据设置
                if (data.unitPriceText().isNotEmpty()) {
                    // The unit price is wrapped in full-width parentheses, or cleared so a
                    // recycled row shows nothing.
                    holder.unitPrice.text = "（${data.unitPriceText()}）"
                } else {
                    holder.unitPrice.text = ""
                }
                val layoutParams = holder.strokeLayout.layoutParams
                val layoutParams1 = holder.itemView.layoutParams
                // The row is 54dp tall with no strike or original price and 74dp otherwise. The
                // outer layout adds 8 px, not 8dp: at density 3 that gives 162 and 170 px.
                layoutParams.height =
                    (if (data.price_show_text.isEmpty() && data.originalPriceText().isEmpty()) dpToPx(
                        54f
                    ) else dpToPx(74f)).toInt()
                layoutParams1.height = layoutParams.height + 8

                holder.strokeLayout.layoutParams = layoutParams
                holder.itemLayout.layoutParams = layoutParams1

                // During a countdown the banner layout hosts the time and icon, and the banner
                // text is hidden.
                if (data.countdown_flag == 1) {
                    holder.promotionBannerLayout.visibility = View.VISIBLE
                    holder.promotionBanner.visibility = View.GONE
                    holder.timeText.visibility = View.VISIBLE
                    getCountDownHelper()?.registerPosition(position)
                    val currentElapsedRealtime = SystemClock.elapsedRealtime()
                    val endTime = countdownEndTimes[position]
                    holder.timeText.text = formatCountDown(endTime - currentElapsedRealtime)
                    holder.timeFontIcon.visibility = View.VISIBLE
                } else {
                    holder.promotionBannerLayout.setShown(data.promotionBannerText().isNotEmpty())
                    holder.promotionBanner.text = data.promotionBannerText()
                    holder.promotionBanner.setShown(data.promotionBannerText().isNotEmpty())
                    holder.promotionBanner.requestLayout()
                    holder.timeText.visibility = View.GONE
                    holder.timeFontIcon.visibility = View.GONE
                }

                // The original price view is made visible in both branches, falling back to the
                // strike text when there is no original price text.
                if (data.originalPriceText().isNotEmpty()) {
                    holder.originalPrice?.text = data.originalPriceText()
                    holder.originalPrice?.visibility = View.VISIBLE
                } else {
                    holder.originalPrice?.visibility = View.VISIBLE
                    holder.originalPrice?.text =
                        buildStrikePriceText("", data)
                }

                holder.totalPrice.text = buildPeriodText(data)
                // Resets the item height to wrap content after the explicit heights set above,
                // then requests a new layout.
                holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                holder.itemView.requestLayout()
            }
            // The click listener reads the data from this tag, so a click resolves the product
            // without a position lookup.
            holder.itemView.setTag(R.id.mtsub_tag_item_data, data)

            if (hasMeidouRightsAt(position)) {
                // Meidou cards show the rights count in place of the name; compact holders have no
                // name view, so this is skipped for them.
                holder.productName?.text = data.meidou_rights.count
            } else {
                holder.productName?.text = data.product_name
            }

            // Runs last on every full bind, so stroke and colours always match the current
            // selectedProductId.
            updateSelectionState(holder, data)
        }
    }

    /**
     * Partial bind: a selection-only payload refreshes stroke and colour without rebuilding texts
     * or sizes. Anything else, including a missing product, falls through to the full bind.
     */
    override fun onBindViewHolder(
        holder: ProductViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (hasSelectionPayload(payloads, SELECTED_ITEM_CHANGE_PAYLOAD)) {
            val data = products.getOrNull(position)
            if (data != null) {
                updateSelectionState(holder, data)
                return
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Meidou items get their own layout regardless of orientation. Other items use the horizontal
     * layout as compact holders or the vertical layout as full holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val inflater = inflater ?: LayoutInflater.from(parent.context).also { inflater = it }
        val holder = when (viewType) {
            MD_RECHARGE_BANNER -> {
                ProductViewHolder(
                    inflater.inflate(R.layout.mtsub_md_recharge_item2, parent, false),
                    isCompact = false,
                    hasMeidouIcon = true,
                )
            }

            else -> {
                if (horizontal) {
                    ProductViewHolder(
                        inflater.inflate(
                            R.layout.mtsub_vip__item_vip_sub_horizontal_product,
                            parent,
                            false
                        ),
                        isCompact = true
                    )
                } else {
                    ProductViewHolder(
                        inflater.inflate(R.layout.mtsub_vip__item_vip_sub_product, parent, false),
                        isCompact = false
                    )
                }
            }
        }
        // Ignores fast repeat clicks and clicks on the selected product. Otherwise it moves the
        // selection, rebinds the old and new rows with the selection payload, and reports the new
        // position.
        holder.itemView.setOnClickListener { view ->
            if (EventUtil.isFastClick()) return@setOnClickListener
            val data = view.getTag(R.id.mtsub_tag_item_data) as? ProductListData.ListData ?: return@setOnClickListener
            if (data.productId() == selectedProductId) return@setOnClickListener
            // The old position is read before selectedProductId changes, because afterwards the
            // old id could no longer be found.
            val fromPosition = indexOfProduct(selectedProductId)
            selectedProductId = data.productId()
            val toPosition = indexOfProduct(selectedProductId)
            if (INDEX_NOT_FOUND != fromPosition) {
                notifyItemChanged(fromPosition, SELECTED_ITEM_CHANGE_PAYLOAD)
            }
            if (INDEX_NOT_FOUND != toPosition) {
                notifyItemChanged(toPosition, SELECTED_ITEM_CHANGE_PAYLOAD)
            }
            listener.onProductSelected(data, toPosition)
        }
        return holder
    }

    override fun onViewDetachedFromWindow(holder: ProductViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.recycle()
    }

    /**
     * Restores the id saved by clearSelection. Only the restored row is rebound, since
     * clearSelection already rebound the old one. The listener is not called if that id is no
     * longer in the list.
     */
    fun applyPendingSelection() {
        if (selectedProductId == pendingProductId) return
        val fromPosition = indexOfProduct(pendingProductId)
        selectedProductId = pendingProductId
        if (INDEX_NOT_FOUND != fromPosition) {
            notifyItemChanged(fromPosition, SELECTED_ITEM_CHANGE_PAYLOAD)
        }
        val data =
            products.firstOrNull { it.productId() == selectedProductId } ?: return
        listener.onProductSelected(data, fromPosition)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * Meidou items return 2; all others use the base type 0, which onCreateViewHolder resolves by
     * orientation.
     */
    override fun getItemViewType(position: Int): Int {
        if (hasMeidouRightsAt(position)) {
            return MD_RECHARGE_BANNER
        }
        return super.getItemViewType(position)
    }

    /**
     * Saves the current id as pending before clearing it, so applyPendingSelection can bring it
     * back later.
     */
    fun clearSelection() {
        val fromPosition = indexOfProduct(selectedProductId)
        pendingProductId = selectedProductId
        selectedProductId = ""
        if (INDEX_NOT_FOUND != fromPosition) {
            notifyItemChanged(fromPosition, SELECTED_ITEM_CHANGE_PAYLOAD)
        }
    }

    /**
     * Reports exposure only for children whose whole width is visible on screen; partially clipped
     * cards wait for a later scroll.
     */
    fun reportVisibleItems() {
        val childCount = recyclerView.childCount
        if (childCount == 0) return
        for (i in 0 until childCount) {
            val childAt = recyclerView.getChildAt(i) ?: continue
            childAt.getGlobalVisibleRect(visibleRect)
            if (visibleRect.width() < childAt.width || visibleRect.left >= recyclerView.right) {
                continue // 子项宽度不完整，跳过曝光
            }

            reportItemExposure(childAt)
        }
    }

    /**
     * Each adapter position is reported at most once. exposedPositions is not reset by
     * updateProducts, so a position reported before a refresh stays reported. Children that have
     * no adapter position return -1 and are skipped.
     */
    private fun reportItemExposure(view: View): Boolean {
        val adapterPosition = recyclerView.getChildAdapterPosition(view)
        if (adapterPosition < 0 || adapterPosition in exposedPositions) return false
        exposedPositions.add(adapterPosition)
        listener.onProductExposed(products[adapterPosition], adapterPosition)
        return true
    }

    /**
     * Returns early while the list has no children, so the one-time report waits for the first
     * layout that actually shows cards.
     */
    private fun refreshOnFirstLayout() {
        if (recyclerView.childCount == 0) return
        if (firstLayout) {
            reportVisibleItems()
            firstLayout = false
        }
    }

    /**
     * Recomputes the remaining time at each tick. While the time is negative, the text reads
     * 00:00:00 and onCountDownFinished is called on each tick.
     */
    private fun updateCountDown(holder: RecyclerView.ViewHolder?, position: Int) {
        val productViewHolder = holder as ProductViewHolder
        val currentElapsedRealtime = SystemClock.elapsedRealtime()
        val endTime = countdownEndTimes[position]
        val remainingTime = endTime - currentElapsedRealtime
        productViewHolder.timeText.text = formatCountDown(remainingTime)
        if (remainingTime < 0) {
            listener.onCountDownFinished()
        }
    }

    /**
     * isCompact marks horizontal holders, which have an original price view but no name, container
     * or time layout views. hasMeidouIcon enables the icon lookup. The total price and banner are
     * looked up once; the other getters call findViewById on each access.
     */
    class ProductViewHolder(
        itemView: View,
        private val isCompact: Boolean,
        private val hasMeidouIcon: Boolean = false
    ) : RecyclerView.ViewHolder(itemView) {

        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.mtsub_item_layout)

        private val tvTotalPrice: TextView =
            itemView.findViewById(R.id.mtsub_vip__tv_vip_sub_product_total_price)
        private val tvPromotionBanner: TextView =
            itemView.findViewById(R.id.mtsub_vip__v_vip_sub_product_promotion_banner)

        val promotionBannerLayout: MtSubGradientBackgroundLayout =
            itemView.findViewById(R.id.mtsub_vip__v_vip_sub_product_promotion_banner_layout)

        val strokeLayout: GradientStrokeLayout =
            itemView.findViewById(R.id.mtsub_vip__gsl_vip_sub_product_background)

        val timeFontIcon: FontIconView
            get() = itemView.findViewById(R.id.mtsub_vip__v_vip_sub_product_time_font)

        fun recycle() {}

        val timeText: TextView
            get() = itemView.findViewById(R.id.mtsub_vip__v_vip_sub_product_time_tv)

        /**
         * Null for compact holders, so callers use safe calls.
         */
        val productName: TextView?
            get() = if (isCompact) null else itemView.findViewById(R.id.mtsub_vip__tv_vip_sub_product_name)

        val unitPrice: TextView
            get() = itemView.findViewById(R.id.mtsub_vip__tv_vip_sub_product_unit_price)

        /**
         * The reverse of productName: only compact holders expose this view.
         */
        val originalPrice: TextView?
            get() = if (isCompact) itemView.findViewById(R.id.mtsub_vip__v_vip_sub_product_original_price) else null

        val layoutContainer: GradientStrokeLayout?
            get() = if (isCompact) null else itemView.findViewById(R.id.mtsub_vip__v_vip_sub_product_layout_layout)

        val totalPrice: TextView
            get() = tvTotalPrice

        val promotionBanner: TextView
            get() = tvPromotionBanner

        val meidouIcon: ImageView?
            get() = if (hasMeidouIcon) {
                itemView.findViewById(R.id.mtsub_meidou_icon)
            } else {
                null
            }

        val timeLayout: MtSubGradientBackgroundLayout?
            get() = if (isCompact) null else itemView.findViewById(R.id.mtsub_vip__v_vip_sub_product_time_layout)
    }

    /**
     * The selection payload 1 is matched by hasSelectionPayload, the view type 2 is kept distinct
     * from the base type 0, and -1 is the value indexOfFirst returns when nothing matches.
     */
    companion object {
        private const val SELECTED_ITEM_CHANGE_PAYLOAD = 1
        private const val MD_RECHARGE_BANNER = 2
        private const val INDEX_NOT_FOUND = -1
    }
}
