package com.renvozo.library.account.activity.screen.fragment

import android.view.KeyEvent

/**
 * A fragment that wants the host's key presses first; true when it handled one.
 */
interface OnKeyDownHandler {
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
}
