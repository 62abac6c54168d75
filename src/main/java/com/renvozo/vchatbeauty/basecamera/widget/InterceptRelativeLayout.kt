package com.renvozo.vchatbeauty.basecamera.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

/** The camera screen's root: while intercepting is on, touches stop here and never reach its children. */
class InterceptRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    var isIntercept = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return isIntercept || super.onInterceptTouchEvent(ev)
    }
}
