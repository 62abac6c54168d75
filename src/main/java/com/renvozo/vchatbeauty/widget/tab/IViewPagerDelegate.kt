package com.renvozo.vchatbeauty.widget.tab

import android.view.ViewGroup

/** Keeps a pager and the tab layout's selection in step, both ways. */
interface IViewPagerDelegate {
    fun bindViewPager(viewPager: ViewGroup?)
    fun onTabSelected(index: Int, smoothScroll: Boolean)
    fun onTabUnselected(index: Int) {}
    fun onTabReselected(index: Int) {}
    fun isScrolling(): Boolean
}
