package com.renvozo.library.account.quicklogin

/**
 * A carrier's one-tap login token (the access code) and the request parameters it gives.
 */
abstract class BaseToken(val accessCode: String) {
    abstract fun getParams(): Map<String, String>
}
