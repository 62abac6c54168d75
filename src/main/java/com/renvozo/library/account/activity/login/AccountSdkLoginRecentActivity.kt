package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.activity.viewmodel.AccountSdkRecentViewModel
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean
import com.renvozo.library.account.util.AccountSdkPersistentDataUtils
import com.renvozo.library.account.util.login.AccountSdkLoginRouter
import com.renvozo.library.account.util.login.AccountSdkLoginSsoUtil
import com.renvozo.library.account.util.login.AccountSdkLoginSuccessUtil
import com.renvozo.library.account.util.login.LoginSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The accounts other installed apps share (SSO) and those that logged in on this device: an SSO
 * one, or one with a device password, logs in at a tap; the others, or "other account", go on to
 * the usual login.
 */
class AccountSdkLoginRecentActivity : BaseAccountLoginRegisterActivity() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var loginSession: LoginSession

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginSession = intent.getParcelableExtra<LoginSession>("login_session")?.clone() ?: run {
            finish()
            return
        }
        // The pages this one leads to are not the login's first.
        loginSession.firstPage = false
        setContentView(R.layout.accountsdk_login_recent_activity)
        val users = AccountSdkPersistentDataUtils.getUserHistoryList()
            .filter { it.isShowInRecent && (!loginSession.onlyShowVip || it.isVip) }
        // The accounts other installed apps share (SSO) come first; one logs in at a tap.
        val ssoUsers = AccountSdkLoginSsoUtil.getVipBeans(loginSession.onlyShowVip)
        val list = findViewById<ListView>(R.id.lv_accounts)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ssoUsers.map {
            (it.screen_name ?: it.uid) + "  " + (it.app_name ?: "")
        } + users.map {
            (it.screen_name ?: it.uid) + "  " + (it.phone ?: it.email ?: "")
        })
        list.setOnItemClickListener { _, _, position, _ ->
            if (position < ssoUsers.size) {
                ViewModelProvider(this)[AccountSdkRecentViewModel::class.java].loginWithSso(this, ssoUsers[position], null, false)
            } else {
                loginWith(users[position - ssoUsers.size])
            }
        }
        findViewById<TextView>(R.id.tv_login_other).setOnClickListener {
            AccountSdkLoginRouter.loginWithoutSso(this, null, loginSession.apply { isEnableHistory = false })
        }
    }

    private fun loginWith(user: AccountSdkUserHistoryBean) {
        if (user.devicePassword.isEmpty()) {
            AccountSdkLoginRouter.loginWithHistory(this, loginSession, null, user)
            return
        }
        showLoadingDialog()
        scope.launch {
            val result = AccountLoginModel(application).devicePasswordLogin(user, null)
            dismissLoadingDialog()
            val data = result.getData()
            if (result.isSuccess() && data != null) {
                AccountSdkLoginSuccessUtil.loginSuccess(this@AccountSdkLoginRecentActivity, "history", data)
            } else {
                showToast(result.meta.msg ?: getString(R.string.accountsdk_login_request_error))
                AccountSdkLoginRouter.loginWithHistory(this@AccountSdkLoginRecentActivity, loginSession, null, user)
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun getFinishEventCode(): Int = 0

    companion object {
        @JvmStatic
        fun start(context: Context, loginSession: LoginSession) {
            val intent = Intent(context, AccountSdkLoginRecentActivity::class.java).putExtra("login_session", loginSession)
            if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
