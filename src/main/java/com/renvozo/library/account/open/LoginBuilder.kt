/*
 * Collects a host's login options in one Serializable object. The screen form is fixed at
 * construction and defaults to FULL_SCREEN, while the other options stay mutable.
 * setDefaultLoginScene returns the builder so that calls can be chained.
 */
package com.renvozo.library.account.open

import com.renvozo.library.account.bean.AccountSdkPhoneExtra
import java.io.Serializable

/**
 * What the host asks of a login: screen form, first page, and which shortcuts may be offered.
 */
class LoginBuilder @JvmOverloads constructor(val ui: UI = UI.FULL_SCREEN) : Serializable {
    private var defaultLoginScene: DefaultLoginScene = DefaultLoginScene.NORMAL
    var isEnableSso: Boolean = true
    var isEnableHistory: Boolean = true
    var onlyShowVip: Boolean = false
    var fromScene: String = ""
    var phoneExtra: AccountSdkPhoneExtra? = null
    var currentPhone: String? = null

    fun getDefaultLoginScene(): DefaultLoginScene = defaultLoginScene

    fun setDefaultLoginScene(scene: DefaultLoginScene): LoginBuilder {
        defaultLoginScene = scene
        return this
    }

    /**
     * phoneExtra and currentPhone are left out of this text.
     */
    override fun toString(): String {
        return "LoginBuilder(ui=$ui, scene=$defaultLoginScene, sso=$isEnableSso, history=$isEnableHistory, " +
                "onlyShowVip=$onlyShowVip, fromScene=$fromScene)"
    }
}
