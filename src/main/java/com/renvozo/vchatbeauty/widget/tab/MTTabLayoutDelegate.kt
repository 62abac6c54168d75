/*
 * Drives tab selection for MTTabLayout. It owns the TabContainer that holds the tab views, and it
 * routes tab clicks and pager callbacks into selectTab while keeping three indices in step: the
 * selected index, the target of a running animation and a deferred index. selectTab either applies
 * a change at once or runs a 200 ms ValueAnimator; that animator's update listener moves the
 * indicator and shifts select progress from the old view to the new one, and the listeners and
 * pager delegate are told when it ends. While an animation runs or the bound pager is scrolling,
 * isIdle is false and new requests are parked in pendingIndex. onPageScrolled mirrors a pager drag
 * onto the indicator only when no animation, selection or target is active.
 */
package com.renvozo.vchatbeauty.widget.tab

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.renvozo.library.util.Debug.Debug
import com.renvozo.vchatbeauty.appconfig.ConfigHelper

class MTTabLayoutDelegate(private val tabLayout: MTTabLayout) {

    /**
     * Created in init and added to tabLayout as its child, so every tab view and the indicator
     * live inside it.
     */
    private val tabContainer: TabContainer
    /**
     * -1 means nothing is selected; selectTab also resets it to -1 when it points past the current
     * views.
     */
    private var currentIndex = -1
    /**
     * Index parked while the delegate is not idle, -1 when none; onPageSelected overwrites it
     * while it is set.
     */
    private var pendingIndex = -1
    private var isEnabled = true
    private var tabSelectedListener: OnTabSelectedListener? = null
    /**
     * At most one deferred selection is posted; each selectTab call removes the previous one
     * first.
     */
    private var postSelectRunnable: PostSelectRunnable? = null
    private var viewPagerDelegate: IViewPagerDelegate? = null
    /**
     * Non-null from onAnimationStart until the indicator animation ends or is cancelled; isIdle
     * reads it to block clicks and new selections.
     */
    private var animator: Animator? = null
    /**
     * Built lazily once and reused for every animated switch; its listeners are replaced before
     * each run.
     */
    private var indicatorAnimator: ValueAnimator? = null
    /**
     * Re-entry guard set while selectTab works, so a nested call, for example from a listener,
     * returns early.
     */
    private var selecting = false
    /**
     * Index the indicator animation is heading to, or -1; while set, onPageSelected ignores the
     * pager and onPageScrolled does not follow drags.
     */
    private var targetIndex = -1
    private var tabAdapter: BaseTabAdapter
    /**
     * Passed as the smoothScroll flag by reselectTab, selectTabDefault and onTabClick; when true,
     * onPageScrolled also stops moving the indicator.
     */
    private var suppressAnimation = false
    private var tabClickListener: MTTabLayout.OnTabClickListener? = null

    init {
        // The container is attached with wrap-content width and match-parent height before the
        // default adapter is built around it and installed.
        tabContainer = TabContainer(this)
        tabLayout.addView(
            tabContainer,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        tabAdapter = DefaultTabAdapter(tabLayout, tabContainer)
        tabContainer.setTabAdapter(tabAdapter)
    }

    /**
     * Acts only in modes 0 and 2. Example: layout width 1000, tab left 800, width 200, scrollX 0
     * gives center 900, which is not below 500, so the layout smooth-scrolls to 400 to center the
     * tab; a center in the left half keeps the view's scrollX as the target.
     */
    private fun scrollToCenter(view: BaseTabView) {
        if (tabLayout.mMode == 0 || tabLayout.mMode == 2) {
            val width = tabLayout.width
            val tabCenter = view.left + view.getWidth() / 2f
            val offset: Float
            val pos = tabCenter - view.scrollX
            offset = if (pos < width / 2f) {
                view.scrollX.toFloat()
            } else {
                tabCenter - width / 2f
            }
            tabLayout.smoothScrollTo(offset.toInt(), 0)
        }
    }

    /**
     * If an animation is heading to a different tab, it is cancelled (the cancel listener restores
     * the previous tab) and the guard is cleared before the new selection, which does not notify
     * listeners.
     */
    fun reselectTab(position: Int) {
        if (targetIndex != -1 && targetIndex != position) {
            if (animator != null) {
                animator?.cancel()
                animator = null
            }
            selecting = false
        }
        selectTab(position, suppressAnimation, false)
    }

    fun setIndicator(indicator: TabIndicator?, hasGradient: Boolean?) {
        tabContainer.setIndicator(indicator, hasGradient)
    }

    fun setIndicatorDrawable(drawable: Drawable?) {
        tabContainer.setIndicatorDrawable(drawable);
    }

    fun setIndicatorColor(color: Int) {
        tabContainer.setIndicatorFixedColor(color)
    }

    fun setCurrentIndex(index: Int) {
        currentIndex = index
    }

    fun setPendingIndex(index: Int) {
        pendingIndex = index
    }

    fun setAnimator(animator: Animator?) {
        this.animator = animator
    }

    fun setSuppressAnimation(suppressAnimation: Boolean) {
        this.suppressAnimation = suppressAnimation
    }

    fun setTabSelectedListener(tabSelectedListener: OnTabSelectedListener?) {
        this.tabSelectedListener = tabSelectedListener
    }

    fun setTargetIndex(targetIndex: Int) {
        this.targetIndex = targetIndex
    }

    fun setTabClickListener(tabClickListener: MTTabLayout.OnTabClickListener?) {
        this.tabClickListener = tabClickListener
    }

    fun setSuppressScroll(suppressScroll: Boolean) {
        suppressAnimation = suppressScroll
    }

    /**
     * The container is attached to the adapter before the adapter is handed to the container.
     */
    fun setTabAdapter(tabAdapter: BaseTabAdapter) {
        this.tabAdapter = tabAdapter
        this.tabAdapter.attachTabContainer(tabContainer)
        tabContainer.setTabAdapter(this.tabAdapter)
    }

    fun getTabAdapter(): BaseTabAdapter {
        return tabAdapter
    }

    fun isEnabled(): Boolean {
        return isEnabled
    }

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    /**
     * The delegate is chosen by pager type; any other type, or null, keeps the earlier delegate,
     * and bindViewPager is still called on it.
     */
    fun setViewPager(viewPager: ViewGroup?) {
        if (viewPager is ViewPager) {
            viewPagerDelegate = ViewPagerDelegate(this)
        } else if (viewPager is ViewPager2) {
            viewPagerDelegate = ViewPager2Delegate(this)
        }
        viewPagerDelegate?.bindViewPager(viewPager)
    }

    fun tabSelectedListener(): OnTabSelectedListener? {
        return tabSelectedListener
    }

    fun getCurrentIndex(): Int {
        return currentIndex
    }

    fun getPendingIndex(): Int {
        return pendingIndex
    }

    fun smoothScrollTo(x: Int, y: Int) {
        tabLayout.smoothScrollTo(x, y)
    }

    /**
     * A null tab does nothing; otherwise the container's auto-mode size flag is cleared before the
     * adapter updates the tab.
     */
    fun refreshTab(tab: MTTab?) {
        tab?.let {
            tabContainer.mIsAutoModeOutSize = false
            tabAdapter.updateTab(it)
        }
    }

    fun selectTab(index: Int, smoothScroll: Boolean, notifyListeners: Boolean) {
        // Any earlier deferred request is dropped so that only the latest one can run.
        if (postSelectRunnable != null) {
            tabLayout.removeCallbacks(postSelectRunnable)
            postSelectRunnable = null
        }
        // Before layout has a width, a non-zero index is retried once on the next message; if the
        // width is still zero, that request is given up. Indices 0 and -1 continue at once.
        if (tabLayout.width == 0 && index != 0 && index != -1) {
            postSelectRunnable = object : PostSelectRunnable(index, smoothScroll, notifyListeners) {
                override fun run() {
                    if (tabLayout.width == 0) {
                        if (ConfigHelper.isTestApiHost()) {
                            Debug.debug(TAG, "宽度暂未获取到，取消本次tab选中流程")
                        }
                        return
                    }
                    selectTab(index, smoothScroll, notifyListeners)
                }
            }
            tabLayout.post(postSelectRunnable)
            return
        }
        if (index == -1) {
            if (ConfigHelper.isTestApiHost()) {
                Debug.debug(TAG, "index == MTTabLayout.NO_POSITION")
            }
            return
        }
        if (selecting) {
            if (ConfigHelper.isTestApiHost()) {
                Debug.debug(TAG, "selectTab isSelected")
            }
            return
        }
        selecting = true
        // The views are rebuilt when their count no longer matches the adapter's tab count.
        var views = tabAdapter.getTabViews()
        if (views.size != tabAdapter.getTabCount()) {
            tabAdapter.refreshTabViews()
            views = tabAdapter.getTabViews()
        }
        if (views.isEmpty() || views.size <= index) {
            selecting = false
            if (ConfigHelper.isTestApiHost()) {
                Debug.debug(TAG, "views.isEmpty() || views.size <= index")
            }
            return
        }
        // While an animation or a pager scroll is in progress, the index is parked; the end of the
        // animation or applyPendingSelection replays it.
        if (!isIdle()) {
            pendingIndex = index
            selecting = false
            if (ConfigHelper.isTestApiHost()) {
                Debug.debug(TAG, "isEventEnabled false")
            }
            return
        }
        // Reselecting the current tab fires reselect callbacks only when notifyListeners is set,
        // and redraws the container either way.
        if (currentIndex == index) {
            if (notifyListeners) {
                if (tabSelectedListener != null) {
                    tabSelectedListener?.onTabReselected(index)
                }
                viewPagerDelegate?.onTabReselected(index)
            }
            selecting = false
            tabContainer.invalidate()
            if (ConfigHelper.isTestApiHost()) {
                Debug.debug(TAG, "mCurrentSelectedIndex == index")
            }
            return
        }
        if (ConfigHelper.isTestApiHost()) {
            Debug.debug(TAG, "selectTab index:$index")
        }
        if (currentIndex >= views.size) {
            currentIndex = -1
        }
        // First selection: no animation, the indicator jumps, and the listeners receive false as
        // the flag whatever notifyListeners was.
        if (currentIndex == -1) {
            val selectTab = tabAdapter.getTab(index)
            tabContainer.updateIndicator(selectTab, true)
            val selectView = views[index]
            selectView.onSelected()
            // A tab whose isSelected flag is set has it cleared and is rebound to its view before
            // progress is set.
            if (selectTab != null && selectTab.isSelected) {
                selectTab.isSelected = false
                selectView.bindTab(selectTab, index)
            }
            selectView.updateSelectProgress(1.0f)

            tabSelectedListener?.onTabSelected(index, false)
            viewPagerDelegate?.onTabSelected(index, false)
            currentIndex = index
            targetIndex = -1
            selecting = false

            return
        } else {
            val previousIndex = currentIndex
            val previousSelectTab = tabAdapter.getTab(currentIndex)
            val previousSelectView = views[currentIndex]
            val selectTab = tabAdapter.getTab(index)
            val selectView = views[index]
            if (selectTab != null && selectTab.isSelected) {
                selectTab.isSelected = false
                selectView.bindTab(selectTab, index)
            }

            // With smoothScroll true the switch is immediate: unselect callbacks come before
            // select callbacks, progress is set to 0 and 1, the new tab is scrolled toward center
            // and the indicator jumps.
            if (smoothScroll) {
                viewPagerDelegate?.onTabUnselected(currentIndex)
                tabSelectedListener?.onTabUnselected(currentIndex)
                viewPagerDelegate?.onTabSelected(index, notifyListeners)
                tabSelectedListener?.onTabSelected(index, notifyListeners)
                previousSelectView.updateSelectProgress(0f)
                previousSelectView.onUnselected()
                selectView.updateSelectProgress(1f)
                selectView.onSelected()
                scrollToCenter(views[index])
                currentIndex = index
                targetIndex = -1
                selecting = false
                tabContainer.updateIndicator(selectTab, true)
                return
            }
            // The animator runs from 0 to 1 over 200 ms with an accelerate-decelerate curve.
            if (indicatorAnimator == null) {
                indicatorAnimator = ValueAnimator.ofFloat(0f, 1f)
                indicatorAnimator?.interpolator = AccelerateDecelerateInterpolator()
                indicatorAnimator?.duration = 200
            }
            if (indicatorAnimator?.isRunning == true) {
                return
            }
            // Old listeners are removed so that only this transition's tabs and views receive
            // frames and end events.
            indicatorAnimator?.removeAllListeners()
            indicatorAnimator?.removeAllUpdateListeners()
            indicatorAnimator?.addUpdateListener(
                TabAnimatorUpdateListener(
                    this,
                    previousSelectTab,
                    selectTab,
                    previousSelectView,
                    selectView
                )
            )
            // The target is set before start, so onPageSelected and onPageScrolled leave the
            // indicator to the animation.
            targetIndex = index
            indicatorAnimator?.addListener(object : Animator.AnimatorListener {
                // Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a
                // cancelled run from committing the switch.
                private var cancelled = false
                override fun onAnimationRepeat(animation: Animator) {}
                // The views are committed first, then the animator is cleared so that isIdle can
                // turn true. With a pager bound, targetIndex stays set until onPageScrolled
                // reports zero offset on it. Select callbacks here come before unselect callbacks,
                // and a parked index is replayed only if the pager is not scrolling.
                override fun onAnimationEnd(animation: Animator) {
                    if (cancelled) {
                        return
                    }
                    previousSelectView.updateSelectProgress(0f)
                    previousSelectView.onUnselected()
                    selectView.updateSelectProgress(1f)
                    selectView.onSelected()
                    setAnimator(null)
                    setCurrentIndex(index)
                    if (viewPagerDelegate == null) {
                        setTargetIndex(-1)
                    }
                    viewPagerDelegate?.onTabSelected(index, notifyListeners)
                    tabSelectedListener?.onTabSelected(index, notifyListeners)
                    viewPagerDelegate?.onTabUnselected(previousIndex)
                    tabSelectedListener?.onTabUnselected(previousIndex)
                    if (pendingIndex != -1 && viewPagerDelegate?.isScrolling() != true) {
                        selectTab(pendingIndex, true, false)
                        setPendingIndex(-1)
                    }
                }

                // A cancel reverts the views, the progress and the indicator to the previous tab
                // and leaves currentIndex unchanged.
                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                    setAnimator(null)
                    setTargetIndex(-1)

                    previousSelectView.updateSelectProgress(1f)
                    previousSelectView.onSelected()
                    selectView.updateSelectProgress(0f)
                    selectView.onUnselected()
                    tabContainer.updateIndicator(previousSelectTab, true)
                }

                // Recording the running animator makes isIdle false for the length of the
                // transition.
                override fun onAnimationStart(animation: Animator) {
                    setAnimator(animation)
                }
            })
            indicatorAnimator?.duration = 200
            indicatorAnimator?.start()
            // The guard is released right after start; from then on, the recorded animator blocks
            // further requests through isIdle.
            selecting = false
        }
    }

    /**
     * Selects with the suppressAnimation flag and without notifying listeners.
     */
    fun selectTabDefault(index: Int) {
        selectTab(index, suppressAnimation, false)
    }

    /**
     * Returns null when nothing is selected or the index is past the current views.
     */
    fun getSelectedTabView(): BaseTabView? {
        val views = tabAdapter.getTabViews()
        val currentIndex = currentIndex
        return if (currentIndex < 0 || currentIndex >= views.size) null else views[currentIndex]
    }

    fun getContext(): Context {
        return tabLayout.context
    }

    fun getMode(): Int {
        return tabLayout.mMode
    }

    fun getItemSpace(): Int {
        return tabLayout.mItemSpaceInScrollMode
    }

    fun getContentMargin(): Float {
        return tabLayout.mContentMargin
    }

    fun isAutoModeIgnoreContentMargin(): Boolean {
        return tabLayout.mAutoModeIgnoreContentMargin
    }

    /**
     * Clicks are ignored unless idle; a click listener that returns true consumes the click; a
     * null tab selects nothing; otherwise selection notifies the listeners.
     */
    fun onTabClick(tabView: BaseTabView?, tab: MTTab?, position: Int) {
        if (!isIdle()) {
            return
        }
        if (tabClickListener != null && tabClickListener!!.onTabClick(
                tabView,
                position
            )
        ) {
            return
        }
        tab?.let { selectTab(position, suppressAnimation, true) }
    }

    fun onPageScrollStateChanged(state: Int) {}

    /**
     * Zero offset on the animation target releases the target and syncs the selection. Otherwise
     * the indicator follows the drag. Example: position=2, positionOffset=0.3 gives tab 2
     * progress 0.7 and tab 3 progress 0.3.
     */
    fun onPageScrolled(position: Int, positionOffset: Float) {
        var offset = positionOffset
        if (offset == 0f && targetIndex != -1 && targetIndex == position) {
            targetIndex = -1
            onPageSelected(position)
        }
        // A drag is followed only when no animator, selection or target drives the indicator; a
        // zero offset moves nothing.
        if (animator == null && !selecting && offset != 0f && targetIndex == -1) {
            val nowPosition: Int
            val nextPosition: Int
            // a negative offset moves toward the previous tab
            if (offset < 0) {
                nowPosition = position
                nextPosition = position - 1
                offset = -offset
            } else {
                nowPosition = position
                nextPosition = position + 1
            }
            val views = tabAdapter.getTabViews()
            // Both indices must fall within the views, so a drag past either end leaves the
            // indicator alone.
            if (views.size > nowPosition && nowPosition >= 0 && views.size > nextPosition && nextPosition >= 0) {
                val nowTab = tabAdapter.getTab(nowPosition)
                val nextTab = tabAdapter.getTab(nextPosition)
                val nowTabView = views[nowPosition]
                val nextView = views[nextPosition]
                if (!suppressAnimation) {
                    tabContainer.updateIndicatorOffset(nowTab, nextTab, offset, tabLayout.width / 2f)
                    nowTabView.updateSelectProgress(1 - offset)
                    nextView.updateSelectProgress(offset)
                }
            }
        }
    }

    /**
     * While an index is parked, the pager's page replaces it. While an animation has a target, the
     * pager is ignored. The same page or a page past the tab count is ignored too; any other page
     * is selected immediately without notifying listeners.
     */
    fun onPageSelected(position: Int) {
        if (pendingIndex != -1) {
            pendingIndex = position
            return
        }
        if (targetIndex != -1) {
            return
        }
        if (currentIndex == position) {
            return
        }
        if (position >= tabAdapter.getTabCount()) {
            return
        }
        selectTab(position, true, false)
    }

    /**
     * Replays the parked index only when no animation is running, then clears it.
     */
    fun applyPendingSelection() {
        if (pendingIndex != -1 && animator == null) {
            selectTab(pendingIndex, true, false)
            pendingIndex = -1
        }
    }

    /**
     * Idle means no indicator animation and either no pager or a pager that is not scrolling.
     */
    fun isIdle(): Boolean {
        return animator == null && (viewPagerDelegate == null || !viewPagerDelegate!!.isScrolling())
    }

    /**
     * Holds one transition's tabs and views and forwards each animation frame to
     * handleAnimationUpdate.
     */
    private class TabAnimatorUpdateListener(
        private val delegate: MTTabLayoutDelegate,
        private val previousTab: MTTab?,
        private val selectTab: MTTab?,
        private val previousSelectView: BaseTabView,
        private val selectView: BaseTabView
    ) : ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(animation: ValueAnimator) {
            MTTabLayoutDelegate.Companion.handleAnimationUpdate(
                delegate,
                previousTab,
                selectTab,
                previousSelectView,
                selectView,
                animation
            )
        }
    }

    companion object {
        private const val TAG = "MTTabLayoutDelegate"
        @JvmStatic
        fun handleAnimationUpdate(
            delegate: MTTabLayoutDelegate,
            previousTab: MTTab?,
            selectTab: MTTab?,
            previousSelectView: BaseTabView,
            selectView: BaseTabView,
            animation: ValueAnimator?
        ) {
            // The animated value runs from 0 to 1; at 0.25 the previous view gets progress 0.75
            // and the new view gets 0.25, while the indicator moves the same fraction between the
            // two tabs.
            val progress = animation?.animatedValue as Float
            delegate.tabContainer.updateIndicatorOffset(
                previousTab,
                selectTab,
                progress,
                delegate.tabLayout.width / 2f
            )
            previousSelectView.updateSelectProgress(1 - progress)
            selectView.updateSelectProgress(progress)
        }
    }
}
