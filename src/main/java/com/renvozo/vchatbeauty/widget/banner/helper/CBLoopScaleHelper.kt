/*
 * Drives a CBLoopViewPager as a snapping, looping pager: attachToViewPager installs a
 * PagerSnapHelper, a scroll listener and a one-shot layout listener that jumps to initialPosition.
 * When scrolling settles, the page under the snap helper is read. For a looping adapter, that page
 * is shifted by one data length so it stays within the middle copy of the tripled data. Page
 * changes reach the OnPageChangeListener as real indices, the adapter position modulo the data
 * size. initialPosition has to be set before the first layout after attaching to take effect.
 */
package com.renvozo.vchatbeauty.widget.banner.helper

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.vchatbeauty.widget.banner.adapter.CBPageAdapter
import com.renvozo.vchatbeauty.widget.banner.listener.OnPageChangeListener
import com.renvozo.vchatbeauty.widget.banner.view.CBLoopViewPager

class CBLoopScaleHelper {

    private val snapHelper: PagerSnapHelper by lazy { PagerSnapHelper() }

    private var viewPager: CBLoopViewPager? = null
    private var pageChangeListener: OnPageChangeListener? = null
    private var padding = 0
    /**
     * Adapter position scrolled to once the first layout finishes; it is read only inside that
     * one-shot layout callback.
     */
    var initialPosition = 0
    private var margin = 0

    /** 首次布局完成后滚动到初始位置 */
    private fun scrollOnLayout() {
        // The listener removes itself first, so the jump happens on the first global layout only.
        viewPager?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewPager?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                scrollToPositionWithOffset(initialPosition)
            }
        })
    }

    private fun updateCurrentItem() {
    }

    fun scrollToPositionWithOffset(position: Int) {
        val pager = viewPager ?: return
        (pager.layoutManager as LinearLayoutManager?)?.scrollToPositionWithOffset(position, padding + margin)
        // Posted so the listener hears the selection after the scroll has been applied.
        pager.post { notifyPageSelected(position) }
    }

    private fun notifyPageSelected(position: Int) {
        updateCurrentItem()
        (viewPager?.adapter as CBPageAdapter<*>?)?.getRealItemCount()?.let {
            if (it > 0) {
                pageChangeListener?.onPageSelected(position % it)
            }
        }
    }

    /**
     * Used for the loop re-centering: an instant jump, which also reports the selection after the
     * post.
     */
    fun jumpTo(position: Int) {
        setCurrentItem(position, false)
    }

    fun setCurrentItem(position: Int, smoothScroll: Boolean) {
        val pager = viewPager ?: return
        if (smoothScroll) {
            pager.smoothScrollToPosition(position)
        } else {
            scrollToPositionWithOffset(position)
        }
    }

    fun attachToViewPager(viewPager: CBLoopViewPager?) {
        viewPager ?: return
        this.viewPager = viewPager
        viewPager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Example with 4 items (12 positions): settling on 2 jumps to 6, settling on 9
                // jumps to 5, and positions 4 to 7 stay put; the reported pages are 2 and 1
                // respectively.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    var currentPosition = getCurrentPosition()

                    val pageAdapter = viewPager.adapter as CBPageAdapter<*>?
                    val size = pageAdapter?.getRealItemCount() ?: 0

                    if (pageAdapter?.isLoop() == true) {
                        if (currentPosition < size) {
                            currentPosition += size
                            jumpTo(currentPosition)
                        } else if (currentPosition >= 2 * size) {
                            currentPosition -= size
                            jumpTo(currentPosition)
                        }
                    }

                    pageChangeListener?.onScrollStateChanged(recyclerView, newState)
                    // The size check avoids a modulo by zero when the adapter is empty or missing.
                    if (size != 0) {
                        pageChangeListener?.onPageSelected(currentPosition % size)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                pageChangeListener?.onScrolled(recyclerView, dx, dy)
                updateCurrentItem()
            }
        })
        // Registered before the snap helper is attached; the jump itself waits for the next
        // layout.
        scrollOnLayout()
        snapHelper.attachToRecyclerView(viewPager)
    }

    fun getCurrentPosition(): Int {
        val layoutManager = viewPager?.layoutManager ?: return 0
        // Returns 0 both when no layout manager is set and when the snap helper finds no view, so
        // 0 also serves as the fallback.
        return layoutManager.getPosition(snapHelper.findSnapView(layoutManager) ?: return 0)
    }

    fun setPageChangeListener(pageChangeListener: OnPageChangeListener?) {
        this.pageChangeListener = pageChangeListener
    }
}
