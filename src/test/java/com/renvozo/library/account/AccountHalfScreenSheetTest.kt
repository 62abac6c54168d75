/*
 * Opens the login screen activity in half-screen mode, with a login_type extra that picks its
 * first page, and drives each page under Robolectric. openSheet builds the activity, idles the
 * main looper and returns it along with the SMS page found in its fragment_content container, or
 * null when another page is shown. step() reads the SMS page's inner phone or code step from its
 * own child container. The SIM operator set on the shadow telephony manager decides whether the
 * one-tap page can stay, and the tests cover back navigation, code login and recreation.
 */
package com.renvozo.library.account

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.os.Looper
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsVerifyFragment
import com.renvozo.library.account.activity.screen.AccountSdkLoginScreenActivity
import com.renvozo.library.account.activity.screen.fragment.PlatformLoginDialogFragment
import com.renvozo.library.account.activity.screen.fragment.QuickLoginFragment
import com.renvozo.library.account.activity.screen.fragment.SmsLoginFragment
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.vchatbeauty.utils.account.AccountsBaseUtil
import com.renvozo.library.application.BaseApplication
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
class AccountHalfScreenSheetTest : AccountServerTestBase() {
    @Before
    fun setUp() {
        // The selected area code is held in a static field, so it is cleared before each test;
        // otherwise a code picked in one test would carry into the next.
        com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity.selectedMobileCode = null
    }

    /**
     * Type 4, the default, opens the SMS page, while 2 opens the platform page and 3 the one-tap
     * page, as the tests below check.
     */
    private fun openSheet(type: Int = 4): Pair<AccountSdkLoginScreenActivity, SmsLoginFragment?> {
        val intent = Intent(BaseApplication.getApplication(), AccountSdkLoginScreenActivity::class.java)
            .putExtra("login_session", LoginSession(LoginBuilder(UI.HALF_SCREEN)))
            .putExtra("login_type", type)
        val sheet = Robolectric.buildActivity(AccountSdkLoginScreenActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // as? yields null when the container holds another page, so callers that expect the SMS
        // page add !!.
        return sheet to sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) as? SmsLoginFragment
    }

    private fun simOperator(code: String) {
        val app = BaseApplication.getApplication()
        // An empty operator code makes a type-3 sheet finish at once, as the end of the one-tap
        // test shows.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimOperator(code)
    }

    @Test
    fun platformPageShowsTheOtherWaysOnMoreAndItsCloseEndsTheSheet() {
        val (sheet, _) = openSheet(2)
        assertTrue(sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) is PlatformLoginDialogFragment)
        sheet.findViewById<TextView>(R.id.more_button).performClick()
        assertEquals(android.view.View.VISIBLE, sheet.findViewById<android.view.View>(R.id.platform_container).visibility)
        // The top bar's left button closes the whole sheet, not only the platform page.
        sheet.findViewById<android.view.View>(R.id.accountsdk_topbar_left).performClick()
        assertTrue(sheet.isFinishing)
    }

    @Test
    fun oneTapPageGoesToTheSmsPageAndBackWithoutASimItCloses() {
        // A non-empty operator code keeps the one-tap page open.
        simOperator("46000")
        val (sheet, _) = openSheet(3)
        assertTrue(sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) is QuickLoginFragment)
        sheet.findViewById<TextView>(R.id.btn_login_with_phone).performClick()
        idleUntil { sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) is SmsLoginFragment }
        assertTrue(sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) is SmsLoginFragment)
        // Back on the SMS page's phone step returns to the one-tap page under it.
        assertTrue(sheet.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        idleUntil { sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) is QuickLoginFragment }
        assertTrue(sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) is QuickLoginFragment)
        assertFalse(sheet.isFinishing)

        simOperator("")
        // With the operator cleared, a fresh type-3 sheet is already finishing when setup returns.
        assertTrue(openSheet(3).first.isFinishing)
    }

    /**
     * The SMS page hosts its phone and code steps in its own fragment_content container, so the
     * step is read from the child manager rather than the activity's.
     */
    private fun SmsLoginFragment.step() = childFragmentManager.findFragmentById(R.id.fragment_content)

    @Test
    fun sheetLogsInWithTheServersCode() {
        val (_, page) = openSheet()
        // Fails the test here if the sheet opened on another page.
        page!!
        assertTrue(page.step() is NewAccountSdkSmsInputFragment)

        page.requireView().findViewById<EditText>(R.id.et_login_phone).setText("13900000071")
        page.requireView().findViewById<TextView>(R.id.btn_login_get_sms).performClick()
        // The code step and its input appear only after the code request returns, so both are
        // waited for.
        idleUntil { page.step() is NewAccountSdkSmsVerifyFragment && page.requireView().findViewById<EditText>(R.id.et_input_code) != null }
        val code = server.lastCode("86", "13900000071")!!
        Thread.sleep(600)
        // Filling the code field submits it, and the login completes later, so the test waits for
        // isLogin.
        page.requireView().findViewById<EditText>(R.id.et_input_code).setText(code)
        idleUntil { AccountsBaseUtil.isLogin() }
        assertTrue(AccountsBaseUtil.isLogin())
        // The session's user id is the server's user for this number.
        assertEquals(server.userByPhone("86", "13900000071").id, AccountsBaseUtil.getUserId())
    }

    @Test
    fun backFromTheCodeStepReturnsToThePhoneStepThenClosesTheSheet() {
        val (sheet, page0) = openSheet()
        val page = page0!!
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

        // On the phone step with nothing under it, back finishes the sheet, and onKeyDown still
        // reports the key as handled.
        assertTrue(sheet.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.isFinishing)
    }

    @Test
    fun aRecreatedSheetKeepsThePageTheUserWasOn() {
        simOperator("46000")
        val intent = Intent(BaseApplication.getApplication(), AccountSdkLoginScreenActivity::class.java)
            .putExtra("login_session", LoginSession(LoginBuilder(UI.HALF_SCREEN)))
            .putExtra("login_type", 3)
        // The controller is kept so recreate() can rebuild this same activity from its saved
        // state.
        val controller = Robolectric.buildActivity(AccountSdkLoginScreenActivity::class.java, intent).setup()
        controller.get().findViewById<TextView>(R.id.btn_login_with_phone).performClick()
        idleUntil { controller.get().supportFragmentManager.findFragmentById(R.id.fragment_content) is SmsLoginFragment }
        // A rotation: the sheet comes back on the SMS page, with the one-tap page still under it.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = controller.get()
        assertTrue(sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) is SmsLoginFragment)
        // A single back stack entry shows the SMS page still stacked over the one-tap page after
        // recreation.
        assertEquals(1, sheet.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun aRecreatedOneTapPageShowsItsAgreementOnce() {
        simOperator("46000")
        val intent = Intent(BaseApplication.getApplication(), AccountSdkLoginScreenActivity::class.java)
            .putExtra("login_session", LoginSession(LoginBuilder(UI.HALF_SCREEN)))
            .putExtra("login_type", 3)
        val controller = Robolectric.buildActivity(AccountSdkLoginScreenActivity::class.java, intent).setup()
        // Recreating right after setup restores the one-tap page from its saved state.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val page = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_content) as QuickLoginFragment
        // Exactly one agreement fragment must be among the one-tap page's children, not the
        // restored one plus a second added again.
        assertEquals(1, page.childFragmentManager.fragments.count { it is com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment })
    }
}
