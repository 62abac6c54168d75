package com.renvozo.library.account.util

/**
 * The host's choices for the account pages' behaviour and texts.
 */
open class AccountUIClient {
    /** Whether back may leave the last login page when nobody is logged in. */
    open fun isAllowBack(): Boolean = true

    /** The colour of highlighted names in the login texts; 0 keeps the default. */
    open fun getHighlightColorRes(): Int = 0

    /** String resource of the half-screen bind dialog's subtitle; 0 shows none. */
    open val dialogBindSubTitle: Int = 0

    /** Colour resource of the links in the account pages' notices; 0 keeps the default. */
    open fun getLinkColor(): Int = 0
}
