package com.renvozo.library.account.widget

import android.view.Gravity

/** How an account dialog aligns its content text. */
enum class AccountSdkDialogContentGravity(val gravity: Int) {
    LEFT(Gravity.START),
    CENTER(Gravity.CENTER_HORIZONTAL),
    RIGHT(Gravity.END)
}
