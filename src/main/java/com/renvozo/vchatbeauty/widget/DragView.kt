/*
 * An image view the user drags around the screen. When the finger lifts, it animates horizontally
 * to the nearer left or right screen edge. ACTION_DOWN records where the finger sits inside the
 * view and the raw start point. ACTION_MOVE clamps the view's top-left inside screenWidth by
 * screenHeight, after subtracting the correction offsets. ACTION_UP or CANCEL runs the snap, and
 * treats a near-stationary release as a click unless LongPressAction has recorded a long press.
 * The last position is kept in companion-object fields shared by every instance, so a new view
 * starts where the previous one was left.
 */
package com.renvozo.vchatbeauty.widget

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.renvozo.library.util.device.DeviceUtils
import kotlin.math.abs

class DragView : AppCompatImageView {
    /**
     * Filled in only by onDraw, so these stay 0 until the first draw, and clamping treats the view
     * as zero-sized until then.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * The finger's position relative to the view's own top-left at ACTION_DOWN. Subtracting it
     * during a move keeps the grab point under the finger.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f

    var xCorrection = 0
        set(x) {
            field = x
        }
    var yCorrection = 0
        set(y) {
            field = y
        }

    private var downRawX = 0f
    private var downRawY = 0f
    private var rawX = 0f
    private var rawY = 0f

    private var screenWidth = 1024
    private var screenHeight = 600

    private val longPressAction = LongPressAction()

    companion object {
        // The 50dp size in pixels. The start position derived from it puts the view at the right
        // edge, one dragSize above mid-height.
        val dragSize = DeviceUtils.dpToPx(50F)
        // Updated on every move and every snap. Because it lives in the companion object, it
        // carries over to later instances.
        private var initialX = DeviceUtils.getScreenWidth().minus(dragSize).toFloat()
        private var initialY = (DeviceUtils.getScreenHeight().div(2) - dragSize).toFloat()
    }

    fun setScreenHeight(screenHeight: Int) {
        this.screenHeight = screenHeight
    }

    fun setScreenWidth(screenWidth: Int) {
        this.screenWidth = screenWidth
    }

    fun setxCorrection(x: Int) {
        this.xCorrection = x
    }

    fun setyCorrection(y: Int) {
        this.yCorrection = y
    }


    constructor(context: Context?) : super(context!!) {
        initView()
    }


    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initView()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        setScreenHeight(DeviceUtils.getScreenHeight())
        setScreenWidth(DeviceUtils.getScreenWidth())
        // Deferred with post so the stored start translation is applied from the view's message
        // queue after construction.
        post { translationX = initialX;translationY = initialY }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        viewWidth = width
        viewHeight = height

    }

    private var pressTime = 0L

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                this.clearAnimation()
                touchOffsetX = event.x
                touchOffsetY = event.y
                downRawX = event.rawX
                rawX = downRawX
                downRawY = event.rawY
                rawY = downRawY
                pressTime = System.currentTimeMillis()
                // Clears any long-press timestamp left from an earlier gesture.
                this.longPressAction.begin()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                rawX = event.rawX
                rawY = event.rawY
                //最终窗口在X轴上的位移量=x坐标-点击点x 减 校准误差。
                val touchLeftX: Float = event.rawX - touchOffsetX - xCorrection.toFloat()
                val touchRightX: Float = touchLeftX + viewWidth
                val x: Float = if (touchLeftX < 0) {
                    0f
                } else if (touchRightX > screenWidth) {
                    (screenWidth - viewWidth).toFloat()
                } else {
                    touchLeftX
                }
                val touchTopY: Float = event.rawY - touchOffsetY - yCorrection.toFloat()
                val touchBottomY: Float = touchTopY + viewHeight
                val y: Float = if (touchTopY < 0) {
                    0f
                } else if (touchBottomY > screenHeight) {
                    (screenHeight - viewHeight).toFloat()
                } else {
                    touchTopY
                }
                this.y = y
                this.x = x
                initialX = x
                initialY = y
                invalidate()
                return true
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                val left = x
                // This evaluates as viewWidth / 2f. The half-screen comparison below uses integer
                // division of screenWidth. Example: x 600, viewWidth 150 gives center 675, which
                // is above 540, so the view snaps right to 930.
                val center = left + viewWidth / 2.toFloat()
                if (center > screenWidth / 2) {
                    //说明在右手边
                    val finalWidth = (screenWidth - viewWidth).toFloat()
                    ObjectAnimator.ofFloat(this, "translationX", x, finalWidth)
                        .setDuration(250L)
                        .start()
                    // Stores the snapped edge so the next instance starts there, not at the last
                    // drag point.
                    initialX = finalWidth
                } else {
                    //否则在左手边
                    val finalWidth = 0f
                    initialX = finalWidth
                    ObjectAnimator.ofFloat(this, "translationX", x, finalWidth)
                        .setDuration(250L)
                        .start()
                }

                touchOffsetX = 0f
                touchOffsetY = 0f
                rawX = event.rawX
                rawY = event.rawY
                // On ACTION_UP, movement under 18 px on both axes since ACTION_DOWN, with no
                // recorded long press, counts as a click. The snap animation still runs.
                if (event.action == MotionEvent.ACTION_UP
                    && abs(rawX - downRawX) < 18f
                    && abs(rawY - downRawY) < 18f
                    && !this.longPressAction.isLongPressed()
                ) {
                    performClick()
                }
                // Resets the long-press state so the next gesture starts clear.
                this.longPressAction.cancel()
            }

            else -> return super.onTouchEvent(event)
        }
        return true
    }

    /**
     * Holds the long-press state for one gesture. A nonzero pressStartTime means a long press was
     * recorded, which suppresses the click on ACTION_UP.
     */
    private inner class LongPressAction() {
        private val longPressRunnable: Runnable =
            Runnable { this@LongPressAction.checkLongPress() }
        private var pressStartTime: Long = 0L

        private fun checkLongPress() {
            // A long click is recorded and performed only while the finger is still within 18 px
            // of the down point on both axes.
            if (abs(rawX - downRawX) < 18f && abs(rawY - downRawY) < 18f) {
                pressStartTime = System.currentTimeMillis()
                performLongClick()
            }
        }

        private fun resetPressTime() {
            this.pressStartTime = 0L
        }

        fun cancel() {
            this.resetPressTime()
        }

        fun isLongPressed(): Boolean {
            return pressStartTime > 0L
        }

        fun begin() {
            this.resetPressTime()
        }
    }

}
