package com.renvozo.library.account

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.renvozo.library.account.activity.login.fragment.LoginAuthenticatorDialogFragment
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The authorise-login dialog a page shows before logging in with another app's account. */
@RunWith(RobolectricTestRunner::class)
class AccountLoginAuthenticatorDialogTest {
    @Test
    fun aRotatedPageComesBackWithoutTheDialog() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        LoginAuthenticatorDialogFragment(SceneType.FULL_SCREEN, ScreenName.QUICK, "quick", "", null, null) {}
            .show(controller.get().supportFragmentManager, "authenticator")
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("authenticator"))
        // Recreated, the dialog has lost its callbacks with the old page, so it closes itself.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("authenticator"))
    }
}
