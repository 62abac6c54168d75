package com.renvozo.library.mtsubxml.util

import com.renvozo.library.account.open.MTAccount

/** The window module's door to the account SDK. */
object AccountsBaseUtil {

    @JvmStatic
    fun isLogin(): Boolean = MTAccount.isLogin()

    @JvmStatic
    fun getAccessToken(): String = MTAccount.getAccessToken()

    /** The token the subscription requests carry; null when logged out. */
    @JvmStatic
    fun getUserIdAccessToken(): String? = if (MTAccount.isLogin()) MTAccount.getAccessToken() else null

    @JvmStatic
    fun getUid(): Long = MTAccount.getCurrentUid()
}
