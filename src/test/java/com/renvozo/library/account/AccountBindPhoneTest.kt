package com.renvozo.library.account

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.renvozo.library.account.activity.bind.AccountSdkBindActivity
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsVerifyFragment
import com.renvozo.library.account.activity.screen.AccountSdkLoginScreenActivity
import com.renvozo.library.account.activity.screen.fragment.NormalBindPhoneDialogFragment
import com.renvozo.library.account.activity.screen.fragment.SmsLoginFragment
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.login.LoginSession
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import com.renvozo.library.account.activity.model.AccountBindModel
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.bean.AccountSdkBindDataBean
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.PlatformToken
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A platform account binds a phone by SMS code (full page and half-screen sheet), a taken phone is refused, and the phone unbinds. */
@RunWith(RobolectricTestRunner::class)
class AccountBindPhoneTest : AccountServerTestBase() {
    /**
     * runBlocking runs the model calls one after another on the test thread.
     */
    @Test
    fun bindThenUnbindAPhone() = runBlocking {
        val login = AccountLoginModel(app).thirdPartyLogin(
            PlatformToken("wx-token-1"), AccountSdkPlatform.WECHAT, null, true
        )
        // The response meta is the assertion message, so a failed login shows why it failed.
        assertTrue(login.meta.toString(), login.isSuccess())
        val data = login.getData()!!
        AccountSdkTokenKeeperUtils.saveToken(data, MTAccount.getClientId())
        val model = AccountBindModel(app, AccountSdkBindDataBean().apply { loginData = data })

        // A phone that belongs to another account is refused.
        server.addUser("86", "12900129000", null)
        // The number was first registered to another user, so the bind below fails even with a
        // valid code.
        model.requestSmsVerifyCode(SceneType.FULL_SCREEN, "bind", phone("12900129000"), null)
        // The !! fails the test if no code was issued for that number.
        assertFalse(model.bindPhone(phone("12900129000"), server.lastCode("86", "12900129000")!!).isSuccess())

        assertTrue(model.requestSmsVerifyCode(SceneType.FULL_SCREEN, "bind", phone("12900129001"), null).isSuccess())
        val bound = model.bindPhone(phone("12900129001"), server.lastCode("86", "12900129001")!!)
        assertTrue(bound.isSuccess())
        assertEquals("12900129001", bound.getData()!!.user.phone)
        // The server now lists the phone under the platform account's own user id.
        assertEquals(data.user.id, server.userByPhone("86", "12900129001").id)

        model.requestSmsVerifyCode(SceneType.FULL_SCREEN, "unbind", phone("12900129001"), null)
        // A wrong code must not unbind; the right code then removes the phone, so the lookup below
        // returns null.
        assertFalse(model.unbindPhone(phone("12900129001"), "wrong0").isSuccess())
        assertTrue(model.unbindPhone(phone("12900129001"), server.lastCode("86", "12900129001")!!).isSuccess())
        assertNull(server.userByPhone("86", "12900129001"))
    }

    /**
     * Logs in with the given platform token, saves the token and returns the login data; the !!
     * fails the test when the login has no data.
     */
    private fun platformLogin(token: String) = runBlocking {
        AccountLoginModel(app).thirdPartyLogin(PlatformToken(token), AccountSdkPlatform.WECHAT, null, true)
    }.getData()!!.also { AccountSdkTokenKeeperUtils.saveToken(it, MTAccount.getClientId()) }

    @Test
    fun bindPageBindsThePhoneWithTheServersCode() {
        val data = platformLogin("wx-token-2")
        // CANCEL_AND_BIND with the login data gives the page the account to bind the phone to.
        val intent = AccountSdkBindActivity.createIntentWithBindData(
            app, BindUIMode.CANCEL_AND_BIND, AccountSdkBindDataBean().apply { loginData = data }, null, false, false
        )
        val page = Robolectric.buildActivity(AccountSdkBindActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        page.findViewById<EditText>(R.id.et_login_phone).setText("12900129002")
        page.findViewById<TextView>(R.id.btn_login_get_sms).performClick()
        // Waits until the server has issued the code and the page shows the code field.
        idleUntil { server.lastCode("86", "12900129002") != null && page.findViewById<EditText>(R.id.et_input_code) != null }
        Thread.sleep(600)
        // Only the code is typed and no button is pressed; the page is expected to submit and
        // finish on its own.
        page.findViewById<EditText>(R.id.et_input_code).setText(server.lastCode("86", "12900129002"))
        idleUntil { page.isFinishing }
        assertEquals(data.user.id, server.userByPhone("86", "12900129002").id)
        // The page hands the bind back to its caller, and the local user has the phone.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).resultCode)
        // The local user bean carries the bound phone without a new login.
        assertEquals("12900129002", MTAccount.getLoginUserBean()!!.phone)
    }

    @Test
    fun halfScreenBindSheetGoesBackFromTheCodeStepThenToThePageUnderIt() {
        val data = platformLogin("wx-token-3")
        // The sheet opens with a half-screen LoginSession, login type 4 and the bind data, and
        // NormalBindPhoneDialogFragment is then added through addFragment.
        val intent = Intent(app, AccountSdkLoginScreenActivity::class.java)
            .putExtra("login_session", LoginSession(LoginBuilder(UI.HALF_SCREEN)))
            .putExtra("login_type", 4)
            .putExtra("UiMode", BindUIMode.CANCEL_AND_BIND)
            .putExtra("bind_data", AccountSdkBindDataBean().apply { loginData = data })
        val sheet = Robolectric.buildActivity(AccountSdkLoginScreenActivity::class.java, intent).setup().get()
        val dialog = NormalBindPhoneDialogFragment()
        sheet.addFragment(dialog)
        shadowOf(Looper.getMainLooper()).idle()
        // The bind dialog's current step, read from the dialog's own child fragment manager.
        fun step() = dialog.childFragmentManager.findFragmentById(R.id.fragment_content)
        assertTrue(step() is NewAccountSdkSmsInputFragment)

        dialog.requireView().findViewById<EditText>(R.id.et_login_phone).setText("12900129003")
        dialog.requireView().findViewById<TextView>(R.id.btn_login_get_sms).performClick()
        idleUntil { step() is NewAccountSdkSmsVerifyFragment }
        assertTrue(server.lastCode("86", "12900129003") != null)
        val subTitle = dialog.requireView().findViewById<TextView>(R.id.accountsdk_topbar_subtitle).text.toString()
        // The code step's subtitle shows the number with its middle four digits masked:
        // 12900129003 becomes 129****9003.
        assertTrue(subTitle, subTitle.endsWith("+86 129****9003"))

        // Back on the code step asks first; leaving returns to the phone step, and back there leaves
        // the sheet to the page under it.
        assertTrue(sheet.onKeyDown(KeyEvent.KEYCODE_BACK, null))
        // The sheet consumed the back press and showed a quit dialog; the button with the cancel
        // id is the one that leaves the code step.
        val quit = ShadowDialog.getLatestDialog()
        quit.findViewById<TextView>(R.id.accountsdk_dialog_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(step().toString(), step() is NewAccountSdkSmsInputFragment)
        assertTrue(sheet.onKeyDown(KeyEvent.KEYCODE_BACK, null))
        shadowOf(Looper.getMainLooper()).idle()
        // After the second back press the sheet's content is SmsLoginFragment, and the sheet
        // itself stays open.
        assertTrue(sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) is SmsLoginFragment)
        assertFalse(sheet.isFinishing)
    }
}
