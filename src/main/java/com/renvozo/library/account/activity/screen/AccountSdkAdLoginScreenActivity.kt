package com.renvozo.library.account.activity.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.screen.fragment.AdQuickLoginFragment
import com.renvozo.library.account.activity.screen.fragment.AdSmsLoginFragment
import com.renvozo.library.account.activity.viewmodel.AdLoginSessionViewModel
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.AdLoginSession
import com.renvozo.library.account.open.LoginBuilder
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.login.LoginSession

/**
 * The half-screen login of a campaign (ad): the same sheet, shown as the ad scene.
 */
class AccountSdkAdLoginScreenActivity : AccountSdkLoginScreenActivity() {

    override fun sceneType(): SceneType = SceneType.AD_HALF_SCREEN

    override fun onCreate(savedInstanceState: Bundle?) {
        // The ad pages read the campaign's look from the activity's AdLoginSessionViewModel.
        ViewModelProvider(this)[AdLoginSessionViewModel::class.java].adLoginSession = adLoginSession
        super.onCreate(savedInstanceState)
    }

    /** The one-tap (3) and SMS (4) types show the ad pages (ad picture, login, other ways). */
    override fun showLoginFragment(loginType: Int, fragment: Fragment?, loginSession: LoginSession) {
        if (loginType != 3 && loginType != 4) {
            super.showLoginFragment(loginType, fragment, loginSession)
            return
        }
        this.loginSession = loginSession
        val page = if (loginType == 3) AdQuickLoginFragment.newInstance(true) else AdSmsLoginFragment.newInstance(true, true)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_content, page).commit()
    }

    companion object {
        /** The ad session of the sheet being shown. */
        @JvmStatic
        var adLoginSession: AdLoginSession? = null
            private set

        /** The ad page for a host that shows it in place: one-tap for type 3, else SMS. */
        @JvmStatic
        fun createFragment(loginType: Int): Fragment =
            if (loginType == 3) AdQuickLoginFragment.newInstance(false) else AdSmsLoginFragment.newInstance(true, false)

        @JvmStatic
        fun start(context: Context, adLoginSession: AdLoginSession, loginType: Int) {
            this.adLoginSession = AdLoginSession(adLoginSession)
            val intent = Intent(context, AccountSdkAdLoginScreenActivity::class.java)
                .putExtra("login_session", LoginSession(LoginBuilder(UI.HALF_SCREEN)))
                .putExtra("login_type", loginType)
            if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
