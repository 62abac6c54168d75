package com.renvozo.library.account.open

/**
 * The account pages' A/B switches (e.g. the privacy dialog's layout), set by the host.
 */
class AccountAbTestManager {
    private val enabled = HashSet<String>()

    @Synchronized
    fun isEnabled(key: String): Boolean = enabled.contains(key)

    @Synchronized
    fun setEnabled(key: String, on: Boolean) {
        if (on) enabled.add(key) else enabled.remove(key)
    }
}
