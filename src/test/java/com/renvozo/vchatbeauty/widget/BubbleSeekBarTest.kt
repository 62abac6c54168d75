package com.renvozo.vchatbeauty.widget

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.widget.seekbar.BubbleSeekBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BubbleSeekBarTest {

    private val changes = ArrayList<Int>()
    private val releases = ArrayList<Int>()

    private fun bar(): BubbleSeekBar {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.bsb_min, "0")
            .addAttribute(R.attr.bsb_max, "100")
            .addAttribute(R.attr.bsb_touch_to_seek, "true")
            .addAttribute(R.attr.bsb_thumb_radius_on_dragging, "10px")
            .build()
        val bar = BubbleSeekBar(activity, attrs)
        bar.measure(
            View.MeasureSpec.makeMeasureSpec(1020, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST)
        )
        bar.layout(0, 0, bar.measuredWidth, bar.measuredHeight)
        bar.setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(fromUser: Boolean, progress: Int, progressFloat: Float) {
                if (fromUser) changes.add(progress)
            }

            override fun onTouchRelease(progress: Int, progressFloat: Float) {
                releases.add(progress)
            }

            override fun onProgressSettled(progress: Int, progressFloat: Float) {}
        })
        return bar
    }

    private fun touch(bar: BubbleSeekBar, action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, x, 10f, 0)
        bar.dispatchTouchEvent(event)
        event.recycle()
    }

    /** Track runs from x 10 to 1010 (thumb radius 10 each side): a tap at 260 is a quarter. */
    @Test
    fun tapOnTrackSetsValueUnderFinger() {
        val bar = bar()
        touch(bar, MotionEvent.ACTION_DOWN, 260f)
        touch(bar, MotionEvent.ACTION_UP, 260f)
        assertEquals(25, bar.progress)
        assertEquals(listOf(25), changes)
        assertEquals(listOf(25), releases)
    }

    /** A drag past the end holds at max, and moves that keep the rounded value report nothing. */
    @Test
    fun dragClampsToTrackAndReportsOnlyNewValues() {
        val bar = bar()
        touch(bar, MotionEvent.ACTION_DOWN, 510f)
        touch(bar, MotionEvent.ACTION_MOVE, 512f)
        touch(bar, MotionEvent.ACTION_MOVE, 2000f)
        touch(bar, MotionEvent.ACTION_MOVE, 3000f)
        touch(bar, MotionEvent.ACTION_MOVE, -50f)
        assertEquals(listOf(100, 0), changes)
        assertEquals(0, bar.progress)
    }
}
