package com.renvozo.vchatbeauty.widget.tab

import android.content.Context

/** Holds a tab layout's tabs and makes one view per tab in the container. */
abstract class BaseTabAdapter {

    protected var tabContainer: TabContainer? = null
    private val tabs = ArrayList<MTTab>()
    private val tabViews = ArrayList<BaseTabView>()

    abstract fun createTabView(context: Context): BaseTabView

    open fun attachTabContainer(container: TabContainer) {
        tabContainer = container
        refreshTabViews()
    }

    fun getTabs(): List<MTTab>? = tabs

    fun getTabViews(): List<BaseTabView> = tabViews

    fun getTabCount(): Int = tabs.size

    fun getTab(index: Int): MTTab? = tabs.getOrNull(index)

    /** A tab not held yet is added at the end; either way the views are made again. */
    fun updateTab(tab: MTTab) {
        if (!tabs.contains(tab)) {
            tabs.add(tab)
        }
        refreshTabViews()
    }

    fun refreshTabViews() {
        val container = tabContainer ?: return
        container.removeAllViews()
        tabViews.clear()
        tabs.forEachIndexed { index, tab ->
            val view = createTabView(container.context)
            view.bindTab(tab, index)
            tabViews.add(view)
            container.addView(view)
        }
        container.requestLayout()
    }

    /** Binds every view to its tab again; [layout] asks for a new layout too. */
    fun refresh(layout: Boolean) {
        tabViews.forEachIndexed { index, view -> tabs.getOrNull(index)?.let { view.bindTab(it, index) } }
        if (layout) tabContainer?.requestLayout()
        tabContainer?.invalidate()
    }
}
