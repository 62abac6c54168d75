package com.renvozo.library.mtsubxml.util

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.mtsub.bean.ProductListData

/** View measures and texts of the VIP windows. */
object ViewUtils {
    /** The corner radius of the window's card and banner, in px. */
    private const val CORNER_RADIUS_DP = 16f

    /** Width of text drawn at textSize px (13sp unless given); null or empty measures 0. */
    fun measureTextWidth(text: String?, textSize: Float = spToPx(13f)): Float {
        if (TextUtils.isEmpty(text)) return 0f
        val paint = Paint()
        paint.textSize = textSize
        return paint.measureText(text)
    }

    fun getTextWidth(text: String?): Float = measureTextWidth(text)

    /** Style 1 is the window's new style. */
    fun isNewDialogStyle(styleType: Int): Boolean = styleType == 1

    /** text with every occurrence of linkWords in the theme's colorAttr. */
    fun getLinkText(text: String, linkWords: String, colorAttr: Int, context: Context): CharSequence {
        val spannable = SpannableString(text)
        if (linkWords.isEmpty()) return spannable
        val value = TypedValue()
        val color = if (context.theme.resolveAttribute(colorAttr, value, true)) value.data else Color.BLUE
        var start = text.indexOf(linkWords)
        while (start >= 0) {
            spannable.setSpan(
                ForegroundColorSpan(color), start, start + linkWords.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            start = text.indexOf(linkWords, start + linkWords.length)
        }
        return spannable
    }

    /** A vertical list as tall as its products (each item as measured by its first child), so all show. */
    fun adjustRecyclerViewHeight(recyclerView: RecyclerView?, productListData: ProductListData) {
        val rv = recyclerView ?: return
        val count = productListData.data.size
        rv.post {
            val itemHeight = rv.getChildAt(0)?.height ?: return@post
            rv.layoutParams = rv.layoutParams.apply { height = itemHeight * count }
        }
    }

    fun getCornerRadius(view: View): Float = dpToPx(CORNER_RADIUS_DP)

    /** The dialog window stays clear: the window's own card draws the background. */
    fun getDialogBackground(view: View): Drawable = ColorDrawable(Color.TRANSPARENT)
}
