package com.renvozo.library.account

import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkExecutorUtil
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.account.util.login.AccountSdkLoginSuccessUtil
import com.renvozo.library.account.webauth.AccountSdkAccessTokenManager
import com.renvozo.library.application.BaseApplication
import com.renvozo.webview.core.CommonCookieManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The web token of the logged-in user (the login's, else fetched) is written as cookies of the account's sites. */
@RunWith(RobolectricTestRunner::class)
class AccountWebCookieTest : AccountServerTestBase() {
    @Test
    fun theWebTokenIsWrittenForEachSite() = runBlocking {
        server.addWebSite("https://shop.site.example", ".site.example", "3000")
        server.addUser("86", "12800128000", "abc12345")
        val login = AccountLoginModel(BaseApplication.getApplication())
            .phoneLogin("86", "12800128000", "abc12345", null, true).getData()!!
        // A login that came without a web token: one is fetched for it.
        login.webview_token = null
        AccountSdkTokenKeeperUtils.saveToken(login, MTAccount.getClientId())
        for (i in 0 until 200) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            if (AccountSdkAccessTokenManager.getWebToken() != null) break
            Thread.sleep(30)
        }
        // The token is saved on the account thread, which then queues the cookie write: wait for that thread twice
        // (the second wait lies behind the write) before reading the cookies.
        awaitAccountThread()
        val cookie = CommonCookieManager.getInstance().getCookie(".site.example")
        val webToken = AccountSdkAccessTokenManager.getWebToken()!!
        assertEquals(login.user.id, server.webTokenUser(webToken))
        assertTrue(cookie, cookie!!.contains("__mt_access_token__=$webToken"))
        assertTrue(cookie, cookie.contains("__mt_client_id__=3000"))
    }

    private fun awaitAccountThread() = repeat(2) {
        val done = java.util.concurrent.CountDownLatch(1)
        AccountSdkExecutorUtil.execute { done.countDown() }
        assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS))
    }

    @Test
    fun aLoginWritesTheWebTokenItCameWithAsCookies() = runBlocking {
        server.addWebSite("https://shop.site.example", ".site.example", "3000")
        server.addUser("86", "12800128001", "abc12345")
        val login = AccountLoginModel(BaseApplication.getApplication())
            .phoneLogin("86", "12800128001", "abc12345", null, true).getData()!!
        AccountSdkLoginSuccessUtil.loginSuccess(null, "phone", login)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        awaitAccountThread()
        assertEquals(login.webview_token, AccountSdkAccessTokenManager.getWebToken())
        assertEquals(login.user.id, server.webTokenUser(login.webview_token))
        val cookie = CommonCookieManager.getInstance().getCookie(".site.example")
        assertTrue(cookie, cookie!!.contains("__mt_access_token__=${login.webview_token}"))
        // Logged out, the web pages keep no token.
        MTAccount.logout()
        assertEquals(null, AccountSdkAccessTokenManager.getWebToken())
    }
}
