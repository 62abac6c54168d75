/*
 * Connects a classic ViewPager to the tab layout delegate. It listens to the pager itself,
 * forwards page events, and moves the pager on tab selection. On return to idle, the delegate
 * applies its held selection.
 */
package com.renvozo.vchatbeauty.widget.tab

import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager

class ViewPagerDelegate(private val delegate: MTTabLayoutDelegate) : IViewPagerDelegate, ViewPager.OnPageChangeListener {
    private var viewPager: ViewPager? = null
    private var state = ViewPager.SCROLL_STATE_IDLE

    override fun bindViewPager(viewPager: ViewGroup?) {
        // Detaches from the previous pager first, so only one pager reports to this delegate. A
        // null or non-ViewPager argument just unbinds.
        this.viewPager?.removeOnPageChangeListener(this)
        this.viewPager = viewPager as? ViewPager
        this.viewPager?.addOnPageChangeListener(this)
    }

    override fun onTabSelected(index: Int, smoothScroll: Boolean) {
        val pager = viewPager ?: return
        if (pager.currentItem != index) pager.setCurrentItem(index, smoothScroll)
    }

    override fun isScrolling(): Boolean = state != ViewPager.SCROLL_STATE_IDLE

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        delegate.onPageScrolled(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        delegate.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Updated before the delegate runs, so isScrolling matches the state it is told about.
        this.state = state
        delegate.onPageScrollStateChanged(state)
        if (state == ViewPager.SCROLL_STATE_IDLE) delegate.applyPendingSelection()
    }
}
