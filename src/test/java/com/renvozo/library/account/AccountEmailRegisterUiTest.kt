/*
 * Registers a new email address through the full-screen register page and the verify page it
 * opens. It checks that only the emailed code creates the account. The register page takes the
 * address and password, asks for confirmation in a dialog, then emails a code and starts the
 * verify page. That page's code field submits once it holds a full code: a short code sends
 * nothing, a wrong one shows the server's error, and the right one creates the user with the typed
 * password.
 */
package com.renvozo.library.account

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.renvozo.library.account.activity.login.AccountSdkRegisterEmailActivity
import com.renvozo.library.account.activity.verify.AccountSdkVerifyEmailActivity
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.AccountVerifyCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A new address registers by the emailed code on the verify page; a wrong or short code creates nothing. */
@RunWith(RobolectricTestRunner::class)
class AccountEmailRegisterUiTest : AccountServerTestBase() {
    @Test
    fun aNewAddressRegistersWithTheEmailedCode() {
        val intent = Intent(app, AccountSdkRegisterEmailActivity::class.java)
            .putExtra("login_session", LoginSession(LoginBuilder(UI.FULL_SCREEN)))
        val page = Robolectric.buildActivity(AccountSdkRegisterEmailActivity::class.java, intent).setup().get()
        page.findViewById<EditText>(R.id.et_login_email).setText("reg@mail.example")
        page.findViewById<EditText>(R.id.et_login_password).setText("abc12345")
        page.findViewById<Button>(R.id.btn_login_get_sms).performClick()

        // The new address is confirmed first; then the code is emailed and the verify page opens.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.accountsdk_dialog_sure) != null }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.accountsdk_dialog_sure).performClick()
        var started: Intent? = null
        // nextStartedActivity consumes the intent it returns, so the intent is kept in started and
        // later used to build the verify page.
        idleUntil { started = shadowOf(page).nextStartedActivity; started != null }
        assertEquals(AccountSdkVerifyEmailActivity::class.java.name, started!!.component!!.className)
        val code = server.lastCode("reg@mail.example", null)!!
        // Codes here are four digits long, so three digits make a short code.
        assertEquals(4, code.length)

        val verify = Robolectric.buildActivity(AccountSdkVerifyEmailActivity::class.java, started).setup().get()
        val input = verify.findViewById<AccountVerifyCodeView>(R.id.account_verify_code_view).editText
        // A short code sends nothing; a wrong one shows the server's word.
        input.setText(code.substring(0, 3))
        shadowOf(Looper.getMainLooper()).idle()
        // After three digits no user exists yet for the address, so nothing was submitted.
        assertNull(server.userByEmail("reg@mail.example"))
        // The wrong code is chosen to differ from the real one: when the code is 0000 the test
        // sends 1111, otherwise it sends 0000.
        input.setText(if (code == "0000") "1111" else "0000")
        val hint = verify.findViewById<TextView>(R.id.tv_error_hint)
        idleUntil { hint.text.isNotEmpty() }
        assertTrue(hint.text.isNotEmpty())
        assertNull(server.userByEmail("reg@mail.example"))
        assertFalse(MTAccount.isLogin())

        input.setText(code)
        idleUntil { server.userByEmail("reg@mail.example") != null }
        // The created user keeps the password typed on the register page, so the register step's
        // password reached account creation.
        assertEquals("abc12345", server.userByEmail("reg@mail.example").password)
    }
}
