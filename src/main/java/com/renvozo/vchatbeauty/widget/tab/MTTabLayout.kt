/*
 * Shows a horizontally scrolling tab strip that reads its look from XML attributes when built,
 * then hands tab storage, selection, listeners and pager binding to an MTTabLayoutDelegate. The
 * init block runs initAttributes, which sets the indicator on the delegate and fills mTabBuilder,
 * the template that tabBuilder and setTitles build new tabs from. During layout, and only in mode
 * 0, the strip scrolls so the selected tab is in view. Measuring sizes its single child to the
 * strip's inner width.
 */
package com.renvozo.vchatbeauty.widget.tab

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import androidx.viewpager2.widget.ViewPager2
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.vchatbeauty.framework.R

@Suppress("unused")
open class MTTabLayout constructor(context: Context, attrs: AttributeSet?) :
        HorizontalScrollView(context, attrs, 0) {
    companion object

    var mContentMargin: Float = 0F
    var mItemSpaceInScrollMode: Int = 0
    var mAutoModeIgnoreContentMargin = true
    var mMode: Int = 0
    /**
     * Assigned only inside initAttributes, which the init block calls, so it is set before any
     * public method can read it.
     */
    private lateinit var mTabBuilder: TabBuilder
    /**
     * Declared above the init block, so the lazy holder already exists when initAttributes first
     * touches the delegate while the constructor is still running.
     */
    private val delegate: Lazy<MTTabLayoutDelegate> = lazy { MTTabLayoutDelegate(this@MTTabLayout) }

    private val mTabLayoutDelegate get() = delegate.value
    /**
     * Each read constructs a new TabBuilder from mTabBuilder, so callers get their own builder
     * instance rather than mTabBuilder itself.
     */
    val tabBuilder: TabBuilder get() = TabBuilder(mTabBuilder)

    /**
     * Reads and writes go straight to the delegate; onLayout treats an index of -1 as no tab
     * selected.
     */
    var selectedTabIndex: Int
        get() = mTabLayoutDelegate.getCurrentIndex()
        set(value) { mTabLayoutDelegate.setCurrentIndex(value) }

    init {
        initAttributes(context, attrs, 0)
    }

    private fun createIndicator(
        hasIndicator: Boolean,
        indicatorHeight: Int,
        indicatorColor: Int,
        indicatorWidth: Int,
        indicatorWithFollowContent: Boolean,
        paddingLeft: Int,
        paddingRight: Int,
        paddingBottom: Int,
        indicatorDrawable: Drawable?
    ): TabIndicator? {
        // When the attributes turn the indicator off, null is returned and handed to setIndicator.
        return if (hasIndicator) TabIndicator(indicatorHeight, indicatorColor,
            indicatorWidth, indicatorWithFollowContent, paddingLeft, paddingRight, paddingBottom, indicatorDrawable) else null
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // No default style resource is given, and the TypedArray is recycled only after every
        // attribute below has been read.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MTTabLayout, defStyleAttr, 0)
        val hasIndicator = ta.getBoolean(R.styleable.MTTabLayout_tab_has_indicator, false)
        // The default of 2 is in raw pixels, not dp.
        val indicatorHeight = ta.getDimensionPixelSize(R.styleable.MTTabLayout_tab_indicator_height, 2)
        val indicatorWithFollowContent = ta.getBoolean(R.styleable.MTTabLayout_tab_indicator_with_follow_content, false)
        val indicatorPaddingLeft = ta.getDimensionPixelOffset(R.styleable.MTTabLayout_tab_indicator_padding_left, 0)
        val indicatorPaddingRight = ta.getDimensionPixelOffset(R.styleable.MTTabLayout_tab_indicator_padding_right, 0)
        val indicatorPaddingBottom = ta.getDimensionPixelOffset(R.styleable.MTTabLayout_tab_indicator_padding_bottom, 0)
        mContentMargin = ta.getDimension(R.styleable.MTTabLayout_tab_content_margin, 0f)
        mAutoModeIgnoreContentMargin = ta.getBoolean(R.styleable.MTTabLayout_tab_auto_mode_content_margin, true)
        val indicatorDrawable = ta.getDrawable(R.styleable.MTTabLayout_tab_indicator_drawable)
        val indicatorColor = ta.getColor(R.styleable.MTTabLayout_tab_indicator_fixed_color, 0)
        // -1 is the fallback when no fixed indicator width is set in XML.
        val indicatorWidth =
            ta.getDimensionPixelOffset(R.styleable.MTTabLayout_tab_indicator_fixed_width, -1)
        mTabLayoutDelegate.setIndicator(
            createIndicator(
                hasIndicator,
                indicatorHeight,
                indicatorColor,
                indicatorWidth,
                indicatorWithFollowContent,
                indicatorPaddingLeft,
                indicatorPaddingRight,
                indicatorPaddingBottom,
                indicatorDrawable
            ), false
        )

        // Sizes fall back in a chain: textSize defaults to 16dp, the normal size to textSize, the
        // selected size to the normal size. Setting only android:textSize to 14sp gives all three
        // the pixel value of 14sp.
        val textSize = ta.getDimension(R.styleable.MTTabLayout_android_textSize, DeviceUtils.dpToPxFloat(16f))
        val normalTextSize = ta.getDimension(R.styleable.MTTabLayout_tab_normal_text_size, textSize)
        val selectedTextSize = ta.getDimension(R.styleable.MTTabLayout_tab_selected_text_size, normalTextSize)
        // The normal color comes from tab_normal_text_color, else android:textColor, else black;
        // the selected color then falls back to the normal color.
        val normalTextColor =
            ta.getColor(R.styleable.MTTabLayout_android_textColor, Color.BLACK).let {
                ta.getColor(R.styleable.MTTabLayout_tab_normal_text_color, it)
            }
        val selectedTextColor = ta.getColor(R.styleable.MTTabLayout_tab_selected_text_color, normalTextColor)
        val normalIcon = ta.getDrawable(R.styleable.MTTabLayout_tab_normal_drawable)
        val selectedIcon = ta.getDrawable(R.styleable.MTTabLayout_tab_selected_drawable)
        val normalTypeface = ta.getString(R.styleable.MTTabLayout_tab_normal_type_face)
        val selectedTypeface = ta.getString(R.styleable.MTTabLayout_tab_selected_type_face)
        val index = ta.getInteger(R.styleable.MTTabLayout_tab_max_text_length, -1)

        mTabBuilder = TabBuilder()
            .apply {
                setNormalTextColor(normalTextColor)
                setSelectedTextColor(selectedTextColor)
                setPadding(normalTextSize, selectedTextSize)
                setIndex(index)
                setIcon(normalIcon)
                setSelectedIcon(selectedIcon)
                // Only the exact string "bold" picks the bold default typeface; any other value,
                // or a missing attribute, gives the regular default.
                setTypeface(
                    if (normalTypeface == "bold") Typeface.DEFAULT_BOLD else Typeface.DEFAULT,
                    if (selectedTypeface == "bold") Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                )
            }

        // The default mode is 1, and onLayout scrolls to the selected tab only when the mode is 0.
        mMode = ta.getInt(R.styleable.MTTabLayout_tab_mode, 1)

        // The gap between tabs defaults to 10dp when tab_space is absent.
        mItemSpaceInScrollMode =
            ta.getDimensionPixelSize(R.styleable.MTTabLayout_tab_space, DeviceUtils.dpToPx(10f));
        mTabLayoutDelegate.setSuppressAnimation(ta.getBoolean(R.styleable.MTTabLayout_tab_select_no_animation, false))

        ta.recycle()
    }

    /**
     * Returns this so calls can be chained.
     */
    fun addTab(tab: MTTab?): MTTabLayout {
        mTabLayoutDelegate.refreshTab(tab)
        return this
    }

    fun bindTab(tabView: BaseTabView?, tab: MTTab?, position: Int) {
        mTabLayoutDelegate.onTabClick(tabView, tab, position)
    }

    fun updateTab(position: Int) {
        mTabLayoutDelegate.onPageScrollStateChanged(position)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Nothing is scrolled when no tab is selected or the mode is not 0.
        if (mTabLayoutDelegate.getCurrentIndex() != -1) {
            if (mMode != 0) {
                return
            }

            // Scroll so that the selected tab is fully visible
            val selectedView: View? = mTabLayoutDelegate.getSelectedTabView()
            // If the tab's left edge lies left of the scroll position, the strip scrolls to that
            // edge. If the tab's right edge lies past the visible area, it scrolls by the
            // difference. With width 400, 20 padding on each side (inner width 360), scrollX 0 and
            // the tab's right edge at 500, scrollBy moves 140. A missing view counts as edges at
            // 0.
            if (scrollX > (selectedView?.left ?: 0)) {
                scrollTo(selectedView?.left ?: 0, 0)
            } else {
                val screenInnerWidth = width - paddingRight - paddingLeft
                if (scrollX + screenInnerWidth < (selectedView?.right ?: 0)) {
                    scrollBy((selectedView?.right ?: 0) - screenInnerWidth - scrollX, 0)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val myMeasuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val myWidthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val myHeightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        var heightMeasureSpec = heightMeasureSpec
        if (childCount > 0) {
            val child: View = getChildAt(0)
            val padding = paddingLeft + paddingRight
            val mode = View.MeasureSpec.EXACTLY
            // The child is always measured at exactly the strip's width minus its horizontal
            // padding, whatever width mode the strip itself got.
            child.measure(
                View.MeasureSpec.makeMeasureSpec(myMeasuredWidth - padding, mode),
                heightMeasureSpec
            )
            // With an AT_MOST height, the height becomes the vertical padding plus the child's
            // height, e.g. 4 + 4 + 40 = 48.
            heightMeasureSpec = if (myHeightMode == View.MeasureSpec.AT_MOST) {
                paddingTop + paddingBottom + child.measuredHeight
            } else {
                heightMeasureSpec
            }
            // With an AT_MOST width, the strip takes the child's width plus padding, capped at the
            // size it was offered.
            if (myWidthMode == View.MeasureSpec.AT_MOST) {
                val childMeasuredWidth = child.measuredWidth
                setMeasuredDimension(
                    myMeasuredWidth.coerceAtMost(childMeasuredWidth + padding),
                    heightMeasureSpec
                )
                return
            }
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    fun setCurrentTab(position: Int) {
        mTabLayoutDelegate.reselectTab(position)
    }

    fun setIndicatorDrawable(drawable: Drawable?) {
        mTabLayoutDelegate.setIndicatorDrawable(drawable)
    }

    fun setIndicatorFixedColor(color: Int) {
        mTabLayoutDelegate.setIndicatorColor(color)
    }

    fun setNormalTextColor(color: Int) {
        // Changes only tabs the adapter already holds; mTabBuilder keeps its attribute color, so
        // tabs later built from tabBuilder still use it. A null tab list changes no tab, but
        // refresh is still called.
        mTabLayoutDelegate.getTabAdapter().getTabs()?.forEach {
            it.normalColor = color
        }
        mTabLayoutDelegate.getTabAdapter().refresh(true)
    }

    fun setOnTabClickListener(listener: OnTabClickListener?) {
        mTabLayoutDelegate.setTabClickListener(listener)
    }

    fun setSelectNoAnimation(selectNoAnimation: Boolean) {
        mTabLayoutDelegate.setSuppressScroll(selectNoAnimation)
    }

    fun setSelectedListenerNoPager(onTabSelectedListener: OnTabSelectedListener) {
        mTabLayoutDelegate.setTabSelectedListener(onTabSelectedListener)
    }

    fun setTabAdapter(tabAdapter: BaseTabAdapter) {
        mTabLayoutDelegate.setTabAdapter(tabAdapter)
    }

    fun setTitles(titles: MutableList<String>) {
        // One builder is reused for every title, each given its title and built in list order
        // before being added through addTab. An empty list adds no tabs.
        val builder: TabBuilder = tabBuilder
        titles.forEach {
            addTab(builder.setTitle(it).build())
        }
    }

    fun setViewPagerSelectedSmoothScroll(selectSmoothScroll: Boolean) {
        mTabLayoutDelegate.setEnabled(selectSmoothScroll)
    }

    fun setupWithViewPager(viewPager: ViewGroup?) {
        mTabLayoutDelegate.setViewPager(viewPager)
    }

    /**
     * This and setupWithViewPager both pass the pager to the delegate's setViewPager.
     */
    fun setupWithViewPager2(viewPager: ViewPager2?) {
        mTabLayoutDelegate.setViewPager(viewPager)
    }

    interface OnTabClickListener {
        fun onTabClick(holder: BaseTabView?, position: Int): Boolean
    }
}
