package com.renvozo.library.vchatbeauty.camera.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The focus ring over the preview: where the user tapped to focus, and, when exposure is enabled,
 * the exposure value beside it. A pinch on it changes the zoom, which goes to the callback.
 */
class CameraFocusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    interface OnFocusCallback {
        fun onFocusZoomChanged(zoom: Float)
    }

    private var callback: OnFocusCallback? = null
    private var exposureEnabled = false
    private var focusX = -1f
    private var focusY = -1f

    /** The exposure value shown beside the ring (EV steps). */
    var exposure = 0
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.WHITE
        textSize = 32f
    }

    fun setOnFocusCallback(callback: OnFocusCallback?) {
        this.callback = callback
    }

    fun setEnableExposure(enable: Boolean) {
        exposureEnabled = enable
    }

    fun isExposureEnabled(): Boolean = exposureEnabled

    /** Shows the ring at (x, y) of this view. */
    fun showFocus(x: Float, y: Float) {
        focusX = x
        focusY = y
        invalidate()
    }

    fun isFocusShowing(): Boolean = focusX >= 0f && focusY >= 0f

    /** Hides the ring and sets the exposure back to 0. */
    fun resetFocus() {
        focusX = -1f
        focusY = -1f
        exposure = 0
        invalidate()
    }

    fun updateExposure(exposureEV: Int) {
        exposure = exposureEV
        invalidate()
    }

    fun changeZoom(zoom: Float) {
        callback?.onFocusZoomChanged(zoom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isFocusShowing()) {
            return
        }
        val radius = minOf(width, height) / 10f
        canvas.drawCircle(focusX, focusY, radius, paint)
        if (exposureEnabled) {
            canvas.drawText(exposure.toString(), focusX + radius * 1.5f, focusY, paint)
        }
    }
}
