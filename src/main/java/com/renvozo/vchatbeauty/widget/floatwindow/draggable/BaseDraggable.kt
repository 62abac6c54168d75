package com.renvozo.vchatbeauty.widget.floatwindow.draggable

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.renvozo.vchatbeauty.widget.floatwindow.FloatWindow

/** Moves a float window with the finger that drags its content. */
abstract class BaseDraggable : View.OnTouchListener {
    protected var window: FloatWindow<*>? = null
    private var downX = 0f
    private var downY = 0f
    private var startX = 0
    private var startY = 0

    fun start(window: FloatWindow<*>) {
        this.window = window
        window.getContentView()?.setOnTouchListener(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val w = window ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                startX = w.getXOffset()
                startY = w.getYOffset()
                if (!v.isClickable && !v.isLongClickable) return true
            }
            MotionEvent.ACTION_MOVE -> {
                w.moveTo(startX + (event.rawX - downX).toInt(), startY + (event.rawY - downY).toInt())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onDragEnd(w)
            }
        }
        return false
    }

    /** The finger let go of the window. */
    protected open fun onDragEnd(window: FloatWindow<*>) {}
}
