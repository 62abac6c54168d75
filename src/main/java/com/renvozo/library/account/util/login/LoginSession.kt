package com.renvozo.library.account.util.login

import com.renvozo.library.account.bean.AccountSdkPhoneExtra
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.UI
import java.io.Serializable

/**
 * One login's state as it passes from page to page (sent in intents), made from the host's
 * LoginBuilder.
 */
class LoginSession(builder: LoginBuilder) : Serializable, Cloneable {
    val ui: UI = builder.ui
    var isEnableSso: Boolean = builder.isEnableSso
    var isEnableHistory: Boolean = builder.isEnableHistory
    var onlyShowVip: Boolean = builder.onlyShowVip
    var fromScene: String = builder.fromScene
    var phoneExtra: AccountSdkPhoneExtra? = builder.phoneExtra
    var currentPhone: String? = builder.currentPhone

    /** The number the carrier gives for one-tap login, once known. */
    var quickPhone: String? = null
    var email: String? = null
    /** Why platform login was chosen, and the state behind it (JSON), for statistics. */
    var reason: String? = null
    var condition: String? = null
    var firstEnterLogin: Boolean = true
    /** The login type of the first page shown. */
    var firstPage: Int = -1

    public override fun clone(): LoginSession = super.clone() as LoginSession

    override fun toString(): String {
        return "LoginSession(ui=$ui, sso=$isEnableSso, history=$isEnableHistory, quickPhone=$quickPhone, reason=$reason)"
    }
}
