/*
 * Implements every callback as a no-op, so subclasses override only the ones they need.
 */
package com.renvozo.vchatbeauty.widget.tab

open class OnSimpleTabSelectedListener : OnTabSelectedListener {
    override fun onTabSelected(currentIndex: Int, smoothScroll: Boolean) {}
    override fun onTabUnselected(previousIndex: Int) {}
    override fun onTabReselected(nowIndex: Int) {}
    override fun onTabReset() {}
}
