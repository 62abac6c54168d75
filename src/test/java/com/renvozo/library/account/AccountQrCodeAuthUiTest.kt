/*
 * Logs a user in by password, saves the token so the SDK counts as logged in, agrees to the policy
 * and asks the server for a QR code carrying another device's name. The auth page opens with that
 * code as its "data" extra and fills its title from the code's details. Its confirm button tells
 * the server which user authorised the code. The test checks that the code has no user before the
 * tap and has the logged-in user after it.
 */
package com.renvozo.library.account

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.renvozo.library.account.activity.login.AccountQrCodeAuthLoginActivity
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.db.AccountSdkConfig
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.application.BaseApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A logged-in user opens another device's login QR code and lets it log in. */
@RunWith(RobolectricTestRunner::class)
class AccountQrCodeAuthUiTest : AccountServerTestBase() {
    @After
    fun tearDown() {
        // JUnit runs a subclass's @After before the base class's, so this logout and idle happen
        // while the server is still running.
        MTAccount.logout()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theUserConfirmsTheOtherDevicesLogin() {
        server.addUser("86", "12700127000", "abc12345")
        val login = runBlocking {
            AccountLoginModel(BaseApplication.getApplication()).phoneLogin("86", "12700127000", "abc12345", null, true).getData()!!
        }
        AccountSdkTokenKeeperUtils.saveToken(login, MTAccount.getClientId())
        AccountSdkConfig.setPolicyAgreed(true)
        val code = server.issueQrCode("VChat TV")

        val intent = Intent(BaseApplication.getApplication(), AccountQrCodeAuthLoginActivity::class.java).putExtra("data", code)
        val page = Robolectric.buildActivity(AccountQrCodeAuthLoginActivity::class.java, intent).setup().get()
        // The title is filled only after the page's request for the code returns.
        idleUntil { page.findViewById<TextView>(R.id.accountsdk_login_top_title).text.isNotEmpty() }
        // The title reads "Log in" followed by the device name the code was issued with.
        assertEquals("登录 VChat TV", page.findViewById<TextView>(R.id.accountsdk_login_top_title).text.toString())
        // An empty user means nobody has confirmed the code yet.
        assertEquals("", server.qrCodeUser(code))

        page.findViewById<TextView>(R.id.btn_auth_login).performClick()
        // The page closes itself once the server has taken the confirmation.
        idleUntil { page.isFinishing }
        assertTrue(page.isFinishing)
        assertEquals(login.user.id.toString(), server.qrCodeUser(code))
    }
}
