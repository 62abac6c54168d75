package com.renvozo.vchatbeauty.widget.tab

/**
 * Positions come from MTTabLayoutDelegate; smoothScroll carries the delegate's notifyListeners
 * flag, or false.
 */
interface OnTabSelectedListener {
    /**
     * A tab has been selected.
     *
     */
    fun onTabSelected(currentIndex: Int, smoothScroll: Boolean)

    /**
     * A tab has been unselected.
     *
     */
    fun onTabUnselected(previousIndex: Int)

    /**
     * A tab has been reselected.
     *
     */
    fun onTabReselected(nowIndex: Int)

    fun onTabReset()
}
