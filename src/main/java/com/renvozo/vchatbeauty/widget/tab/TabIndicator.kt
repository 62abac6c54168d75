package com.renvozo.vchatbeauty.widget.tab

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

/**
 * The line under the selected tab. [update] takes the tab's left x, its width and its colour;
 * [draw] paints it between the host's top and bottom padding lines, [height] high at the bottom.
 * A [fixedWidth] of -1 spans the tab; a fixed colour other than 0 wins over the tab's colour.
 */
open class TabIndicator(
    private val height: Int,
    private var fixedColor: Int,
    private val fixedWidth: Int,
    private val followContent: Boolean,
    private val paddingLeft: Int,
    private val paddingRight: Int,
    private val paddingBottom: Int,
    private var drawable: Drawable?
) {
    constructor() : this(0, 0, -1, false, 0, 0, 0, null)

    private val bounds = Rect()
    private var color = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun rect(): Rect? = bounds

    fun leftOffset(): Int = paddingLeft

    fun rightOffset(): Int = paddingRight

    fun isFitContent(): Boolean = followContent

    fun setDrawable(drawable: Drawable?) {
        this.drawable = drawable
    }

    fun setFixedColor(color: Int) {
        fixedColor = color
    }

    fun update(left: Int, width: Int, color: Int) {
        this.color = color
        if (fixedWidth == -1) {
            bounds.left = left + paddingLeft
            bounds.right = left + width - paddingRight
        } else {
            bounds.left = left + (width - fixedWidth) / 2
            bounds.right = bounds.left + fixedWidth
        }
    }

    open fun draw(hostView: View, canvas: Canvas, paddingStart: Int, paddingEnd: Int) {
        bounds.bottom = paddingEnd - paddingBottom
        bounds.top = bounds.bottom - height
        val d = drawable
        if (d != null) {
            d.bounds = bounds
            d.draw(canvas)
        } else {
            paint.color = if (fixedColor != 0) fixedColor else color
            canvas.drawRect(bounds, paint)
        }
    }
}
