package com.renvozo.vchatbeauty.widget.gestureImage

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.renvozo.widget.layeredimageview.AbsLayerContainer

/**
 * An image view that pinches, drags and double-taps its picture (through its matrix layer) and
 * tells a listener when fingers touch and leave it.
 */
class GestureImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AbsLayerContainer(context, attrs) {

    /** Hears the fingers on the picture. */
    interface OnFingerListener {
        fun onFingerDown()

        fun onFingerUp()

        /** The last finger left, with this event. */
        fun onMajorFingerUp(upEvent: MotionEvent) {}
    }

    val imageMatrixLayer: CustomImageMatrixLayer = CustomImageMatrixLayer(this, null, null, null).also {
        it.setDoubleTapAction(CustomImageMatrixLayer.DoubleTapAction.SCALE_MAX_OR_RESTORE)
        it.setPinchAction(CustomImageMatrixLayer.PinchAction.SCALE)
        it.setScrollAction(CustomImageMatrixLayer.ScrollAction.BOTH_SINGLE_AND_MULTIPLE)
        addLayer(it)
    }

    private var fingerListener: OnFingerListener? = null

    fun setOnFingerListener(listener: OnFingerListener?) {
        fingerListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> fingerListener?.onFingerDown()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fingerListener?.onFingerUp()
        }
        return super.onTouchEvent(event)
    }

    override fun onMajorFingerUp(e: MotionEvent): Boolean {
        val handled = super.onMajorFingerUp(e)
        fingerListener?.onMajorFingerUp(e)
        return handled
    }
}
