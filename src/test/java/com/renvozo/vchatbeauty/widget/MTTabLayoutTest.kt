/*
 * Builds a three-tab MTTabLayout under Robolectric and checks selection state, callback order,
 * sizing and indicator drawing. tabs() creates the layout from attributes, sets the titles,
 * attaches a listener that logs each callback as a string into events, then measures and lays it
 * out 1080 px wide. tap() sends a down and an up at one x, and runAnimation() lets posted work and
 * animations finish before the selected index, the tabs' isSelected flags and the log are checked.
 */
package com.renvozo.vchatbeauty.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.widget.tab.BaseTabView
import com.renvozo.vchatbeauty.widget.tab.MTTabLayout
import com.renvozo.vchatbeauty.widget.tab.OnSimpleTabSelectedListener
import com.renvozo.vchatbeauty.widget.tab.SameIndicater
import com.renvozo.vchatbeauty.widget.tab.TabContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MTTabLayoutTest {

    /**
     * Entries read "selected i smooth", "unselected i" or "reselected i", in the order the
     * callbacks arrive.
     */
    private val events = ArrayList<String>()

    /**
     * mode goes straight into tab_mode. The height defaults to exactly 120, and one test passes
     * AT_MOST instead to check wrap-content sizing.
     */
    private fun tabs(mode: String = "0", heightSpec: Int = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY)): MTTabLayout {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.tab_mode, mode)
            .addAttribute(R.attr.tab_space, "20px")
            .addAttribute(R.attr.tab_normal_text_color, "#FF808080")
            .addAttribute(R.attr.tab_selected_text_color, "#FFFF0000")
            .build()
        val layout = MTTabLayout(activity, attrs)
        layout.setTitles(mutableListOf("Beauty", "Filter", "Makeup"))
        layout.setSelectedListenerNoPager(object : OnSimpleTabSelectedListener() {
            override fun onTabSelected(currentIndex: Int, smoothScroll: Boolean) {
                events.add("selected $currentIndex $smoothScroll")
            }

            override fun onTabUnselected(previousIndex: Int) {
                events.add("unselected $previousIndex")
            }

            override fun onTabReselected(nowIndex: Int) {
                events.add("reselected $nowIndex")
            }
        })
        // Measuring and laying out before returning gives each tab view real bounds, and the tap
        // positions are computed from those bounds.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), heightSpec)
        layout.layout(0, 0, 1080, layout.measuredHeight)
        return layout
    }

    /**
     * Tab views are the children of the layout's first child, the view that is cast to
     * TabContainer in the indicator test. Child i carries title i.
     */
    private fun tabView(layout: MTTabLayout, index: Int) = (layout.getChildAt(0) as android.view.ViewGroup).getChildAt(index) as BaseTabView

    private fun tap(layout: MTTabLayout, x: Float) {
        val now = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // y 60 is the vertical middle of the 120 px height.
            val e = MotionEvent.obtain(now, now, it, x, 60f, 0)
            layout.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    private fun runAnimation() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    /** A tap on the second tab animates to it; select is heard before unselect, in the user's name. */
    @Test
    fun tappingATabSelectsIt() {
        val layout = tabs()
        layout.setCurrentTab(0)
        // The initial selection's events are dropped, so only the tap's callbacks are compared.
        events.clear()
        val second = tabView(layout, 1)
        tap(layout, second.left + second.width / 2f)
        runAnimation()
        assertEquals(1, layout.selectedTabIndex)
        // The tap reports smoothScroll true, and the new tab is announced before the old one is
        // unselected.
        assertEquals(listOf("selected 1 true", "unselected 0"), events)
        assertTrue(second.isSelected)
        assertFalse(tabView(layout, 0).isSelected)
        assertEquals("Filter", second.title.toString())
    }

    /** The first selection is never in the user's name; an out-of-range index changes nothing. */
    @Test
    fun firstSelectionAndOutOfRangeIndex() {
        val layout = tabs()
        // Nothing was selected before, so there is no unselect, and smoothScroll is false.
        layout.setCurrentTab(2)
        runAnimation()
        assertEquals(listOf("selected 2 false"), events)
        layout.setCurrentTab(7)
        runAnimation()
        assertEquals(2, layout.selectedTabIndex)
        assertEquals(1, events.size)
    }

    /** Tapping the selected tab again is a reselect, and the selection stays. */
    @Test
    fun tappingTheSelectedTabReselects() {
        val layout = tabs()
        layout.setCurrentTab(0)
        events.clear()
        val first = tabView(layout, 0)
        tap(layout, first.left + first.width / 2f)
        runAnimation()
        assertEquals(listOf("reselected 0"), events)
        assertEquals(0, layout.selectedTabIndex)
    }

    /** Switching again mid-animation abandons the first target: it is never committed or announced. */
    @Test
    fun switchingMidAnimationSkipsTheAbandonedTab() {
        val layout = tabs()
        layout.setCurrentTab(0)
        events.clear()
        layout.setCurrentTab(1)
        // The second call comes before the looper runs, so the move to tab 1 never completes. The
        // unselect names 0, the last committed tab, not 1.
        layout.setCurrentTab(2)
        runAnimation()
        assertEquals(2, layout.selectedTabIndex)
        assertEquals(listOf("selected 2 false", "unselected 0"), events)
        assertFalse(tabView(layout, 1).isSelected)
    }

    /** With the first tab hidden, a tap on the third tab selects the third tab. */
    @Test
    fun tappingATabAfterAHiddenOneSelectsIt() {
        val layout = tabs()
        // Hiding the first tab and laying out again moves the others. The third tab keeps child
        // index 2, and 2 is the expected selection even though it is now the second visible tab.
        tabView(layout, 0).visibility = View.GONE
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY)
        )
        layout.layout(0, 0, 1080, 120)
        val third = tabView(layout, 2)
        tap(layout, third.left + third.width / 2f)
        runAnimation()
        assertEquals(2, layout.selectedTabIndex)
    }

    /** A wrap-content height in the default equal-slot mode takes the tabs' height. */
    @Test
    fun wrapContentHeightFitsTheTabs() {
        // AT_MOST 500 leaves the height to the layout. It must come out non-zero and equal to the
        // first tab's height.
        val layout = tabs("1", View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST))
        assertTrue(layout.height > 0)
        assertEquals(layout.height, tabView(layout, 0).height)
    }

    /** The slanted-line indicator is painted (black) under the selected tab. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theSlantedIndicatorIsPainted() {
        val layout = tabs()
        (layout.getChildAt(0) as TabContainer).setIndicator(SameIndicater(), true)
        layout.setCurrentTab(1)
        runAnimation()
        val bitmap = Bitmap.createBitmap(1080, 120, Bitmap.Config.ARGB_8888)
        layout.draw(Canvas(bitmap))
        // A stride of 1080 makes getPixels fill the array row by row over the whole bitmap.
        val pixels = IntArray(1080 * 120).also { bitmap.getPixels(it, 0, 1080, 0, 0, 1080, 120) }
        // Red and green below 0x40 rule out the red selected text and the grey normal text, so a
        // match has to be a dark painted pixel.
        assertTrue(pixels.any { Color.alpha(it) > 0 && Color.red(it) < 0x40 && Color.green(it) < 0x40 })
    }
}
