/*
 * Draws section labels in equal slots down the view's height and maps each touch to the slot under
 * it. The listener hears the label on touch down and on every move, even when the label has not
 * changed.
 */
package com.renvozo.library.account.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The letter index beside the area-code list: touching a letter scrolls to its section.
 */
class AccountSideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    fun interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(section: String)
    }

    private var sections: List<String> = emptyList()
    private var listener: OnTouchingLetterChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF888888")
        textSize = 11 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    fun setSections(sections: List<String>) {
        this.sections = sections
        invalidate()
    }

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (sections.isEmpty()) return
        val h = height.toFloat() / sections.size
        // Each label is centred across the width, with its baseline 70% of the way down its slot.
        // With height 260 and 26 labels the slots are 10 px, and the first baseline is at 7.
        sections.forEachIndexed { i, s -> canvas.drawText(s, width / 2f, h * (i + 0.7f), paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (sections.isEmpty()) return false
        // Touches use the same slots as drawing: y 135 of 260 with 26 labels gives index 13. A
        // drag above or below the view is clamped to the first or last label.
        val i = (event.y / height * sections.size).toInt().coerceIn(0, sections.size - 1)
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            listener?.onTouchingLetterChanged(sections[i])
        }
        // Returning true claims the gesture, so the move events keep arriving.
        return true
    }
}
