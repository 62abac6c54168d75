/*
 * Draws a rounded-rectangle stroke over its children after they are drawn. The stroke colour
 * follows the model and the width defaults to one dp. Setting either one redraws the view.
 */
package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame with a rounded stroke around it: model 0 draws the selected (accent) stroke, model 1 the
 * plain (grey) one.
 */
open class GradientStrokeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val rect = RectF()
    private var strokeModel = 1
    private val radius = 12f * resources.displayMetrics.density

    init {
        setWillNotDraw(false)
        paint.strokeWidth = resources.displayMetrics.density
    }

    fun setStrokeWidth(width: Float) {
        paint.strokeWidth = width
        invalidate()
    }

    fun setStrokeModel(model: Int) {
        strokeModel = model
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        paint.color = if (strokeModel == 0) Color.parseColor("#FFFF4F7B") else Color.parseColor("#FFDDDDDD")
        // The stroke is centred on its path, so an inset of half its width keeps the whole line
        // inside the view. For example, with a width of 2 px the rect runs from 1 to width - 1.
        val half = paint.strokeWidth / 2
        rect.set(half, half, width - half, height - half)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}
