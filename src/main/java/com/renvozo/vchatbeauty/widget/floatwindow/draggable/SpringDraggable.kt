package com.renvozo.vchatbeauty.widget.floatwindow.draggable

import com.renvozo.vchatbeauty.widget.floatwindow.FloatWindow

/** Drags a float window and, when let go, springs it to the nearer side of the screen. */
class SpringDraggable : BaseDraggable() {
    override fun onDragEnd(window: FloatWindow<*>) {
        val screenWidth = window.getScreenWidth()
        val viewWidth = window.getContentView()?.width ?: 0
        val centre = window.getXOffset() + viewWidth / 2
        val x = if (centre < screenWidth / 2) 0 else (screenWidth - viewWidth).coerceAtLeast(0)
        window.moveTo(x, window.getYOffset())
    }
}
