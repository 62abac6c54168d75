package com.renvozo.vchatbeauty.widget.floatwindow

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.renvozo.vchatbeauty.widget.floatwindow.draggable.BaseDraggable

/**
 * A small window floating over the activity (a sub-window of its own window): its content, where
 * it sits (gravity and offsets) and how it is dragged. The type parameter is the window type the
 * setters hand back.
 */
open class FloatWindow<X>(private val activity: Activity?) {

    private val windowManager: WindowManager? = activity?.windowManager
    private val params = WindowManager.LayoutParams().apply {
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        format = PixelFormat.TRANSLUCENT
        type = WindowManager.LayoutParams.TYPE_APPLICATION
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        gravity = Gravity.CENTER
    }
    private var contentView: View? = null
    private var draggable: BaseDraggable? = null
    private var showing = false

    @Suppress("UNCHECKED_CAST")
    private fun self(): X = this as X

    fun setContentView(view: View): X {
        contentView = view
        return self()
    }

    fun getContentView(): View? = contentView

    fun setDraggable(draggable: BaseDraggable): X {
        this.draggable = draggable
        return self()
    }

    fun setGravity(gravity: Int): X {
        params.gravity = gravity
        update()
        return self()
    }

    fun setXOffset(x: Int): X {
        params.x = x
        update()
        return self()
    }

    fun setYOffset(y: Int): X {
        params.y = y
        update()
        return self()
    }

    fun getXOffset(): Int = params.x

    fun getYOffset(): Int = params.y

    fun getGravity(): Int = params.gravity

    fun getScreenWidth(): Int = activity?.resources?.displayMetrics?.widthPixels ?: 0

    fun moveTo(x: Int, y: Int) {
        params.x = x
        params.y = y
        update()
    }

    fun isShowing(): Boolean = showing

    fun show() {
        val view = contentView ?: return
        if (showing || activity == null || activity.isFinishing) {
            return
        }
        params.token = activity.window?.decorView?.windowToken
        windowManager?.addView(view, params)
        showing = true
        draggable?.start(this)
    }

    fun cancel() {
        if (showing) {
            windowManager?.removeViewImmediate(contentView)
            showing = false
        }
    }

    private fun update() {
        if (showing) {
            windowManager?.updateViewLayout(contentView, params)
        }
    }
}
