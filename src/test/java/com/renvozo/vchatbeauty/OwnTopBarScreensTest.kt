/*
 * Robolectric check that the listed screens have no action bar. One screen is launched and its
 * supportActionBar is checked. Every other screen is only looked up: its theme resource comes from
 * its manifest entry through the package manager, and the windowActionBar attribute is resolved
 * from that theme.
 */
package com.renvozo.vchatbeauty

import android.content.ComponentName
import android.view.ContextThemeWrapper
import com.renvozo.library.account.activity.AccountSdkInputPhoneActivity
import com.renvozo.library.account.activity.AccountSdkLoginMethodActivity
import com.renvozo.library.account.activity.AccountSdkQueryResultActivity
import com.renvozo.library.account.activity.AccountSdkWebViewActivity
import com.renvozo.library.account.activity.bind.AccountQuickBindActivity
import com.renvozo.library.account.activity.bind.AccountSdkBindActivity
import com.renvozo.library.account.activity.help.AccountSdkFAQActivity
import com.renvozo.library.account.activity.help.AccountSdkHelpCenterActivity
import com.renvozo.library.account.activity.help.AccountSdkLogoffResultActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginEmailActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginPhoneActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginSmsActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginSsoActivity
import com.renvozo.library.account.activity.verify.AccountSdkVerifyEmailActivity
import com.renvozo.library.account.activity.verify.AccountSdkVerifyPhoneActivity
import com.renvozo.library.account.camera.activity.AccountSdkCameraActivity
import com.renvozo.library.account.city.activity.AccountSdkChooseCityActivity
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity
import com.renvozo.vchatbeauty.album.AlbumMainActivity
import com.renvozo.vchatbeauty.appconfig.AppConfigActivity
import com.renvozo.vchatbeauty.appconfig.CameraOriBitmapProcessActivity
import com.renvozo.vchatbeauty.my.AboutActivity
import com.renvozo.vchatbeauty.my.MyCenterActivity
import com.renvozo.vchatbeauty.my.OpenSettingActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A screen that draws its own top bar (back button, title) gets no action bar over or above it. */
@RunWith(RobolectricTestRunner::class)
class OwnTopBarScreensTest {

    @Test
    fun screensWithTheirOwnTopBarHaveNoActionBar() {
        // setup() takes the activity through create, start and resume, so an action bar installed
        // by then would show here.
        assertNull(Robolectric.buildActivity(MyCenterActivity::class.java).setup().get().supportActionBar)

        val app = RuntimeEnvironment.getApplication()
        // Both app screens and account screens are covered, and reading the theme is enough for
        // them, so none of them is created.
        listOf(
            OpenSettingActivity::class.java, AppConfigActivity::class.java, AboutActivity::class.java,
            CameraOriBitmapProcessActivity::class.java, AlbumMainActivity::class.java,
            AccountSdkLoginSmsActivity::class.java, AccountSdkLoginPhoneActivity::class.java,
            AccountSdkLoginActivity::class.java, AccountSdkLoginEmailActivity::class.java,
            AccountSdkLoginSsoActivity::class.java, AccountSdkInputPhoneActivity::class.java,
            AccountSdkLoginMethodActivity::class.java, AccountSdkQueryResultActivity::class.java,
            AccountSdkBindActivity::class.java, AccountQuickBindActivity::class.java,
            AccountSdkHelpCenterActivity::class.java, AccountSdkFAQActivity::class.java,
            AccountSdkLogoffResultActivity::class.java, AccountSdkVerifyPhoneActivity::class.java,
            AccountSdkVerifyEmailActivity::class.java, AccountSdkChooseCityActivity::class.java,
            AccountSdkMobilePhoneCodeActivity::class.java, AccountSdkWebViewActivity::class.java,
            AccountSdkCameraActivity::class.java
        ).forEach { screen ->
            val theme = app.packageManager.getActivityInfo(ComponentName(app, screen), 0).themeResource
            // The theme is applied to a wrapper around the application context, so the attribute
            // resolves without creating the activity.
            val attrs = ContextThemeWrapper(app, theme)
                .obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.windowActionBar))
            // The default is true, so a theme that never sets windowActionBar fails too; the
            // simple class name in the message names the screen.
            assertFalse(screen.simpleName, attrs.getBoolean(0, true))
            // Each loop turn obtains a new TypedArray, which must be recycled after use.
            attrs.recycle()
        }
    }
}
