package com.renvozo.library.account

import android.graphics.Bitmap
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renvozo.library.account.activity.login.fragment.AccountSdkSmsInputFragment
import com.renvozo.library.account.activity.screen.AccountSdkAdLoginScreenActivity
import com.renvozo.library.account.activity.screen.fragment.AdSmsLoginFragment
import com.renvozo.library.account.open.AdLoginSession
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.activity.screen.fragment.AdQuickLoginFragment
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.login.AccountSdkLoginQuickUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A campaign's half-screen login pages (SMS and carrier one-tap): ad picture, the login, the campaign's agreement. */
@RunWith(RobolectricTestRunner::class)
class AccountAdSmsLoginTest : AccountServerTestBase() {
    /**
     * Twenty rounds of idling the main looper, with 10 ms sleeps between them, give background
     * work time to post its results back to the main thread, which a single idle would miss.
     */
    private fun idle() {
        for (i in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun openAdSheet(type: Int = 4): AccountSdkAdLoginScreenActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val picture = File(host.cacheDir, "ad.png")
        picture.outputStream().use { Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val session = AdLoginSession().apply {
            btnTitle = "Join the campaign"
            adUrl = picture.absolutePath
            agreementName = "Campaign rules"
            agreementUrl = "https://rules.example/campaign"
        }
        AccountSdkAdLoginScreenActivity.start(host, session, type)
        // Robolectric does not launch the activity, so the intent recorded by the host's shadow is
        // used to build the sheet by hand, carrying the extras that start() set.
        val intent = shadowOf(host).nextStartedActivity
        val sheet = Robolectric.buildActivity(AccountSdkAdLoginScreenActivity::class.java, intent).setup().get()
        idle()
        return sheet
    }

    @Test
    fun theAdSheetAsksForThePhoneAndWaitsForTheCampaignRules() {
        val sheet = openAdSheet()
        // The sheet holds the login page in fragment_content, and the page nests the SMS input
        // fragment in its own child manager under the same id.
        val page = sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) as AdSmsLoginFragment
        val input = page.childFragmentManager.findFragmentById(R.id.fragment_content)
        assertTrue(input is AccountSdkSmsInputFragment)
        val view = input!!.requireView()
        val button = view.findViewById<TextView>(R.id.btn_login_get_sms)
        assertEquals("Join the campaign", button.text.toString())

        view.findViewById<EditText>(R.id.et_login_phone).setText("13800138000")
        // With a phone typed but no agreement given, the click shows the policy dialog instead of
        // sending a code.
        button.performClick()
        idle()
        // The code is not asked for before the campaign's rules are agreed to.
        assertNotNull(sheet.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment"))
    }

    @Test
    fun theCloseButtonEndsTheSheet() {
        val sheet = openAdSheet()
        val page = sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) as AdSmsLoginFragment
        page.requireView().findViewById<android.view.View>(R.id.btn_close).performClick()
        assertTrue(sheet.isFinishing)
    }

    @Test
    fun theSimsNumberLogsInByOneTapOnceTheRulesAreAgreed() {
        insertSim()
        // The SIM's number is fetched in the background; the loop idles up to 100 times until it
        // is available, because the one-tap page shows it when it opens.
        AccountSdkLoginQuickUtil.preGetPhone(app, 1)
        for (i in 0 until 100) {
            if (AccountSdkLoginQuickUtil.getQuickLoginPhone(app).isNotEmpty()) break
            idle()
        }
        val sheet = openAdSheet(3)
        val page = sheet.supportFragmentManager.findFragmentById(R.id.fragment_content) as AdQuickLoginFragment
        val view = page.requireView()
        // The server's number 13812345678 is shown with its middle four digits masked.
        assertEquals("138****5678", view.findViewById<TextView>(R.id.tv_login_quick_number).text.toString())

        view.findViewById<View>(R.id.btn_login).performClick()
        idle()
        // The tap alone must not log in while the agreement is outstanding.
        assertFalse(MTAccount.isLogin())
        // The agreement's "agree" runs the login it held back.
        ViewModelProvider(page)[AccountSdkRuleViewModel::class.java].onPolicyAgreed()
        // Agreeing through the page's AccountSdkRuleViewModel runs the held-back login, and the
        // loop idles up to 100 times until it completes.
        for (i in 0 until 100) {
            if (MTAccount.isLogin()) break
            idle()
        }
        assertTrue(MTAccount.isLogin())
        // The logged-in uid must be the server's user for area code 86 and that number.
        assertEquals(server.userByPhone("86", "13812345678").id, MTAccount.getCurrentUid())
    }
}
