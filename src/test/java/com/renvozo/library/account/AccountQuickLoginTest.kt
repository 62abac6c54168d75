/*
 * Checks carrier one-tap login with the SIM from insertSim: the operator is read from the SIM, the
 * masked number is fetched ahead, and the carrier's quick-login client gives a token that the
 * login model turns into a login. A second test shows MTAccount.init fetching the number by itself
 * and the login page it routes to showing that number. A third shows the server refusing a token
 * the test makes up.
 */
package com.renvozo.library.account

import android.widget.TextView
import com.renvozo.library.account.activity.login.AccountSdkLoginActivity
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.BaseToken
import com.renvozo.library.account.quicklogin.OnTokenCallback
import com.renvozo.library.account.quicklogin.QuickLoginFactory
import com.renvozo.library.account.util.MobileOperatorUtil
import com.renvozo.library.account.util.login.AccountSdkLoginQuickUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Carrier one-tap login: the SIM's number is fetched ahead, then the carrier token logs in. */
@RunWith(RobolectricTestRunner::class)
class AccountQuickLoginTest : AccountServerTestBase() {
    @Before
    fun setUp() = insertSim()

    @Test
    fun theSimsNumberLogsInWithTheCarrierToken() = runBlocking {
        // The SIM that insertSim sets up must read as the CMCC operator before its quick-login
        // client is used.
        assertEquals(MobileOperator.CMCC, MobileOperatorUtil.getCurrentOperator(app))
        AccountSdkLoginQuickUtil.preGetPhone(app, 1)
        idleUntil { AccountSdkLoginQuickUtil.getQuickLoginPhone(app).isNotEmpty() }
        assertEquals("138****5678", AccountSdkLoginQuickUtil.getQuickLoginPhone(app))

        var token: BaseToken? = null
        var failed = false
        // The callback writes the field received, not the local token; copying it right after only
        // gives a value if getToken called back before returning.
        QuickLoginFactory.getQuickLogin(MobileOperator.CMCC).getToken(app, object : OnTokenCallback<BaseToken> {
            override fun onTokenFailed(operator: MobileOperator) {
                failed = true
            }

            override fun onTokenSuccess(operator: MobileOperator, token: BaseToken) {
                received = token
            }
        }, "full", ScreenName.QUICK)
        token = received
        assertFalse(failed)
        assertNotNull(token)
        // The token's params name the platform as "cmcc" for the server.
        assertEquals("cmcc", token!!.getParams()["platform"])

        val login = AccountLoginModel(app).quickLogin(token, null, true)
        // The meta goes in as the assertion message so a failure shows the server's answer.
        assertTrue(login.meta.toString(), login.isSuccess())
        // The logged-in user has the SIM's full number, 13812345678, not the masked one shown
        // before.
        assertEquals("13812345678", login.getData()!!.user.phone)
        assertEquals(server.userByPhone("86", "13812345678").id, login.getData()!!.user.id)
    }

    @Test
    fun theOneTapPageTheLoginOpensShowsTheNumberTheSdkSetUpFetched() {
        MTAccount.init(app)
        // init starts the number fetch; waiting for it makes sure the page below can show the
        // number.
        idleUntil { AccountSdkLoginQuickUtil.getQuickLoginPhone(app).isNotEmpty() }
        MTAccount.startLogin(app, LoginBuilder())
        val intent = shadowOf(app).nextStartedActivity
        // startLogin routes to AccountSdkLoginActivity, checked by the class name of the started
        // intent.
        assertEquals(AccountSdkLoginActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(AccountSdkLoginActivity::class.java, intent).setup().get()
        assertEquals("138****5678", page.findViewById<TextView>(R.id.tv_quick_login_phone).text.toString())
    }

    @Test
    fun aForgedCarrierTokenIsRefused() = runBlocking {
        // getParams sends the test's own access code as external_token with the cmcc platform, and
        // the login must fail.
        val forged = object : BaseToken("gy.ODY6MTM4MDAwMDAwMDA.00") {
            override fun getParams(): Map<String, String> = mapOf("external_token" to accessCode, "platform" to "cmcc")
        }
        assertFalse(AccountLoginModel(app).quickLogin(forged, null, true).isSuccess())
    }

    /**
     * Set by the token callback in the first test.
     */
    private var received: BaseToken? = null
}
