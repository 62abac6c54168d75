/*
 * Drives a BubbleSeekBar with synthetic touches under Robolectric and checks its progress and the
 * values its listener reports. bar() builds the view from an attribute set, measures it and lays
 * it out at a fixed width, and attaches a listener that appends to the three lists. touch() sends
 * one single-pointer event at a chosen x, and each test compares the bar's progress and those
 * lists with the values the touch positions should give.
 */
package com.renvozo.vchatbeauty.widget

import android.app.Activity
import android.os.Looper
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
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BubbleSeekBarTest {

    /**
     * Only user-driven values are kept, so setProgress calls never appear here. JUnit makes a new
     * instance for each test, so the lists start empty every time.
     */
    private val changes = ArrayList<Int>()
    private val releases = ArrayList<Int>()
    private val settles = ArrayList<Int>()

    private fun bar(min: String = "0", max: String = "100", vararg extra: Pair<Int, String>): BubbleSeekBar {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val builder = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.bsb_min, min)
            .addAttribute(R.attr.bsb_max, max)
            .addAttribute(R.attr.bsb_touch_to_seek, "true")
            .addAttribute(R.attr.bsb_thumb_radius_on_dragging, "10px")
        extra.forEach { builder.addAttribute(it.first, it.second) }
        val attrs = builder.build()
        val bar = BubbleSeekBar(activity, attrs)
        // An exact width of 1020 fixes the track geometry that the tests' x values rely on, while
        // AT_MOST 200 lets the bar pick its own height.
        bar.measure(
            View.MeasureSpec.makeMeasureSpec(1020, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST)
        )
        // Laying out at the measured size gives the view the bounds that the touch x values are
        // measured against.
        bar.layout(0, 0, bar.measuredWidth, bar.measuredHeight)
        bar.setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(fromUser: Boolean, progress: Int, progressFloat: Float) {
                if (fromUser) changes.add(progress)
            }

            override fun onTouchRelease(progress: Int, progressFloat: Float) {
                releases.add(progress)
            }

            override fun onProgressSettled(progress: Int, progressFloat: Float) {
                settles.add(progress)
            }
        })
        return bar
    }

    private fun touch(bar: BubbleSeekBar, action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are equal and y stays at 10, so only the action and x change
        // between calls.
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
        // (260 − 10) / 1000 × 100 = 25.
        assertEquals(25, bar.progress)
        assertEquals(listOf(25), changes)
        assertEquals(listOf(25), releases)
    }

    /** A drag past the end holds at max, and moves that keep the rounded value report nothing. */
    @Test
    fun dragClampsToTrackAndReportsOnlyNewValues() {
        val bar = bar()
        touch(bar, MotionEvent.ACTION_DOWN, 510f)
        // 512 maps to 50.2, which rounds to the 50 already under the finger. The expected list has
        // no 50, so neither the down nor this move is reported.
        touch(bar, MotionEvent.ACTION_MOVE, 512f)
        // 2000 and 3000 both clamp to 100, so only the first of the two is reported.
        touch(bar, MotionEvent.ACTION_MOVE, 2000f)
        touch(bar, MotionEvent.ACTION_MOVE, 3000f)
        // -50 clamps to the start of the track, 0.
        touch(bar, MotionEvent.ACTION_MOVE, -50f)
        assertEquals(listOf(100, 0), changes)
        assertEquals(0, bar.progress)
    }

    /** A tap between marks snaps to the nearer mark, and the settled value is the snapped one. */
    @Test
    fun snapReportsSettledValueAfterAnimation() {
        val bar = bar("0", "100", R.attr.bsb_show_section_mark to "true", R.attr.bsb_auto_adjust_section_mark to "true")
        touch(bar, MotionEvent.ACTION_DOWN, 260f)
        touch(bar, MotionEvent.ACTION_UP, 260f)
        // Advancing the main looper by 500 ms lets the snap animation run to its end before the
        // settled list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf(20), settles)
    }

    /** Section seeking over 5..105 snaps to the marks 5, 15, ..., and asking twice gives the same. */
    @Test
    fun sectionSeekSnapsToMarksFromMin() {
        val bar = bar("5", "105", R.attr.bsb_seek_by_section to "true", R.attr.bsb_progress to "25")
        // x 210 lies at 5 + (210 − 10) / 1000 × 100 = 25, the value the bar already holds.
        touch(bar, MotionEvent.ACTION_DOWN, 210f)
        // 77 falls between the marks 75 and 85, counted up from 5, and the nearer one, 75, is
        // expected.
        bar.setProgress(77f)
        assertEquals(75, bar.progress)
        assertEquals(75, bar.progress)
    }
}
