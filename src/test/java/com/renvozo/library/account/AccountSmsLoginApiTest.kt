/*
 * Runs SMS-code login through AccountLoginModel: the model asks the server to send a code, the
 * test reads that code back with lastCode and logs in with it. One test then saves the token and
 * checks AccountsBaseUtil and the logout event. Another calls the login-success helper twice to
 * see which events the listeners get. Another checks a wrong code and the one-use rule, and the
 * last stops the server to get the network-error result. The base class starts a new server before
 * each test and sets it as the API host.
 */
package com.renvozo.library.account

import android.os.Looper
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.event.AccountSdkLoginSuccessEvent
import com.renvozo.library.account.event.AccountSdkLogoutEvent
import com.renvozo.library.account.event.AccountSdkRegisterEvent
import com.renvozo.library.account.util.AccountSdkPersistentHistoryUserUtil
import com.renvozo.library.account.util.login.AccountSdkLoginSuccessUtil
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.livedata.AccountEventListener
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.application.BaseApplication
import com.renvozo.standin.AccountStandInServer
import com.renvozo.vchatbeauty.utils.account.AccountsBaseUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** SMS-code login through the SDK's login model against the account stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountSmsLoginApiTest : AccountServerTestBase() {
    @Test
    fun smsCodeLogsInAndLogoutClearsIt() = runBlocking {
        val model = AccountLoginModel(BaseApplication.getApplication())
        // phone builds a request bean with area code 86.
        val bean = phone("13800138000")
        assertTrue(model.requestLoginSmsVerify(SceneType.FULL_SCREEN, bean, null).isSuccess())
        // The server keeps the last code it sent for each area code and number; null would mean no
        // code went out.
        val code = server.lastCode("86", "13800138000")
        assertNotNull(code)

        val result = model.smsLogin(bean, code!!, null, SceneType.FULL_SCREEN, true)
        assertTrue(result.isSuccess())
        val login = result.getData()!!
        // smsLogin only returns the login data; saving its token is what makes the SDK logged in
        // for the checks below.
        AccountSdkTokenKeeperUtils.saveToken(login, MTAccount.getClientId())
        assertTrue(AccountsBaseUtil.isLogin())
        // AccountsBaseUtil must report the same id the server stores for this phone.
        assertEquals(server.userByPhone("86", "13800138000").id, AccountsBaseUtil.getUserId())
        assertEquals("13800138000", AccountsBaseUtil.currentUser()!!.phone)

        var loggedOut: AccountSdkLogoutEvent? = null
        // The observer is registered before logout so onLogout is seen; observeForever needs no
        // lifecycle owner.
        MTAccount.getAccountEventLiveData().observeForever(object : AccountEventListener() {
            override fun onLogout(event: AccountSdkLogoutEvent) {
                loggedOut = event
            }
        })
        AccountsBaseUtil.logout()
        // Events are delivered through the main looper, so it runs before loggedOut is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AccountsBaseUtil.isLogin())
        assertEquals("", MTAccount.getAccessToken())
        assertNotNull(loggedOut)
    }

    @Test
    fun loginSuccessSavesTheUserAndTellsTheListenersOnceAsLoginThenAsRepeat() = runBlocking {
        val model = AccountLoginModel(BaseApplication.getApplication())
        // The user has no password, which does not stop an SMS login.
        server.addUser("86", "13600136000", null)
        val bean = phone("13600136000")
        model.requestLoginSmsVerify(SceneType.FULL_SCREEN, bean, null)
        val login = model.smsLogin(bean, server.lastCode("86", "13600136000")!!, null, SceneType.FULL_SCREEN, true).getData()!!

        val seen = ArrayList<String>()
        // Each callback adds a tag, so the order and count of events can be compared as one list.
        val listener = object : AccountEventListener() {
            override fun onLoginSuccess(event: AccountSdkLoginSuccessEvent) {
                seen.add("login:" + event.platform)
            }

            override fun onRegisterSuccess(event: AccountSdkRegisterEvent) {
                seen.add("register")
            }

            override fun onCloseAccountPage(fromNormal: Boolean) {
                seen.add("repeat")
            }
        }
        MTAccount.getAccountEventLiveData().observeForever(listener)
        // The first call should give exactly one event, the login tagged with the platform "sms".
        assertTrue(AccountSdkLoginSuccessUtil.loginSuccess(null, "sms", login))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("login:sms"), seen)
        assertTrue(MTAccount.isLogin())
        // The success helper also stores this user, with this phone, as the history user.
        assertEquals("13600136000", AccountSdkPersistentHistoryUserUtil.getHistoryUser()!!.phone)

        // The same account again: only the login state goes out.
        assertTrue(AccountSdkLoginSuccessUtil.loginSuccess(null, "sms", login))
        shadowOf(Looper.getMainLooper()).idle()
        // The repeat call adds only onCloseAccountPage, recorded here as "repeat".
        assertEquals(listOf("login:sms", "repeat"), seen)
        // Removed so the listener does not outlive the test.
        MTAccount.getAccountEventLiveData().removeObserver(listener)
    }

    @Test
    fun wrongCodeIsRefusedWithTheServersMessageAndTheCodeIsUsedOnce() = runBlocking {
        val model = AccountLoginModel(BaseApplication.getApplication())
        val bean = phone("13900139000")
        model.requestLoginSmsVerify(SceneType.FULL_SCREEN, bean, null)
        val code = server.lastCode("86", "13900139000")!!
        // Picks a code that differs from the real one: 111111 if the sent code is 000000,
        // otherwise 000000.
        val wrong = if (code == "000000") "111111" else "000000"

        val refused = model.smsLogin(bean, wrong, null, SceneType.FULL_SCREEN, true)
        // The server answers with its wrong-code constant and a message meaning "wrong
        // verification code, please enter it again".
        assertEquals(AccountStandInServer.CODE_WRONG_VERIFY_CODE, refused.meta.code)
        assertEquals("验证码错误，请重新输入", refused.meta.msg)

        // The wrong try does not use up the code, so the right one still logs in.
        assertTrue(model.smsLogin(bean, code, null, SceneType.FULL_SCREEN, true).isSuccess())
        // A code logs in once.
        assertFalse(model.smsLogin(bean, code, null, SceneType.FULL_SCREEN, true).isSuccess())
    }

    @Test
    fun aCallWithNoAnswerGivesTheNetworkErrorResult() = runBlocking {
        val host = server.baseUrl()
        // Stopping the server but keeping its address makes the next call get no answer.
        server.stop()
        MTAccount.setApiHost(host)
        val result = AccountLoginModel(BaseApplication.getApplication())
            .requestLoginSmsVerify(SceneType.FULL_SCREEN, phone("13700137000"), null)
        // A call with no answer gives code -1 and the SDK's network-error string.
        assertEquals(-1, result.meta.code)
        assertEquals(
            BaseApplication.getApplication().getString(R.string.accountsdk_error_network),
            result.meta.msg
        )
        // A new server is started so the base class's stopServer has a running server to stop.
        server = AccountStandInServer.start(0)
    }
}
