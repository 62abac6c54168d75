/*
 * Logs in with a platform token, saves that login as the current one, and opens the quick-bind
 * page for it with the SIM's number already fetched. setUp runs insertSim, so every test has a SIM
 * whose number is 13812345678, and the page shows it masked. One test binds that number to the new
 * account. The other first gives the number to another user, so the bind is refused with a dialog
 * and the page stays open.
 */
package com.renvozo.library.account

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.renvozo.library.account.activity.bind.AccountQuickBindActivity
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.bean.AccountSdkBindDataBean
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.PlatformToken
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.account.util.login.AccountSdkLoginQuickUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A platform login that needs a phone binds the SIM's own number with one tap; a number of another account is refused. */
@RunWith(RobolectricTestRunner::class)
class AccountQuickBindTest : AccountServerTestBase() {
    @Before
    fun setUp() = insertSim()

    /**
     * Returns the page and the id of the user from the platform login; each test passes its own
     * platform token.
     */
    private fun openBindPage(token: String): Pair<Activity, Long> {
        val data = runBlocking {
            AccountLoginModel(app).thirdPartyLogin(PlatformToken(token), AccountSdkPlatform.WECHAT, null, true)
        }.getData()!!
        AccountSdkTokenKeeperUtils.saveToken(data, MTAccount.getClientId())
        // The SIM's masked number is fetched ahead, as the login routing does.
        AccountSdkLoginQuickUtil.preGetPhone(app, 1)
        // preGetPhone works asynchronously; waiting for a non-empty number makes sure the page has
        // it when it is created.
        idleUntil { AccountSdkLoginQuickUtil.getQuickLoginPhone(app).isNotEmpty() }
        val intent = AccountQuickBindActivity.createIntent(app, BindUIMode.CANCEL_AND_BIND, AccountSdkBindDataBean().apply { loginData = data })
        val page = Robolectric.buildActivity(AccountQuickBindActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return page to data.user.id
    }

    @Test
    fun theSimsNumberIsBoundWithOneTap() {
        val (page, uid) = openBindPage("wx-quick-1")
        // The masking keeps the first three and last four digits: 13812345678 becomes 138****5678.
        assertEquals("138****5678", page.findViewById<TextView>(R.id.tv_login_quick_number).text.toString())
        page.findViewById<TextView>(R.id.btn_bind).performClick()
        idleUntil { page.isFinishing }
        // The bind worked if the server now maps that phone to the platform login's user.
        assertEquals(uid, server.userByPhone("86", "13812345678").id)
    }

    @Test
    fun aNumberOfAnotherAccountIsRefused() {
        val other = server.addUser("86", "13812345678", null)
        val (page, uid) = openBindPage("wx-quick-2")
        page.findViewById<TextView>(R.id.btn_bind).performClick()
        // Waits until the latest dialog is showing and has its content view, so that the read
        // below finds the text.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.accountsdk_dialog_content) != null }
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.accountsdk_dialog_content).text.toString()
        // The message means the number is already bound to another account; passing content as the
        // assertion message shows the real text if it differs.
        assertTrue(content, content.contains("已绑定其他账号"))
        assertFalse(page.isFinishing)
        // The phone still belongs to the user who had it first.
        assertEquals(other.id, server.userByPhone("86", "13812345678").id)
        assertTrue(uid != other.id)
    }
}
