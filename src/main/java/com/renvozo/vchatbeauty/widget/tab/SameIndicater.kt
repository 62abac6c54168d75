/*
 * Draws one slanted anti-aliased line across the indicator rect. The line starts at the rect's
 * left edge, on a bottom set 22 dp above paddingEnd, and rises toward the right edge.
 */
package com.renvozo.vchatbeauty.widget.tab

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.renvozo.library.util.device.DeviceUtils

class SameIndicater: TabIndicator(){
    private var linePaint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG)
    override fun draw(hostView: View, canvas: Canvas, paddingStart: Int, paddingEnd: Int) {
        val rect = this.rect()
        if (rect != null) {
            val tan = Math.tan(0.1563815016444822)
            // The rise is the rect width times the tangent of a fixed angle, and it is computed
            // before the bottom is moved.
            val originalHeight = (rect.right - rect.left) * tan
            rect()?.bottom = paddingEnd - DeviceUtils.dpToPx(22f)
            linePaint?.let {
                canvas.drawLine(
                    rect.left.toFloat(),
                    rect.bottom.toFloat(),
                    rect.right.toFloat(),
                    (rect.bottom - originalHeight).toFloat(),
                    linePaint!!);
            }
        }
    }
}
