package com.renvozo.vchatbeauty.widget.tab

import android.content.Context

/** Title views whose taps go to the tab layout's click handling. */
class DefaultTabAdapter(private val tabLayout: MTTabLayout, container: TabContainer) : BaseTabAdapter() {

    init {
        tabContainer = container
    }

    override fun createTabView(context: Context): BaseTabView = BaseTabView(context).apply {
        mCallback = object : BaseTabView.Callback {
            override fun onTabClick(view: BaseTabView) {
                tabLayout.bindTab(view, getTab(view.position), view.position)
            }

            override fun onTabDoubleClick(view: BaseTabView) {}

            override fun onTabLongClick(view: BaseTabView) {}
        }
    }
}
