/*
 * Hosts the half-screen login sheet. onCreate reads the LoginSession and login type that start put
 * into the intent, builds a window-filling frame with a white container at the bottom, and
 * showLoginFragment either puts the page for that type into the container or opens a full login
 * activity and finishes. Pages go forward through addFragment, which keeps the earlier page on the
 * back stack, and back through canPop and pop, as OnFragmentTransaction expects. The view model
 * factory hands out AccountSdkSmsLoginViewModel whenever a page asks this activity for
 * AccountSdkSmsViewModel.
 */
package com.renvozo.library.account.activity.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Gravity
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginSsoActivity
import com.renvozo.library.account.activity.login.AccountSdkLoginRecentActivity
import com.renvozo.library.account.activity.screen.fragment.PlatformLoginDialogFragment
import com.renvozo.library.account.activity.screen.fragment.QuickLoginFragment
import com.renvozo.library.account.activity.screen.fragment.SmsLoginFragment
import com.renvozo.library.account.activity.screen.fragment.OnFragmentTransaction
import com.renvozo.library.account.activity.screen.fragment.OnKeyDownHandler
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsLoginViewModel
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsViewModel
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.util.login.LoginSession

/**
 * The half-screen login: a sheet at the bottom showing one login page at a time (SMS 4, one-tap 3,
 * platforms 2); the other types open their full pages.
 */
open class AccountSdkLoginScreenActivity : BaseAccountLoginRegisterActivity(), OnFragmentTransaction {
    /**
     * Set in onCreate and replaced on every showLoginFragment call. When the intent has no
     * session, onCreate finishes without setting it, and reading it then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var loginSession: LoginSession

    /**
     * Subclasses override this to report another scene; the ad sheet returns AD_HALF_SCREEN.
     */
    protected open fun sceneType(): SceneType = SceneType.HALF_SCREEN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = intent.getParcelableExtra<LoginSession>("login_session")
        // Without a session there is nothing to log in with, so the activity closes before any
        // view is built.
        if (session == null) {
            finish()
            return
        }
        loginSession = session
        // The outer frame fills the window. The container inside wraps its content and sits at the
        // bottom, so the page looks like a sheet rising from below.
        setContentView(FrameLayout(this).apply {
            addView(FrameLayout(context).apply {
                id = R.id.fragment_content
                setBackgroundColor(0xFFFFFFFF.toInt())
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        })
        // Only a fresh start picks the first page, because after recreation the fragment manager
        // restores the pages it had. The default type is 4, the SMS page.
        if (savedInstanceState == null) {
            showLoginFragment(intent.getIntExtra("login_type", 4), null, loginSession)
        }
    }

    /** Shows the login page of the type in the sheet (the full page for types the sheet lacks). */
    open fun showLoginFragment(loginType: Int, fragment: Fragment?, loginSession: LoginSession) {
        // Stored before branching, so the field matches even when the request is handed to a full
        // page.
        this.loginSession = loginSession
        val page: Fragment = when (loginType) {
            4 -> SmsLoginFragment.newInstance(loginSession)
            3 -> QuickLoginFragment.newInstance(loginSession)
            2 -> PlatformLoginDialogFragment.newInstance(loginSession)
            else -> {
                // For example, type 0 opens AccountSdkLoginSsoActivity, 14 opens
                // AccountSdkLoginRecentActivity, and any other value, such as 1, opens
                // AccountSdkLoginActivity. The sheet then closes.
                when (loginType) {
                    0 -> AccountSdkLoginSsoActivity.start(this, loginSession)
                    14 -> AccountSdkLoginRecentActivity.start(this, loginSession)
                    else -> AccountSdkLoginActivity.start(this, loginSession)
                }
                finish()
                return
            }
        }
        // The first page is not put on the back stack, so back from it leaves the activity.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_content, page).commit()
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.AndroidViewModelFactory(application) {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Requests for AccountSdkSmsViewModel build AccountSdkSmsLoginViewModel in its
                // place. Every other class is created as asked by AndroidViewModelFactory.
                val real: Class<*> = if (modelClass == AccountSdkSmsViewModel::class.java) AccountSdkSmsLoginViewModel::class.java else modelClass
                @Suppress("UNCHECKED_CAST")
                return super.create(real as Class<T>)
            }
        }
    }

    override fun getFinishEventCode(): Int = 0

    /** A page shown in the sheet over the current one; back returns to it. */
    override fun addFragment(fragment: Fragment) {
        // addToBackStack makes the earlier page return on back. It also raises
        // backStackEntryCount, which canPop depends on.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_content, fragment).addToBackStack(null).commit()
    }

    /** Back goes to the page shown first when it takes keys. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is offered to the page, and only when the page in the container
        // implements OnKeyDownHandler. When the page returns false, the activity's own handling
        // follows.
        val page = supportFragmentManager.findFragmentById(R.id.fragment_content)
        if (keyCode == KeyEvent.KEYCODE_BACK && page is OnKeyDownHandler && page.onKeyDown(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * True only when a page lies underneath and fragment is the one showing now. Example: after
     * one addFragment the count is 1, so the added page gets true and the first page, no longer
     * showing, gets false.
     */
    override fun canPop(fragment: Fragment): Boolean =
        supportFragmentManager.backStackEntryCount > 0 && supportFragmentManager.findFragmentById(R.id.fragment_content) === fragment

    override fun pop() {
        // popBackStack is asynchronous: the earlier page returns when the fragment manager runs
        // the pop.
        supportFragmentManager.popBackStack()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, loginSession: LoginSession, loginType: Int) {
            val intent = Intent(context, AccountSdkLoginScreenActivity::class.java)
                .putExtra("login_session", loginSession)
                .putExtra("login_type", loginType)
            // A context that is not an activity has no task to join, so the intent asks for a new
            // task; otherwise startActivity fails from such a context.
            if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
