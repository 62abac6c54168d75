package com.renvozo.vchatbeauty.widget.floatwindow.draggable

import android.view.Gravity
import com.renvozo.vchatbeauty.widget.floatwindow.FloatWindow

/** Drags a float window and, when let go, springs it to the nearer side of the screen. */
class SpringDraggable : BaseDraggable() {
    override fun onDragEnd(window: FloatWindow<*>) {
        val screenWidth = window.getScreenWidth()
        val viewWidth = window.getContentView()?.width ?: 0
        // With centre gravity the x offset is measured from the centred position, not the left edge.
        val centred = window.getGravity() and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.CENTER_HORIZONTAL
        val origin = if (centred) (screenWidth - viewWidth) / 2 else 0
        val centre = origin + window.getXOffset() + viewWidth / 2
        val x = if (centre < screenWidth / 2) 0 else (screenWidth - viewWidth).coerceAtLeast(0)
        window.moveTo(x - origin, window.getYOffset())
    }
}
