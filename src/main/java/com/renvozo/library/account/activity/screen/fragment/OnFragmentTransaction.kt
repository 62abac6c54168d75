package com.renvozo.library.account.activity.screen.fragment

import androidx.fragment.app.Fragment

/**
 * A host that shows login pages as fragments in place.
 */
interface OnFragmentTransaction {
    fun addFragment(fragment: Fragment)

    /** Whether the page shown (fragment) has one under it to go back to. */
    fun canPop(fragment: Fragment): Boolean

    /** Goes back to the page under the one shown. */
    fun pop()

    /** Whether a back on the page shown (fragment) is the host's: there is a page under it. */
    fun handleBack(fragment: Fragment): Boolean = canPop(fragment)

    fun canPopBack(fragment: Fragment): Boolean = canPop(fragment)

    fun performBack() = pop()

    fun popBack() = pop()

    /** Shows next over the page shown (current); back returns to it. */
    fun switchFragment(current: Fragment, next: Fragment) {
        addFragment(next)
    }
}
