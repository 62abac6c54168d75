package com.renvozo.library.account

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsVerifyFragment
import com.renvozo.library.account.activity.screen.AccountSdkLoginScreenActivity
import com.renvozo.library.account.activity.screen.fragment.SmsLoginFragment
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.vchatbeauty.utils.account.AccountsBaseUtil
import com.renvozo.library.application.BaseApplication
import com.renvozo.standin.AccountStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The half-screen sheet shows the SMS login page; a code from the server logs the user in, close and back step out. */
@RunWith(RobolectricTestRunner::class)
class AccountHalfScreenSheetTest {
    private lateinit var server: AccountStandInServer

    @Before
    fun setUp() {
        server = AccountStandInServer.start(0)
        MTAccount.setApiHost(server.baseUrl())
        com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity.selectedMobileCode = null
    }

    @After
    fun tearDown() {
        MTAccount.logout()
        MTAccount.setApiHost(null)
        server.stop()
    }

    private fun idleUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun openSheet(): Pair<AccountSdkLoginScreenActivity, SmsLoginFragment> {
        val intent = Intent(BaseApplication.getApplication(), AccountSdkLoginScreenActivity::class.java)
            .putExtra("login_session", LoginSession(LoginBuilder(UI.HALF_SCREEN)))
            .putExtra("login_type", 4)
        val sheet = Robolectric.buildActivity(AccountSdkLoginScreenActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return sheet to sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) as SmsLoginFragment
    }

    private fun SmsLoginFragment.step() = childFragmentManager.findFragmentById(R.id.fragment_content)

    @Test
    fun sheetLogsInWithTheServersCode() {
        val (_, page) = openSheet()
        assertTrue(page.step() is NewAccountSdkSmsInputFragment)

        page.requireView().findViewById<EditText>(R.id.et_login_phone).setText("13900000071")
        page.requireView().findViewById<TextView>(R.id.btn_login_get_sms).performClick()
        idleUntil { page.step() is NewAccountSdkSmsVerifyFragment && page.requireView().findViewById<EditText>(R.id.et_input_code) != null }
        val code = server.lastCode("86", "13900000071")!!
        Thread.sleep(600)
        page.requireView().findViewById<EditText>(R.id.et_input_code).setText(code)
        idleUntil { AccountsBaseUtil.isLogin() }
        assertTrue(AccountsBaseUtil.isLogin())
        assertEquals(server.userByPhone("86", "13900000071").id, AccountsBaseUtil.getUserId())
    }

    @Test
    fun backFromTheCodeStepReturnsToThePhoneStepThenClosesTheSheet() {
        val (sheet, page) = openSheet()
        page.requireView().findViewById<EditText>(R.id.et_login_phone).setText("13900000072")
        page.requireView().findViewById<TextView>(R.id.btn_login_get_sms).performClick()
        idleUntil { page.step() is NewAccountSdkSmsVerifyFragment }

        // The top bar's close on the code step asks first; leaving goes back to the phone step.
        page.requireView().findViewById<android.view.View>(R.id.accountsdk_topbar_left).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.accountsdk_dialog_cancel).performClick()
        idleUntil { page.step() is NewAccountSdkSmsInputFragment }
        assertTrue(page.step() is NewAccountSdkSmsInputFragment)
        assertFalse(sheet.isFinishing)

        assertTrue(sheet.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.isFinishing)
    }
}
