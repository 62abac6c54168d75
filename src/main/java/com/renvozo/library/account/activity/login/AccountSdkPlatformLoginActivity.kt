package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.activity.screen.fragment.AccountPlatformExpandableFragment
import com.renvozo.library.account.util.login.LoginSession

/**
 * The full-screen page of the third-party platforms (when platform login is where the login
 * starts), with SMS login below them.
 */
class AccountSdkPlatformLoginActivity : BaseAccountLoginRegisterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session: LoginSession = intent.getParcelableExtra<LoginSession>("login_session")?.clone() ?: run {
            finish()
            return
        }
        // The pages this one leads to are not the login's first.
        session.firstPage = false
        setContentView(R.layout.accountsdk_platform_login_activity)
        if (supportFragmentManager.findFragmentById(R.id.fly_platform_login) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fly_platform_login, AccountPlatformExpandableFragment.newInstance(session))
                .commit()
        }
        findViewById<TextView>(R.id.tv_login_other).setOnClickListener {
            AccountSdkLoginSmsActivity.start(this, session)
        }
    }

    override fun getFinishEventCode(): Int = 0

    companion object {
        @JvmStatic
        fun start(context: Context, loginSession: LoginSession) {
            val intent = Intent(context, AccountSdkPlatformLoginActivity::class.java).putExtra("login_session", loginSession)
            if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
