package com.renvozo.library.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginPhoneActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginSmsActivity
import com.renvozo.library.account.bean.AccountSdkClientConfigs
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.inner.LoginActionHandler
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.login.AccountSdkLoginThirdUIUtil
import com.renvozo.vchatbeauty.startup.TestActivity
import com.renvozo.vchatbeauty.utils.account.AccountsBaseUtil
import org.junit.After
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
import org.robolectric.shadows.ShadowToast

/** The app's login button opens the SMS page; a code from the server logs the user in and closes it. */
@RunWith(RobolectricTestRunner::class)
class AccountSmsLoginUiTest : AccountServerTestBase() {
    /**
     * These values are set on the classes themselves, not on an instance, so a value left by an
     * earlier test in the same run would otherwise still be there when the next page is built.
     */
    @Before
    fun setUp() {
        // No other app's SSO account on this device, no area code picked before.
        com.renvozo.library.account.util.login.AccountSdkLoginSsoUtil.setAllBeans(null)
        com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity.selectedMobileCode = null
    }

    /**
     * Clearing the stored client config and icon info means the platform list one test fetched
     * does not shape the next test's row or its handleAction check.
     */
    @After
    fun tearDown() {
        AccountSdkClientConfigs.setInstance(null)
        AccountSdkLoginThirdUIUtil.setIconInfo(null)
    }

    @Test
    fun platformRowIsTheServersClientConfig() {
        // The server offers four platforms (not Weibo), with email first; the SDK's set-up fetches it.
        server.offerPlatforms(listOf("weixin", "qq", "google", "huawei"), "2,4,3,5,7,8")
        MTAccount.init(app)
        // Until the fetched config lands, the SMS page would build its row without it.
        idleUntil { MTAccount.getClientConfigs().isPlatformEnabled("qq") }
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Robolectric does not launch started activities itself, so the intent this login call
        // starts is taken from the host's shadow and used to build the SMS page.
        AccountsBaseUtil.login(host, true, object : AccountsBaseUtil.OnLoginCallback() {})
        val sms: Activity = Robolectric.buildActivity(AccountSdkLoginSmsActivity::class.java,
            shadowOf(host).nextStartedActivity).setup().get()
        // The row is read only after this click and a main-looper idle, which lets the added icons
        // be laid out.
        sms.findViewById<View>(R.id.btn_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val row = mutableListOf<CharSequence>()
        // Walks the tree depth-first in child order and keeps only the leaves' content
        // descriptions, so group descriptions and undescribed leaves add nothing and the list
        // follows the children's order.
        fun collect(v: View) {
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
            else v.contentDescription?.let { row.add(it) }
        }
        collect(sms.findViewById(R.id.platform_layout))
        assertEquals(listOf("email", "qq", "weixin", "google", "huawei"), row.map { it.toString() })
        // All five lie within the row, centred.
        val icons = sms.findViewById<ViewGroup>(R.id.platform_layout).getChildAt(0) as ViewGroup
        // Centring check: the gap before the first icon equals the gap after the fifth one. For
        // example, with a width of 500, a first left of 40 and a fifth right of 460, both gaps are
        // 40.
        assertEquals(icons.getChildAt(0).left, icons.width - icons.getChildAt(4).right)
    }

    @Test
    fun aPlatformTheServersClientConfigLeavesOutIsNotOpened() {
        // The server offers WeChat only; a switch to QQ is not opened.
        server.offerPlatforms(listOf("weixin"), "2,4")
        MTAccount.init(app)
        idleUntil { MTAccount.getClientConfigs().isPlatformEnabled("weixin") }
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val opened = mutableListOf<AccountSdkPlatform>()
        // Each callback only records its platform, so the list shows which of the two calls let
        // its action run.
        LoginActionHandler.handleAction(page, AccountSdkPlatform.WECHAT) { opened.add(AccountSdkPlatform.WECHAT) }
        LoginActionHandler.handleAction(page, AccountSdkPlatform.QQ) { opened.add(AccountSdkPlatform.QQ) }
        // Only WeChat's callback ran; QQ, which the config leaves out, never reached its action.
        assertEquals(listOf(AccountSdkPlatform.WECHAT), opened)
    }

    @Test
    fun smsCodeLoginFromTheAppsLoginButtonClosesThePages() {
        // TestActivity belongs to the app, so this test goes through the app's button rather than
        // calling AccountsBaseUtil.login directly.
        val host = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val loginButton = host.findViewById<TextView>(com.renvozo.vchatbeauty.R.id.bt_login_test)
        loginButton.performClick()
        val started: Intent = shadowOf(host).nextStartedActivity
        assertEquals(AccountSdkLoginSmsActivity::class.java.name, started.component!!.className)
        val sms: Activity = Robolectric.buildActivity(AccountSdkLoginSmsActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        sms.findViewById<EditText>(R.id.et_login_phone).setText("13900000001")
        sms.findViewById<TextView>(R.id.btn_login_get_sms).performClick()
        // Both the server's record of a code sent to area 86 and this number, and the code input
        // field, must exist before a code is typed.
        idleUntil { server.lastCode("86", "13900000001") != null && sms.findViewById<EditText>(R.id.et_input_code) != null }
        val code = server.lastCode("86", "13900000001")
        assertNotNull(code)

        // A wrong code is refused with the server's message.
        Thread.sleep(600)
        // The wrong code is always different from the real one: "111111" when the real code is
        // "000000", and "000000" otherwise.
        sms.findViewById<EditText>(R.id.et_input_code).setText(if (code == "000000") "111111" else "000000")
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误，请重新输入" }
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast())
        assertFalse(AccountsBaseUtil.isLogin())

        Thread.sleep(600)
        // Setting the full code is enough to submit it; no confirm button is clicked.
        sms.findViewById<EditText>(R.id.et_input_code).setText(code)
        idleUntil { sms.isFinishing }
        // The login page closed; the asking screen shows the account.
        assertTrue(sms.isFinishing)
        // The app's button now reads as a log-out action, which shows the host screen saw the
        // login.
        assertEquals("注销登录", loginButton.text.toString())
        assertEquals("13900000001", AccountsBaseUtil.currentUser()!!.phone)
        assertEquals(server.userByPhone("86", "13900000001").id, AccountsBaseUtil.getUserId())

        // Logging out at the end leaves no logged-in user behind for later tests.
        AccountsBaseUtil.logout()
        assertFalse(AccountsBaseUtil.isLogin())
    }

    @Test
    fun passwordPageFromTheSmsPageShowsBackAndItsTitle() {
        val host = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        host.findViewById<View>(com.renvozo.vchatbeauty.R.id.bt_login_test).performClick()
        val sms: Activity = Robolectric.buildActivity(AccountSdkLoginSmsActivity::class.java,
            shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        sms.findViewById<View>(R.id.tv_login_by_password).performClick()
        // The password page is built from the intent the SMS page started, so it opens over a live
        // SMS page.
        val phone: Activity = Robolectric.buildActivity(AccountSdkLoginPhoneActivity::class.java,
            shadowOf(sms).nextStartedActivity).setup().get()

        // Not the login's first page: back, the page's title, no slogan.
        val left = phone.findViewById<ImageView>(R.id.accountsdk_topbar_left)
        // The drawable's resource id tells a back icon from the close icon used on the first page.
        assertEquals(R.drawable.accountsdk_back_icon, shadowOf(left.drawable).createdFromResId)
        assertEquals("密码登录", phone.findViewById<TextView>(R.id.accountsdk_topbar_title).text.toString())
        assertEquals(View.GONE, phone.findViewById<View>(R.id.account_slogan_view).visibility)
        // Back closes only this page: the SMS page, still the first, shows again.
        left.performClick()
        assertTrue(phone.isFinishing)
        assertFalse(sms.isFinishing)
        // The SMS page, still first, keeps its close icon.
        assertEquals(R.drawable.accountsdk_close_icon,
            shadowOf(sms.findViewById<ImageView>(R.id.accountsdk_topbar_left).drawable).createdFromResId)
    }
}
