/*
 * Draws an icon inside text. It leaves baseline alignment to ImageSpan and otherwise centres the
 * icon on the text's vertical middle.
 */
package com.renvozo.library.account.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An icon inside a text: on the text's baseline when [alignBaseline], else centred on the line.
 */
class AccountImageSpan(drawable: Drawable, private val alignBaseline: Boolean) :
    ImageSpan(drawable, if (alignBaseline) ALIGN_BASELINE else ALIGN_BOTTOM) {

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint) {
        if (alignBaseline) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint)
            return
        }
        val d = drawable
        val fm = paint.fontMetricsInt
        // The centre is y plus the mean of ascent (negative) and descent, minus half the icon's
        // height: y 50, ascent -30, descent 10 and height 20 give 50 - 10 - 10 = 30.
        val transY = y + (fm.descent + fm.ascent) / 2 - d.bounds.height() / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
