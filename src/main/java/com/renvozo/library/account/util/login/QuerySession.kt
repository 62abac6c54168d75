/*
 * Holds one help-centre lookup's type and account name, and turns the type into page texts and the
 * verify source. serialize puts both into an intent's extras, and deserialize rebuilds the session
 * from them on the next page.
 */
package com.renvozo.library.account.util.login

import android.content.Intent
import androidx.annotation.StringRes
import com.renvozo.library.account.R

/**
 * One help-centre lookup: of the login methods (type 0) or the bound phone (type 1), by account
 * id or by nickname.
 */
class QuerySession(val type: Int) {
    private var accountName: String? = null

    fun setAccountName(name: String?) {
        accountName = name
    }

    fun getAccountName(): String? = accountName

    /**
     * Type 0 gets the login-method title; every other type, not only 1, gets the bound-phone one.
     */
    @StringRes
    fun getQueryPageTitle(): Int =
        if (type == 0) R.string.accountsdk_query_login_method else R.string.accountsdk_query_bind_method

    @StringRes
    fun getQueryPageBtnTitle(): Int = R.string.accountsdk_query

    @StringRes
    fun getQueryHint(isNameQuery: Boolean): Int =
        if (isNameQuery) R.string.accountsdk_please_input_account_name else R.string.accountsdk_please_input_account_id

    @StringRes
    fun getQueryPageSwitchBtnTitle(isNameQuery: Boolean): Int =
        if (isNameQuery) R.string.accountsdk_account_query_by_id else R.string.accountsdk_account_query_by_contact_method

    /** The verify page's source: 3 for a login-method lookup, 4 for a bound-phone lookup. */
    fun getVerifyFrom(): Int = if (type == 0) 3 else 4

    fun serialize(intent: Intent) {
        intent.putExtra(KEY_TYPE, type)
        intent.putExtra(KEY_NAME, accountName)
    }

    companion object {
        private const val KEY_TYPE = "query_session_type"
        private const val KEY_NAME = "query_session_name"

        @JvmStatic
        fun deserialize(intent: Intent?): QuerySession? {
            // The type extra marks a serialized session. Without it the result is null, while a
            // missing name just stays null.
            if (intent == null || !intent.hasExtra(KEY_TYPE)) {
                return null
            }
            // The default 0 is never used here, because the key is known to be present.
            return QuerySession(intent.getIntExtra(KEY_TYPE, 0)).apply {
                setAccountName(intent.getStringExtra(KEY_NAME))
            }
        }
    }
}
