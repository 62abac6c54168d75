package com.renvozo.library.account.widget

/**
 * A view that redraws itself as enabled or not.
 */
interface UpdatableUI {
    fun update(enabled: Boolean)
}
