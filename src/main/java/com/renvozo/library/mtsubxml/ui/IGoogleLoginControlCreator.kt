package com.renvozo.library.mtsubxml.ui

import androidx.fragment.app.FragmentActivity

/** Makes the Google sign-in helper; the class is looked up by name, so it may be absent. */
interface IGoogleLoginControlCreator {
    fun createLoginHelper(
        activity: FragmentActivity,
        callback: IGoogleLoginHelper.OnSignInResultCallback
    ): IGoogleLoginHelper
}
