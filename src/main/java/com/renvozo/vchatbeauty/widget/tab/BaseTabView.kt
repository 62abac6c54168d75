package com.renvozo.vchatbeauty.widget.tab

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.renvozo.vchatbeauty.widget.round.computeColor

/**
 * One tab's view: its title, in the tab's colours and sizes, moving from normal to selected as
 * the select progress goes from 0 to 1. The container sends taps to [mCallback].
 */
open class BaseTabView(context: Context) : FrameLayout(context) {

    interface Callback {
        fun onTabClick(view: BaseTabView)
        fun onTabDoubleClick(view: BaseTabView)
        fun onTabLongClick(view: BaseTabView)
    }

    var mCallback: Callback? = null
    protected val titleView = TextView(context).apply { gravity = Gravity.CENTER }
    protected var tab: MTTab? = null
    var position = -1
        private set
    private var progress = 0f

    init {
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    val contentViewLeft: Int get() = titleView.left
    val contentViewWidth: Int get() = titleView.width
    val title: CharSequence get() = titleView.text

    open fun bindTab(tab: MTTab, index: Int) {
        this.tab = tab
        position = index
        titleView.text = tab.title
        tab.icon?.takeIf { it.intrinsicWidth > 0 }?.let { titleView.setCompoundDrawablesWithIntrinsicBounds(null, it, null, null) }
        contentDescription = tab.contentDescription
        updateSelectProgress(progress)
    }

    open fun updateSelectProgress(progress: Float) {
        this.progress = progress
        val t = tab ?: return
        titleView.setTextColor(computeColor(t.normalColor, t.selectedColor, progress))
        val size = t.normalTextSize + (t.selectedTextSize - t.normalTextSize) * progress
        if (size > 0) titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        t.icon?.updateProgress(progress, t.selectedColor)
    }

    open fun onSelected() {
        isSelected = true
        titleView.typeface = tab?.selectedTypeface ?: titleView.typeface
    }

    open fun onUnselected() {
        isSelected = false
        titleView.typeface = tab?.normalTypeface ?: titleView.typeface
    }
}
