package com.renvozo.library.mtsubxml.ui

import androidx.lifecycle.LifecycleObserver

/** Google sign-in for the Google Play channel; its implementation is loaded by name when present. */
interface IGoogleLoginHelper : LifecycleObserver {
    fun startLogin()

    interface OnSignInResultCallback {
        fun onSignInResult(success: Boolean, token: String?) {}
    }
}
