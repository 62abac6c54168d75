/*
 * Drives the login UI under Robolectric from the test host's login button to the SMS login page,
 * then through its more button to the email page. It then checks that the password field's
 * transformation follows the visibility check box. Each page is built from the intent the previous
 * page started, so the steps must run in this order.
 */
package com.renvozo.library.account

import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.renvozo.library.account.activity.login.AccountSdkLoginEmailActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginSmsActivity
import com.renvozo.vchatbeauty.startup.TestActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The email page, opened from the login page's platform row: its Show/Hide box shows and hides the password. */
@RunWith(RobolectricTestRunner::class)
class AccountEmailLoginUiTest : AccountServerTestBase() {
    @Test
    fun theShowBoxShowsThePassword() {
        val host = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        host.findViewById<View>(com.renvozo.vchatbeauty.R.id.bt_login_test).performClick()
        // nextStartedActivity consumes the intent the host's click started, so it is read once and
        // used at once to build the SMS page.
        val sms = Robolectric.buildActivity(AccountSdkLoginSmsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        sms.findViewById<View>(R.id.btn_more).performClick()
        // The more click posts its work to the main looper, and idling runs that work so the
        // platform icons exist before they are searched.
        shadowOf(Looper.getMainLooper()).idle()
        val icons = ArrayList<View>()
        // The email icon is found by its content description, and single() fails the test if no
        // view or more than one view matches.
        sms.window.decorView.findViewsWithText(icons, "email", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        icons.single().performClick()
        val page = Robolectric.buildActivity(AccountSdkLoginEmailActivity::class.java, shadowOf(sms).nextStartedActivity).setup().get()

        val password = page.findViewById<EditText>(R.id.et_login_password)
        password.setText("abc12345")
        val box = page.findViewById<CheckBox>(R.id.cb_password_visible)
        box.performClick()
        // Checked, the box removes the transformation so the text shows as typed, and a second
        // click puts the password mask back.
        assertNull(password.transformationMethod)
        box.performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
    }
}
