package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.activity.model.AccountEmailRegisterModel
import com.renvozo.library.account.activity.viewmodel.AccountEmailRegisterViewModel
import com.renvozo.library.account.util.login.AccountSdkLoginUIUtil
import com.renvozo.library.account.util.login.LoginSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Email registration: email and a strong password, the code sent to the email, then the account
 * is created and logged in.
 */
class AccountSdkRegisterEmailActivity : BaseAccountLoginRegisterActivity() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val model by lazy { AccountEmailRegisterModel(application) }
    private val emailViewModel by lazy { ViewModelProvider(this)[AccountEmailRegisterViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accountsdk_register_email_activity)
        val email = findViewById<EditText>(R.id.et_login_email)
        val password = findViewById<EditText>(R.id.et_login_password)
        email.setText(intent.getParcelableExtra<LoginSession>("login_session")?.email)
        findViewById<Button>(R.id.btn_login_get_sms).setOnClickListener {
            val e = email.text.toString().trim()
            val p = password.text.toString().trim()
            if (!AccountSdkLoginUIUtil.checkEmail(this, e) || !AccountSdkLoginUIUtil.checkPassword(this, p, true)) {
                return@setOnClickListener
            }
            showLoadingDialog()
            scope.launch {
                val strong = model.requestIsPasswordStrong(p)
                if (strong?.isSuccess() != true) {
                    dismissLoadingDialog()
                    showMessage(strong?.meta?.msg ?: getString(R.string.accountsdk_login_request_error))
                    return@launch
                }
                dismissLoadingDialog()
                // A new address is confirmed in a dialog, then the emailed code is entered on the
                // verify page, which creates the account.
                emailViewModel.requestAccessToken(this@AccountSdkRegisterEmailActivity, e, p, null, null)
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun getFinishEventCode(): Int = 7

    companion object {
        @JvmStatic
        fun start(context: Context, loginSession: LoginSession) {
            val intent = Intent(context, AccountSdkRegisterEmailActivity::class.java).putExtra("login_session", loginSession)
            if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
