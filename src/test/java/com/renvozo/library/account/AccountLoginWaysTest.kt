/*
 * Drives the login model's password, SSO, device-password and token-refresh paths against the test
 * server, which each test first seeds with users through addUser. Most tests log in by phone and
 * password first, then reuse the returned access token, user id or device password as the input of
 * the next login way. The SSO tests write another package's SSO entry with an encoded client id
 * and token, and tell the server which packages to report, before the SDK reads that entry. The
 * SSO beans are set through a static util, so tearDown clears them after every test.
 */
package com.renvozo.library.account

import android.content.pm.PackageInfo
import android.widget.ListView
import com.renvozo.library.account.activity.login.AccountSdkLoginRecentActivity
import com.renvozo.library.account.activity.model.AccountCommonModel
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.bean.AccountSdkLoginSsoCheckBean
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.sso.AccountSSOFileUtil
import com.renvozo.library.account.util.AccountSdkSecretUtil
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.account.util.login.AccountSdkLoginSsoUtil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Password, SSO and device-password logins and the token refresh, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountLoginWaysTest : AccountServerTestBase() {
    @After
    fun tearDown() {
        // Resets the SSO beans that the SSO tests set, so a later test does not start with them.
        AccountSdkLoginSsoUtil.setAllBeans(null)
    }

    @Test
    fun phonePasswordLoginAndItsTwoRefusals() = runBlocking {
        val model = AccountLoginModel(app)
        // No password set: 21304 (the set-password dialog's code).
        server.addUser("86", "13500135000", null)
        // This user exists without a password, so the login gets 21304 rather than a success, even
        // though the password is one the next user really has.
        assertEquals(21304, model.phoneLogin("86", "13500135000", "abc12345", null, true).meta.code)

        server.addUser("86", "13500135001", "abc12345")
        // For a user who has a password, a wrong one gives 21407 with the server's message meaning
        // "wrong password".
        val wrong = model.phoneLogin("86", "13500135001", "wrong999", null, true)
        assertEquals(21407, wrong.meta.code)
        assertEquals("密码错误", wrong.meta.msg)

        val ok = model.phoneLogin("86", "13500135001", "abc12345", null, true)
        assertTrue(ok.isSuccess())
        // The returned login belongs to the user the server stores under that phone, compared by
        // id.
        assertEquals(server.userByPhone("86", "13500135001").id, ok.getData()!!.user.id)
    }

    @Test
    fun ssoLoginFromAnotherAppsSsoFile() = runBlocking {
        // Another app of the family is logged in and left its SSO entry.
        val model = AccountLoginModel(app)
        server.addUser("86", "13400134000", "abc12345")
        // This login only supplies a live access token for the other app's SSO entry.
        val other = model.phoneLogin("86", "13400134000", "abc12345", null, true).getData()!!
        AccountSSOFileUtil.init(app)
        // Both fields are stored encoded with AccountSdkSecretUtil, so getSsoTokenList must decode
        // them, as the map comparison below checks.
        AccountSSOFileUtil.writeSsoBean("com.example.other", AccountSSOFileUtil.SsoBean().apply {
            client_id = AccountSdkSecretUtil.encode("2000000001")
            access_token = AccountSdkSecretUtil.encode(other.access_token)
        })
        // Only packages the server lists are read as SSO sources.
        server.setSsoPackages(listOf("com.example.other"))

        val common = AccountCommonModel(app)
        val tokens = common.getSsoTokenList()!!
        // The token list maps the decoded client id to the decoded access token.
        assertEquals(mapOf("2000000001" to other.access_token), tokens)
        val users = common.requestSsoLoginData(tokens).getData()!!.access_token_list
        assertEquals(1, users.size)
        // getPrimaryBean picks from the beans set here; with one user it must be that user, whose
        // uid is kept as a string.
        AccountSdkLoginSsoUtil.setAllBeans(users.toMutableList())
        val primary: AccountSdkLoginSsoCheckBean.DataBean = AccountSdkLoginSsoUtil.getPrimaryBean()!!
        assertEquals(other.user.id.toString(), primary.uid)

        val sso = model.ssoLogin(primary, null, true)
        assertTrue(sso.isSuccess())
        assertEquals(other.user.id, sso.getData()!!.user.id)
        // The SSO login gives this app a new token instead of reusing the other app's.
        assertNotEquals(other.access_token, sso.getData()!!.access_token)
    }

    @Test
    fun anotherInstalledAppsAccountLogsInFromTheRecentPageThenAsARecentAccount() {
        // Another installed app of the family is logged in and left its SSO entry; the SDK's set-up finds it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.other" })
        server.addUser("86", "13400134001", "abc12345")
        val other = runBlocking { AccountLoginModel(app).phoneLogin("86", "13400134001", "abc12345", null, true) }.getData()!!
        AccountSSOFileUtil.init(app)
        AccountSSOFileUtil.writeSsoBean("com.example.other", AccountSSOFileUtil.SsoBean().apply {
            client_id = AccountSdkSecretUtil.encode("2000000001")
            access_token = AccountSdkSecretUtil.encode(other.access_token)
        })
        server.setSsoPackages(listOf("com.example.other"))
        MTAccount.init(app)
        // init fetches the SSO data asynchronously; waiting for a primary bean makes sure the
        // recent page has a row to show.
        idleUntil { AccountSdkLoginSsoUtil.getPrimaryBean() != null }

        // Each call starts a login, opens the page it routed to, checks the row count, taps one
        // row and waits until the SDK is logged in as the other app's user.
        fun tapOnRecentPage(row: Int, rows: Int) {
            MTAccount.startLogin(app, LoginBuilder())
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(AccountSdkLoginRecentActivity::class.java.name, intent.component!!.className)
            val list = Robolectric.buildActivity(AccountSdkLoginRecentActivity::class.java, intent).setup().get()
                .findViewById<ListView>(R.id.lv_accounts)
            assertEquals(rows, list.adapter.count)
            // performItemClick takes the row view, its position and an id, here the same as the
            // position.
            list.performItemClick(list.getChildAt(row), row, row.toLong())
            idleUntil { MTAccount.isLogin() }
            assertEquals(other.user.id, MTAccount.getCurrentUid())
        }
        tapOnRecentPage(0, 1)
        // Logged out, the account is also a recent one of this device and logs in again by its device password.
        MTAccount.logout()
        // After the logout the list has two rows, and tapping row 1 must still log in the same
        // user.
        tapOnRecentPage(1, 2)
        MTAccount.logout()
    }

    @Test
    fun devicePasswordLoginOfAHistoryUser() = runBlocking {
        val model = AccountLoginModel(app)
        server.addUser("86", "13300133000", "abc12345")
        val first = model.phoneLogin("86", "13300133000", "abc12345", null, true).getData()!!
        val history = AccountSdkUserHistoryBean().apply {
            uid = first.user.id.toString()
            // A device-password login needs only the uid and the device password.
            devicePassword = first.device_login_pwd
        }
        val again = model.devicePasswordLogin(history, null)
        assertTrue(again.isSuccess())
        assertEquals(first.user.id, again.getData()!!.user.id)
        // A new device password came with the login and replaced the kept one.
        assertEquals(again.getData()!!.device_login_pwd, history.devicePassword)
        // An unknown device password with no uid is refused.
        assertFalse(model.devicePasswordLogin(AccountSdkUserHistoryBean().apply { devicePassword = "nope" }, null).isSuccess())
    }

    @Test
    fun aTokenAboutToExpireIsRefreshedBeforeTheCall() = runBlocking {
        val model = AccountLoginModel(app)
        server.addUser("86", "13200132000", "abc12345")
        val login = model.phoneLogin("86", "13200132000", "abc12345", null, true).getData()!!
        // Kept as if it had one hour left.
        login.expires_at = System.currentTimeMillis() / 1000 + 3600
        // Saving makes this the SDK's current login, so the next call sees the near expiry.
        AccountSdkTokenKeeperUtils.saveToken(login, MTAccount.getClientId())
        val history = AccountSdkUserHistoryBean().apply {
            uid = login.user.id.toString()
            devicePassword = login.device_login_pwd
        }
        // After this call the SDK's kept token differs from the saved one, is valid on the server
        // while the saved one no longer is, and the user stays the same.
        assertTrue(AccountCommonModel(app).checkDevicePassword(history).isSuccess())
        val now = MTAccount.getAccessToken()
        assertNotEquals(login.access_token, now)
        assertTrue(server.isTokenValid(now))
        assertFalse(server.isTokenValid(login.access_token))
        assertEquals(login.user.id, MTAccount.getCurrentUid())
        // The user bean is still kept after the token is swapped.
        assertNotNull(MTAccount.getLoginUserBean())
    }
}
