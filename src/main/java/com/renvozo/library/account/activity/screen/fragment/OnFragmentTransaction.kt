package com.renvozo.library.account.activity.screen.fragment

import androidx.fragment.app.Fragment

/**
 * A host that shows login pages as fragments in place.
 */
interface OnFragmentTransaction {
    fun addFragment(fragment: Fragment)
}
