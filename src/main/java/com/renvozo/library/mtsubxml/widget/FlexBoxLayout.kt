/*
 * Flows children left to right and wraps them into rows. onMeasure and onLayout each walk the
 * visible children in order and start a new row when the next child would pass the right edge.
 * Spacing is stored in pixels, converted from dp by the setters, and each change requests a new
 * layout.
 */
package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.renvozo.library.mtsubxml.util.dpToPx

/** Lays its children out in rows, wrapping to a new row when one is full; spacing in dp. */
class FlexBoxLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {
    private var horizontalSpacePx = 0
    private var verticalSpacePx = 0

    fun setHorizontalSpace(dp: Int) {
        horizontalSpacePx = dp.dpToPx()
        requestLayout()
    }

    fun setVerticalSpace(dp: Int) {
        verticalSpacePx = dp.dpToPx()
        requestLayout()
    }

    /** The spacings in px; set in dp. */
    var horizontalSpace: Int
        get() = horizontalSpacePx
        @JvmName("setHorizontalSpaceDp") set(dp) = setHorizontalSpace(dp)

    var verticalSpace: Int
        get() = verticalSpacePx
        @JvmName("setVerticalSpaceDp") set(dp) = setVerticalSpace(dp)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // An UNSPECIFIED width gives no edge to wrap at, so every child stays on one row.
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var x = 0
        var rowHeight = 0
        var height = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            // A row wraps only after its first child, so a child wider than the row gets a row of
            // its own with no empty row above it. Example: with maxWidth 100, spacing 8 and
            // children 60 and 40, the test gives 60 + 8 + 40 = 108 > 100, so the second child
            // starts row two.
            if (x > 0 && !unbounded && x + horizontalSpacePx + w > maxWidth) {
                height += rowHeight + verticalSpacePx
                x = 0
                rowHeight = 0
            }
            // Spacing is added only between children, never before the first child of a row, so
            // widest is the real content width.
            x += (if (x > 0) horizontalSpacePx else 0) + w
            widest = maxOf(widest, x)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        height += rowHeight
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val w = child.measuredWidth
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += rowHeight + verticalSpacePx
                rowHeight = 0
            }
            child.layout(x, y, x + w, y + child.measuredHeight)
            // x already includes the spacing after this child, which is why the wrap test above
            // adds no spacing of its own.
            x += w + horizontalSpacePx
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
