/*
 * Connects a ViewPager2 to the tab layout delegate. Page scroll, selection and scroll-state events
 * go to the delegate, and tab selections move the pager. When scrolling returns to idle, the
 * delegate applies the selection it was holding.
 */
package com.renvozo.vchatbeauty.widget.tab

import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2

class ViewPager2Delegate(private val delegate: MTTabLayoutDelegate) : IViewPagerDelegate {
    private var viewPager: ViewPager2? = null
    private var state = ViewPager2.SCROLL_STATE_IDLE

    /**
     * Kept in a field so that the same instance can be unregistered when another pager is bound.
     */
    private val callback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            delegate.onPageScrolled(position, positionOffset)
        }

        override fun onPageSelected(position: Int) {
            delegate.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            // Stored before the delegate is told, so isScrolling already reports the new state
            // during that call.
            this@ViewPager2Delegate.state = state
            delegate.onPageScrollStateChanged(state)
            if (state == ViewPager2.SCROLL_STATE_IDLE) delegate.applyPendingSelection()
        }
    }

    override fun bindViewPager(viewPager: ViewGroup?) {
        this.viewPager?.unregisterOnPageChangeCallback(callback)
        // Passing null, or a view that is not a ViewPager2, leaves nothing bound once the old
        // pager is released.
        this.viewPager = viewPager as? ViewPager2
        this.viewPager?.registerOnPageChangeCallback(callback)
    }

    override fun onTabSelected(index: Int, smoothScroll: Boolean) {
        val pager = viewPager ?: return
        // Skipped when the pager is already on that page, so it raises no extra selection event.
        if (pager.currentItem != index) pager.setCurrentItem(index, smoothScroll)
    }

    override fun isScrolling(): Boolean = state != ViewPager2.SCROLL_STATE_IDLE
}
