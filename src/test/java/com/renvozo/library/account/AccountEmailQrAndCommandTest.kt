/*
 * Calls the account models directly against the test server for email registration, email login
 * and QR-code authorisation, each run inside runBlocking. It also sends logout and open-login
 * commands as broadcasts on the shared account action to the receiver the app registered. Logins
 * persist through AccountSdkTokenKeeperUtils.saveToken under the client id, so MTAccount.isLogin()
 * reflects each step. The tests logout or clear the listener afterwards so the state does not
 * reach the next test.
 */
package com.renvozo.library.account

import android.content.Intent
import android.os.Looper
import com.renvozo.library.account.activity.login.AccountSdkLoginRecentActivity
import com.renvozo.library.account.activity.model.AccountAuthModel
import com.renvozo.library.account.activity.model.AccountEmailRegisterModel
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.webauth.AccountSdkTokenBroadcastReceiver
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Email registration and login, QR-code authorisation and the cross-app logout command. */
@RunWith(RobolectricTestRunner::class)
class AccountEmailQrAndCommandTest : AccountServerTestBase() {
    /**
     * Clears the web login listener that the open-login test installs, so it is not called in
     * later tests.
     */
    @After
    fun tearDown() {
        MTAccount.setWebLoginListener(null)
    }

    @Test
    fun emailRegistrationNeedsAStrongPasswordAndTheEmailedCode() = runBlocking {
        val register = AccountEmailRegisterModel(app)
        // Strength is judged per password: "abc" is refused and "abc12345" accepted, and the !!
        // turns a null response into a failure.
        assertFalse(register.requestIsPasswordStrong("abc")!!.isSuccess())
        assertTrue(register.requestIsPasswordStrong("abc12345")!!.isSuccess())

        assertTrue(register.requestEmailVerifyCode("new@mail.example", null)!!.isSuccess())
        // For an address with no account, the token request starts registration: the response
        // carries a register token and sets isRegister_process rather than logging in.
        val start = register.requestAccessToken("new@mail.example", "abc12345", null, null)!!
        assertTrue(start.isSuccess())
        val token = start.getData()!!.register_token
        assertTrue(start.getData()!!.isRegister_process)

        // A made-up code is refused, while the right one is the code the server recorded for this
        // address when the verify code was requested.
        assertFalse(register.createAccount(token, "000000x")!!.isSuccess())
        val created = register.createAccount(token, server.lastCode("new@mail.example", null)!!)!!
        assertTrue(created.isSuccess())
        // The created response reports typeEvent 2 and a user holding the registered address.
        assertEquals(2, created.getData()!!.typeEvent)
        assertEquals("new@mail.example", created.getData()!!.user.email)

        // The new account logs in by email and password; a wrong password is refused.
        val login = AccountLoginModel(app)
        assertTrue(login.emailLogin("new@mail.example", "abc12345", null, true).isSuccess())
        // A wrong password comes back as a response with meta code 21407 rather than a thrown
        // error.
        assertEquals(21407, login.emailLogin("new@mail.example", "abc99999", null, true).meta.code)
    }

    @Test
    fun aLoggedInUserConfirmsAnotherDevicesQrCode() = runBlocking {
        server.addUser("86", "13100131000", "abc12345")
        val login = AccountLoginModel(app).phoneLogin("86", "13100131000", "abc12345", null, true).getData()!!
        // The QR calls below run as this saved user, which is why the confirmed code later holds
        // this user's id.
        AccountSdkTokenKeeperUtils.saveToken(login, MTAccount.getClientId())
        val code = server.issueQrCode("Other App")

        val auth = AccountAuthModel(app)
        // Step "1" is the scan: it returns the requesting app's name but leaves the code without a
        // user, shown as an empty string. Step "2" confirms the code and binds it to the logged-in
        // user's id.
        val scanned = auth.scanQrCode(code, "1")!!
        assertTrue(scanned.isSuccess())
        assertEquals("Other App", scanned.getData()!!.appName)
        assertEquals("", server.qrCodeUser(code))
        assertTrue(auth.scanQrCode(code, "2")!!.isSuccess())
        assertEquals(login.user.id.toString(), server.qrCodeUser(code))
        // An unknown code is refused with meta code 90401. The logout afterwards clears the
        // session for the next test.
        assertEquals(90401, auth.scanQrCode("unknown", "1")!!.meta.code)
        MTAccount.logout()
    }

    @Test
    fun theLogoutCommandOfAnotherAppLogsOutTheSameUserOnly() = runBlocking {
        // The app's start registered the command receiver; another app broadcasts.
        server.addUser("86", "13000130000", "abc12345")
        // login() both logs in and saves the token, so each call leaves MTAccount logged in again.
        suspend fun login() = AccountLoginModel(app).phoneLogin("86", "13000130000", "abc12345", null, true).getData()!!
            .also { AccountSdkTokenKeeperUtils.saveToken(it, MTAccount.getClientId()) }
        val uid = login().user.id.toString()
        // send() broadcasts a logout command for the given uid, then idles the main looper up to
        // 50 times, 50 ms apart (about 2.5 s). It stops early once the user is logged out, because
        // the receiver may finish its work off the main thread.
        fun send(uid: String) {
            app.sendBroadcast(Intent("com.renvozo.account").putExtra(
                "data", JSONObject().put("scheme", "mtcommand://logout").put("uid", uid).toString()
            ))
            for (i in 0 until 50) {
                shadowOf(Looper.getMainLooper()).idle()
                if (!MTAccount.isLogin()) break
                Thread.sleep(50)
            }
        }

        // A uid other than the logged-in user's leaves the session alone: send waits all 50 rounds
        // and the user is still logged in.
        send("999")
        assertTrue(MTAccount.isLogin())
        send(uid)
        assertFalse(MTAccount.isLogin())

        // A receiver unregistered meanwhile takes the commands again once an account page opens.
        login()
        AccountSdkTokenBroadcastReceiver.unregister()
        Robolectric.buildActivity(AccountSdkLoginRecentActivity::class.java, Intent(app, AccountSdkLoginRecentActivity::class.java)
            .putExtra("login_session", LoginSession(LoginBuilder()))).setup()
        send(uid)
        assertFalse(MTAccount.isLogin())
        // The logout events were posted from the receiver's thread: let them reach the main thread.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anOpenLoginCommandWithoutThePagesUrlIsIgnored() {
        // A blocking queue lets the test wait for a listener that may run on another thread, and
        // it keeps the ids in arrival order.
        val opened = java.util.concurrent.LinkedBlockingQueue<String>()
        MTAccount.setWebLoginListener { opened.add(it.optString("id")) }
        fun command(id: String) = Intent("com.renvozo.account").putExtra(
            "data", JSONObject().put("scheme", "mtcommand://openlogin").put("id", id).toString()
        )
        // This command carries no source_url extra, so its id must never reach the listener.
        app.sendBroadcast(command("no url"))
        app.sendBroadcast(command("page").putExtra("source_url", "https://alpha.example/login"))
        shadowOf(Looper.getMainLooper()).idle()
        // The commands run in order on one thread: the page's comes only after the other was handled.
        assertEquals("page", opened.poll(5, java.util.concurrent.TimeUnit.SECONDS))
        assertTrue(opened.isEmpty())
    }
}
