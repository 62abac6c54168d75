package com.renvozo.library.account.activity.login.fragment

import android.os.Bundle
import androidx.annotation.StringRes

/**
 * The code page of the full-screen SMS pages (login, phone verify): the SMS verify page, with
 * its button titled as the host page asks.
 */
class NewAccountSdkSmsVerifyFragment : AccountSdkSmsVerifyFragment() {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(@StringRes btnTitle: Int = 0): NewAccountSdkSmsVerifyFragment {
            return NewAccountSdkSmsVerifyFragment().apply {
                arguments = Bundle().apply { putInt("text_btn_title", btnTitle) }
            }
        }
    }
}
