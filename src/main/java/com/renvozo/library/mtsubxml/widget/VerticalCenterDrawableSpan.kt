/*
 * An ImageSpan that draws its drawable centered on the text's vertical midline and reports the
 * drawable's bounds width as its size.
 */
package com.renvozo.library.mtsubxml.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class VerticalCenterDrawableSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float,
        top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val b = drawable ?: return
        val fm = paint.fontMetricsInt
        // Baseline y plus the ascent/descent midpoint, minus half of bounds.bottom: y=100, ascent
        // -40, descent 10 and bottom 30 give 70, so the drawable spans 70 to 100.
        val transY = y + (fm.descent + fm.ascent) / 2f - b.bounds.bottom / 2f

        canvas.save()
        canvas.translate(x, transY)
        b.draw(canvas)
        canvas.restore()
    }

    override fun getSize(
        paint: Paint, text: CharSequence?, start: Int, end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        val rect = drawable?.bounds
        return rect?.right ?: super.getSize(paint, text, start, end, fontMetricsInt)
    }
}
