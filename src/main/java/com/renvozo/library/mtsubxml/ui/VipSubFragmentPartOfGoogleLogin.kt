package com.renvozo.library.mtsubxml.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.renvozo.library.mtsub.core.config.RuntimeInfo
import com.renvozo.library.mtsub.core.log.SSLog

/**
 * The VIP window's Google sign-in on the Google Play channel. The helper class is loaded by name,
 * so without it (any other build) login hands on no bind id and nothing is paid.
 */
class VipSubFragmentPartOfGoogleLogin : IGoogleLoginHelper.OnSignInResultCallback {
    private var helper: IGoogleLoginHelper? = null
    private var onBindIdReady: ((String?) -> Unit)? = null

    fun bind(lifecycle: Lifecycle, fragment: Fragment) {
        val activity = fragment.activity ?: return
        try {
            val creator = Class.forName("com.renvozo.library.mtsubgms.MTSubGoogleLoginHelperCreator").newInstance()
            if (creator is IGoogleLoginControlCreator) {
                helper = creator.createLoginHelper(activity, this).also { lifecycle.addObserver(it) }
            }
        } catch (e: Exception) {
            SSLog.warn("VipSubFragmentPartOfGoogleLogin", e, "no google login helper")
        }
    }

    /** Signs in, then hands the token on as the bind id (null when there is no sign-in). */
    fun login(onBindIdReady: (String?) -> Unit) {
        val current = helper
        if (current == null) {
            onBindIdReady(null)
            return
        }
        this.onBindIdReady = onBindIdReady
        current.startLogin()
    }

    override fun onSignInResult(success: Boolean, token: String?) {
        val callback = onBindIdReady ?: return
        onBindIdReady = null
        if (success && !token.isNullOrEmpty()) {
            RuntimeInfo.setGoogleToken(token)
            callback(token)
        } else {
            callback(null)
        }
    }
}
