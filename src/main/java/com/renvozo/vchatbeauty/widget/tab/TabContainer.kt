/*
 * Lays out a row of tab views, draws a selection indicator, and turns touches into tab click,
 * double-click and long-press callbacks. onMeasure sizes every visible tab according to the
 * delegate's mode (0, 1, 2 or 3) and rebuilds the tabStarts/tabEnds x ranges used for hit testing.
 * onLayout then places the tabs and writes each tab's indicator start and width back into its
 * MTTab data. updateIndicator and updateIndicatorOffset read those stored values to move the
 * indicator, and onDraw paints it. The adapter must be set before measuring; without it
 * measurement falls back to the ViewGroup default and layout places nothing.
 */
package com.renvozo.vchatbeauty.widget.tab

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.renvozo.vchatbeauty.widget.round.evaluateColor

@SuppressLint("ViewConstructor")
class TabContainer(private val tabLayoutDelegate: MTTabLayoutDelegate) : ViewGroup(tabLayoutDelegate.getContext()) {
    companion object {
    }

    private var tabAdapter: BaseTabAdapter? = null
    /**
     * Optional; when null nothing is drawn and indicator updates are skipped, though measuring and
     * layout still run.
     */
    private var indicator: TabIndicator? = null
    /**
     * Even gap between tabs, computed in mode 2 when all tabs fit the available width; onLayout
     * uses it as the start offset and as the step between tabs.
     */
    private var tabSpacing = 0f
    /**
     * Set true in mode 2 when the tabs overflow the width or the list holds a single view; this
     * class only ever sets it to true, so once set, later passes keep item-space spacing.
     */
    var mIsAutoModeOutSize = false
    /**
     * Hit-test x ranges in container coordinates, one pair per visible tab in visible order;
     * cleared and rebuilt on every onMeasure, and mode 1 records none.
     */
    private val tabStarts = ArrayList<Int>()
    private val tabEnds = ArrayList<Int>()
    private val tabOffsets = ArrayList<Int>()
    /**
     * Written by the gesture listener just before dispatchTap, so dispatchGesture knows which
     * callback to fire; -1 until the first touch.
     */
    private var gestureState = -1
    private var gestureDetector: GestureDetector? = null

    init {
        // setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and the
        // indicator is painted there; clipChildren is off so children may draw outside their own
        // bounds.
        clipChildren = false
        setWillNotDraw(false)
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                // Returning true here makes the detector claim the down event, so onTouchEvent
                // returns true and keeps receiving the rest of the stream needed to detect taps
                // and long presses.
                gestureState = 2
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                gestureState = 0
                dispatchTap(e.x)
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                gestureState = 1
                return if (dispatchTap(e.x)) {
                    true
                } else false
            }

            override fun onLongPress(e: MotionEvent) {
                gestureState = 3
                dispatchTap(e.x)
            }
        })
    }

    /**
     * Counts non-null entries whose visibility is VISIBLE, so INVISIBLE and GONE tabs are both
     * excluded; a null list yields 0.
     */
    private fun countVisibleTabs(list: List<BaseTabView?>?): Int {
        var visibleCount = 0
        var i = 0
        val n = list?.size ?: 0
        while (i < n) {
            val childView = list?.get(i)
            if (childView != null && childView.visibility == VISIBLE) {
                ++visibleCount
            }
            ++i
        }
        return visibleCount
    }

    /**
     * A tab matches when x lies in (start, end]. Its index counts visible tabs only.
     */
    private fun dispatchTap(x: Float): Boolean {
        // Every range containing x dispatches, not only the first; consecutive ranges start one
        // past the previous end.
        for (i in tabStarts.indices) {
            if (x > tabStarts[i] && x <= tabEnds[i]) {
                // Filtering to visible views makes i line up with tabStarts, which only holds
                // visible tabs. Example: tabs A (gone), B, C give ranges for B and C, so i = 1
                // maps to C.
                val childView = tabAdapter?.getTabViews()?.filter { it?.visibility == VISIBLE }?.getOrNull(i)
                if (childView is BaseTabView) {
                    dispatchGesture(childView)
                }
            }
        }
        return false
    }

    // gestureState: 0 double tap, 1 single tap, 2 down, 3 long press
    private fun dispatchGesture(tab: BaseTabView): Boolean {
        // Double tap, single tap and long press report true even when mCallback is null; a plain
        // down only reports whether the tab has a callback.
        when (gestureState) {
            0 -> {
                tab.mCallback?.onTabDoubleClick(tab)
                return true
            }
            1 -> {
                tab.mCallback?.onTabClick(tab)
                return true
            }
            2 -> return tab.mCallback != null
            3 -> {
                tab.mCallback?.onTabLongClick(tab)
                return true
            }
            else -> {
            }
        }
        return false
    }

    /**
     * Moves the indicator to the tab's stored start (kept in tabHeight by onLayout) and width, in
     * its selected color; without force it only updates state and does not request a redraw.
     */
    fun updateIndicator(tab: MTTab?, force: Boolean) {
        if (tab != null && indicator != null) {
            indicator!!.update(tab.tabHeight.toInt(), tab.tabWidth.toInt(), tab.selectedColor)
            if (force) {
                invalidate()
            }
        }
    }

    /**
     * Used while moving between tab and nextTab: interpolates the indicator start and width by
     * positionOffset, a null tab counting as 0. Example: starts 100 and 300, widths 80 and 120,
     * offset 0.5 give start 200 and width 100.
     */
    fun updateIndicatorOffset(tab: MTTab?, nextTab: MTTab?, positionOffset: Float, translateOffset: Float, force: Boolean = false) {
        val previousIndicatorHeight = tab?.tabHeight ?: 0f
        val previousIndicatorWidth = tab?.tabWidth ?: 0f
        val nextIndicatorHeight = nextTab?.tabHeight ?: 0f
        val nextIndicatorWidth = nextTab?.tabWidth ?: 0f
        val heightOffset = nextIndicatorHeight - previousIndicatorHeight
        val widthOffset = nextIndicatorWidth - previousIndicatorWidth
        val indicatorHeight = (heightOffset * positionOffset + previousIndicatorHeight).toInt()
        val indicatorWidth = previousIndicatorWidth + widthOffset * positionOffset
        // && binds tighter than ||, so the scroll runs when an indicator exists and force is off,
        // or whenever positionOffset is exactly 1.
        if (indicator != null && !force || positionOffset == 1.0f) {
            // xValue is the indicator's centre; the scroll target is centre minus translateOffset,
            // clamped at 0. Example: start 200, width 100, translateOffset 180 scrolls to 70.
            val xValue = indicatorHeight + indicatorWidth / 2.0f
            val firstTabWidth = xValue - translateOffset
            val scrollNum = if (firstTabWidth > 0) firstTabWidth.toInt() else 0
            tabLayoutDelegate.smoothScrollTo(scrollNum, 0)
        }
        if (indicator != null && !force) {
            // The color is blended between the two tabs' selected colors by the same fraction,
            // using 0 for a missing tab.
            val color = evaluateColor(tab?.selectedColor ?: 0, nextTab?.selectedColor ?: 0, positionOffset)
            indicator?.update(indicatorHeight, indicatorWidth.toInt(), color)
            invalidate()
        }
    }

    fun setIndicator(indicator: TabIndicator?, invalidateOnChange: Boolean?) {
        this.indicator = indicator
        if (invalidateOnChange == true) {
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Skips drawing when there is no indicator or the adapter reports no tabs; the indicator
        // gets the vertical span inside the padding.
        if (indicator != null && (tabAdapter?.getTabCount() ?: 0) > 0) {
            indicator?.draw(this, canvas, paddingTop, height - paddingBottom)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val list = tabAdapter?.getTabViews()
        if (countVisibleTabs(list) == 0) {
            return
        }
        // Start x of the first tab: the content margin, except in mode 2 when the tabs fit, where
        // tabSpacing replaces it if the delegate ignores content margins.
        var tabLeft: Int = tabLayoutDelegate.getContentMargin().toInt()
        if (tabLayoutDelegate.getMode() == 2 && !mIsAutoModeOutSize) {
            tabLeft = if (tabLayoutDelegate.isAutoModeIgnoreContentMargin()) tabSpacing.toInt() else tabLayoutDelegate.getContentMargin().toInt()
        }
        // A negative indicator offset pads every tab slot by its magnitude on that side, giving
        // the indicator room; mode 1 ignores it.
        val leftIndicatorWidth = if ((indicator?.leftOffset() ?: 0) < 0 && tabLayoutDelegate.getMode() != 1) Math.abs(indicator?.leftOffset() ?: 0) else 0
        val rightIndicatorWidth = if ((indicator?.rightOffset() ?: 0) < 0 && tabLayoutDelegate.getMode() != 1) Math.abs(indicator?.rightOffset() ?: 0) else 0
        // Iterates the full list but places only visible views, so i also addresses the tab data
        // through getTab(i) in full-list order.
        for (i in 0 until (list?.size ?: 0)) {
            val tab = list?.get(i)
            val childView = tab
            if (childView != null && childView.visibility == VISIBLE) {
                val tabWidth = childView.measuredWidth
                val tabData = tabAdapter?.getTab(i)
                var offset = 0
                if (tabLayoutDelegate.getMode() == 3) {
                    // Mode 3 centres each tab in an equal slot, half the spare width before it and
                    // half after. Example: width 1080, margin 40, 4 visible tabs give 250-wide
                    // slots; a 150-wide tab gets offset 50.
                    offset = (measuredWidth - tabLayoutDelegate.getContentMargin().toInt() * 2) / countVisibleTabs(list) - tabWidth - leftIndicatorWidth - rightIndicatorWidth
                    offset /= 2
                    tabLeft += offset
                }
                childView.layout(tabLeft + leftIndicatorWidth, paddingTop, tabLeft + leftIndicatorWidth + tabWidth, bottom - top - paddingBottom)
                val indicatorHeight = tabData?.tabHeight ?: 0f
                val indicatorWidth = tabData?.tabWidth ?: 0f
                // Despite their names, height and width here are the indicator's x start and
                // width, later stored into the tab's tabHeight and tabWidth.
                val height: Float
                val width: Float
                when (tabLayoutDelegate.getMode()) {
                    2 -> {
                        if (!mIsAutoModeOutSize) {
                            // Gap before the tab plus padding; the mode 2 write after this block
                            // replaces the stored start with the absolute left edge anyway.
                            height = (if (i == 0 && !tabLayoutDelegate.isAutoModeIgnoreContentMargin()) tabLayoutDelegate.getContentMargin() else tabSpacing) + leftIndicatorWidth
                            width = tabWidth.toFloat()
                        } else {
                            height = tabLeft.toFloat()
                            width = tabWidth.toFloat()
                        }
                    }
                    3 -> {
                        // A fit-content indicator spans only the tab's content area, shifted by
                        // contentViewLeft inside the tab; mode 1 below behaves the same.
                        val status = indicator?.isFitContent() ?: false
                        if (status) {
                            height = (tabLeft + childView.contentViewLeft).toFloat()
                            width = childView.contentViewWidth.toFloat()
                        } else {
                            height = tabLeft.toFloat()
                            width = tabWidth.toFloat()
                        }
                    }
                    1 -> {
                        val status = indicator?.isFitContent() ?: false
                        if (status) {
                            height = (tabLeft + childView.contentViewLeft).toFloat()
                            width = childView.contentViewWidth.toFloat()
                        } else {
                            height = tabLeft.toFloat()
                            width = tabWidth.toFloat()
                        }
                    }
                    else -> {
                        height = tabLeft.toFloat()
                        width = tabWidth.toFloat()
                    }
                }
                // The stored start adds leftIndicatorWidth, so with a full-width indicator it
                // equals the child's laid-out left edge.
                if (indicatorHeight != height || indicatorWidth != width) {
                    tabData?.tabHeight = height + leftIndicatorWidth
                    tabData?.tabWidth = width
                }
                // In mode 2 the start is always reset to the child's absolute left edge, whatever
                // the branch above computed.
                if (tabLayoutDelegate.getMode() == 2) {
                    tabData?.tabHeight = tabLeft.toFloat() + leftIndicatorWidth
                }
                // Advance past the tab and its padding, then add the mode's gap: item space in
                // mode 0 and overflowing mode 2, tabSpacing in fitting mode 2, the second half of
                // the centring offset in mode 3, nothing in mode 1.
                tabLeft += tabWidth + leftIndicatorWidth + rightIndicatorWidth
                when (tabLayoutDelegate.getMode()) {
                    0 -> tabLeft += tabLayoutDelegate.getItemSpace()
                    3 -> tabLeft += offset
                    2 -> {
                        if (mIsAutoModeOutSize) tabLeft += tabLayoutDelegate.getItemSpace() else tabLeft += tabSpacing.toInt()
                    }
                }
            }
        }
        // With tabs placed, the current tab's new position is pushed to the indicator, only when
        // the delegate reports idle and without forcing a redraw.
        if (tabLayoutDelegate.getCurrentIndex() != -1) {
            if (tabLayoutDelegate.isIdle()) updateIndicator(tabAdapter?.getTab(tabLayoutDelegate.getCurrentIndex()), false)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no adapter, no list or no visible tabs the ranges stay empty after this, so taps
        // reach no tab.
        tabStarts.clear()
        tabEnds.clear()
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)
        if (tabAdapter == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val list = tabAdapter!!.getTabViews()
        if (list == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val visibleCount = countVisibleTabs(list)
        // No visible tabs: keep the spec sizes without measuring any child.
        if (visibleCount == 0) {
            setMeasuredDimension(width, height)
            return
        }
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        // Under AT_MOST the height starts at 0 and grows to the tallest visible tab; otherwise the
        // spec size acts as a minimum.
        if (heightMode == View.MeasureSpec.AT_MOST) {
            height = 0
        }
        // This pass gives each child a measured height; each visible child is then measured again
        // with the running maximum height as EXACTLY.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        when (tabLayoutDelegate.getMode()) {
            // Mode 0: tabs keep their natural widths separated by item space, and the container
            // becomes as wide as all of them plus both content margins, so it can exceed the spec
            // width.
            0 -> {
                var scrollMeasuredTabWidth = 0
                var nextWidth = 0
                var tabWidthSpace = 0
                for (i in list.indices) {
                    val childView = list[i]
                    if (childView.visibility == VISIBLE) {
                        height = Math.max(childView.measuredHeight, height)
                        childView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                        tabOffsets.add(childView.measuredWidth + tabWidthSpace + tabLayoutDelegate.getItemSpace())
                        tabWidthSpace += if (i == list.size - 1) childView.measuredWidth else childView.measuredWidth + tabLayoutDelegate.getItemSpace()
                        // Subtracting a negative indicator offset adds its magnitude, widening the
                        // tab's span for the indicator.
                        if ((indicator?.leftOffset() ?: 0) < 0) {
                            tabWidthSpace -= indicator?.leftOffset() ?: list.size * 0
                        }
                        if ((indicator?.rightOffset() ?: 0) < 0) {
                            tabWidthSpace -= indicator?.rightOffset() ?: list.size * 0
                        }
                        // The first range end is shifted by the margin minus half the item space,
                        // the last by the margin. Example: item space 20, margin 16, first tab 100
                        // wide: tabWidthSpace is 120 and its range ends at 126.
                        nextWidth = if (i == 0) {
                            (tabWidthSpace - tabLayoutDelegate.getItemSpace() / 2 + tabLayoutDelegate.getContentMargin()).toInt()
                        } else if (i == list.size - 1) {
                            (tabWidthSpace + tabLayoutDelegate.getContentMargin()).toInt()
                        } else {
                            tabWidthSpace
                        }
                        tabStarts.add(scrollMeasuredTabWidth)
                        tabEnds.add(nextWidth)
                        scrollMeasuredTabWidth = nextWidth + 1
                    }
                }
                width = tabWidthSpace + (tabLayoutDelegate.getContentMargin() * 2).toInt()
            }
            3 -> {
                // Mode 3 splits the width minus both margins into equal slots, and ranges follow
                // slot edges, the first starting at 0. Example: width 1080, margin 40, 4 visible
                // tabs give ends 290, 540, 790, 1040.
                val fixedMeasuredTabWidth = (width - tabLayoutDelegate.getContentMargin().toInt() * 2) / visibleCount
                var nextWidth = tabLayoutDelegate.getContentMargin().toInt()
                var tabStart = 0
                for (i in list.indices) {
                    val childView = list[i]
                    if (childView.visibility == VISIBLE) {
                        height = Math.max(childView.measuredHeight, height)
                        childView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                        nextWidth += fixedMeasuredTabWidth
                        tabStarts.add(tabStart)
                        tabEnds.add(nextWidth)
                        tabStart = nextWidth + 1
                    }
                }
            }
            1 -> {
                // Mode 1: the container shrinks to the spec width minus both margins and each
                // visible tab is forced to an equal integer share of it.
                width = (width - tabLayoutDelegate.getContentMargin() * 2).toInt()
                val fixedMeasuredTabWidth = width / visibleCount
                for (i in list.indices) {
                    val childView = list[i]
                    if (childView.visibility == VISIBLE) {
                        height = Math.max(childView.measuredHeight, height)
                        childView.measure(View.MeasureSpec.makeMeasureSpec(fixedMeasuredTabWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                    }
                }
            }
            2 -> {
                // Mode 2 first pass: sums natural widths, indicator padding, item spaces and both
                // margins to test whether all tabs fit; the first range also gets half an item
                // space.
                var totalWidth = tabLayoutDelegate.getContentMargin().toInt() + 0
                var tabStart = 0
                var contentViewStart: Int
                var tabWidthSpace: Int
                val indicatorLeftWidth = if ((indicator?.leftOffset() ?: 0) < 0) Math.abs(indicator?.leftOffset() ?: 0) else 0
                val indicatorRightWidth = if ((indicator?.rightOffset() ?: 0) < 0) Math.abs(indicator?.rightOffset() ?: 0) else 0
                var totalTabsWidth = 0f
                for (i in 0 until list.size) {
                    val childView = list[i]
                    if (childView.visibility == VISIBLE) {
                        height = Math.max(childView.measuredHeight, height)
                        childView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                        tabWidthSpace = childView.measuredWidth + indicatorLeftWidth + indicatorRightWidth
                        var space = tabLayoutDelegate.getItemSpace()
                        if (i == 0) {
                            space /= 2
                        }
                        val tabEnd = totalWidth + tabWidthSpace + space
                        tabStarts.add(tabStart)
                        tabEnds.add(tabEnd)
                        tabStart = tabEnd + 1
                        totalWidth += if (i == list.size - 1) tabWidthSpace else tabLayoutDelegate.getItemSpace() + tabWidthSpace
                        // A list of exactly one view always takes the overflow path: the flag is
                        // set and both margins added here, which also keeps the gap count below
                        // from being zero.
                        if (list.size == 1) {
                            mIsAutoModeOutSize = true
                            totalWidth += (tabLayoutDelegate.getContentMargin() * 2).toInt()
                            break
                        }
                        totalTabsWidth += tabWidthSpace.toFloat()
                    }
                }
                if (list.size != 1) {
                    totalWidth += tabLayoutDelegate.getContentMargin().toInt()
                }
                if (totalWidth < width && !mIsAutoModeOutSize) {
                    // Tabs fit: spread the remaining space evenly between them
                    val freeSpace: Float
                    val gapCount: Int
                    if (!tabLayoutDelegate.isAutoModeIgnoreContentMargin()) {
                        // Gaps fall only between tabs when margins are kept, or also at both ends
                        // when ignored, counted over the full list. Example: width 1080, margin
                        // 40, three tabs totalling 600 give 400 / 2 = 200, or 480 / 4 = 120.
                        freeSpace = width - totalTabsWidth - tabLayoutDelegate.getContentMargin() * 2
                        gapCount = list.size - 1
                    } else {
                        freeSpace = width - totalTabsWidth
                        gapCount = list.size + 1
                    }
                    tabSpacing = freeSpace / gapCount
                    // Ranges are recomputed so each tab takes half a gap on each side; the last
                    // range also takes the trailing content margin.
                    tabStarts.clear()
                    tabEnds.clear()
                    var nextWidth = tabLayoutDelegate.getContentMargin().toInt()
                    tabStart = 0
                    for (i in 0 until list.size) {
                        val childView = list[i]
                        if (childView.visibility == VISIBLE) {
                            tabWidthSpace = childView.measuredWidth + indicatorLeftWidth + indicatorRightWidth
                            if (i == 0) {
                                contentViewStart = tabWidthSpace + (tabSpacing / 2.0f).toInt()
                                nextWidth += contentViewStart
                            } else if (i == list.size - 1) {
                                contentViewStart = (tabWidthSpace + tabSpacing / 2.0f + tabLayoutDelegate.getContentMargin()).toInt()
                                nextWidth += contentViewStart
                            } else {
                                contentViewStart = tabSpacing.toInt() + tabWidthSpace
                                nextWidth += contentViewStart
                            }
                            tabStarts.add(tabStart)
                            tabEnds.add(nextWidth)
                            tabStart = nextWidth + 1
                        }
                    }
                } else {
                    // Tabs overflow or the flag was already set: the container takes the full
                    // content width and layout uses item space between tabs.
                    mIsAutoModeOutSize = true
                    width = totalWidth
                }
            }
            else -> {
                // Unknown modes measure to zero width.
                width = 0
            }
        }

        setMeasuredDimension(width, height)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (gestureDetector?.onTouchEvent(event) == true) {
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * Both indicator setters forward to the indicator when there is one and always request a
     * redraw.
     */
    fun setIndicatorDrawable(drawable: Drawable?) {
        indicator?.setDrawable(drawable)
        invalidate()
    }

    fun setIndicatorFixedColor(color: Int) {
        indicator?.setFixedColor(color)
        invalidate()
    }

    /**
     * Only stores the adapter; it is read on the next measure, layout and draw.
     */
    fun setTabAdapter(tabAdapter: BaseTabAdapter) {
        this.tabAdapter = tabAdapter
    }
}
