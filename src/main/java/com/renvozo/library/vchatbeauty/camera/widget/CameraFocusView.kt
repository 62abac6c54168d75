package com.renvozo.library.vchatbeauty.camera.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The focus view over the preview: it holds whether exposure is enabled, the exposure value (EV
 * steps) the camera reported and the callback for zoom changes.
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

    /** The exposure value (EV steps). */
    var exposure = 0
        private set

    fun setOnFocusCallback(callback: OnFocusCallback?) {
        this.callback = callback
    }

    fun setEnableExposure(enable: Boolean) {
        exposureEnabled = enable
    }

    /** Sets the exposure back to 0. */
    fun resetFocus() {
        exposure = 0
    }

    fun updateExposure(exposureEV: Int) {
        exposure = exposureEV
    }
}
