/*
 * Hosts the SMS code step for verifying a phone number. The verify data passed as an intent extra
 * is stored in the view model, the subtitle shows phoneCC and phoneEncode, and
 * NewAccountSdkSmsVerifyFragment fills the content area. A custom view model factory builds a
 * PhoneVerifyViewModel when AccountSdkSmsViewModel is requested, and the lazy viewModel relies on
 * this for its cast. Back from the hardware key or the top bar is offered to the fragment first
 * and closes the activity only when the fragment does not consume it. The data's from field
 * selects both the statistics event and the stack type.
 */
package com.renvozo.library.account.activity.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.activity.login.fragment.NewAccountSdkSmsVerifyFragment
import com.renvozo.library.account.activity.screen.fragment.OnKeyDownHandler
import com.renvozo.library.account.activity.viewmodel.AccountSdkSmsViewModel
import com.renvozo.library.account.activity.viewmodel.PhoneVerifyViewModel
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.widget.AccountSdkNewTopBar

class AccountSdkVerifyPhoneActivity : BaseAccountLoginRegisterActivity() {

    /**
     * The cast succeeds only because the factory below builds a PhoneVerifyViewModel for this key;
     * the instance is scoped to this activity, so later requests through this activity's provider
     * for AccountSdkSmsViewModel get the same object.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(AccountSdkSmsViewModel::class.java)
                as PhoneVerifyViewModel
    }

    companion object {

        fun start(act: Activity, requestCode: Int, phoneVerifyBean: AccountSdkVerifyPhoneDataBean?) {
            val intent = Intent(act, AccountSdkVerifyPhoneActivity::class.java)
            intent.putExtra("verify_data", phoneVerifyBean)
            act.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accountsdk_login_verify_phone_activity)
        val topBar = findViewById<AccountSdkNewTopBar>(R.id.accountsdk_login_top_bar)
        topBar.setOnBackClickListener { onBackClicked(it) }
        setupContent()
    }

    private fun setupContent() {
        // A missing extra finishes the activity and returns from setupContent, so no subtitle is
        // set and no fragment is added.
        val phoneVerifyDataBean =
            intent.getSerializableExtra("verify_data") as AccountSdkVerifyPhoneDataBean?
                ?: run {
                    finish()
                    return
                }

        val tvSubTitle = findViewById<TextView>(R.id.tv_sub_title)
        tvSubTitle.text = getString(
            R.string.accoun_verification_code_sent_via_sms,
            phoneVerifyDataBean.phoneCC,
            phoneVerifyDataBean.phoneEncode
        )
        // Stored before the fragment is added, so getStackType and any reader of this activity's
        // view model see the data.
        viewModel.phoneVerifyData = phoneVerifyDataBean

        // A from value of 1 or 0 sends its own statistics event; any other value sends none.
        if (phoneVerifyDataBean.from == 1) {
            AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "1", "1", "C1A1L2")
        } else if (phoneVerifyDataBean.from == 0) {
            AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "4", "1", "C4A1L2")
        }
        val fragment = NewAccountSdkSmsVerifyFragment.newInstance(R.string.accountsdk_login_submit)
        // After replace, fragment_content holds this single fragment, which dispatchKeyToFragment
        // later looks up.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_content, fragment).commit()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back pressed while finishing falls through to the default handling; otherwise the key is
        // always consumed, whether the fragment handles it or the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing) {
            // 如果下层没有处理事件，需要关闭当前的 Activity
            val canBeBackHandled = !dispatchKeyToFragment(keyCode, event)
            if (canBeBackHandled) {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun dispatchKeyToFragment(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = supportFragmentManager
            .findFragmentById(R.id.fragment_content)
        // A fragment that does not implement OnKeyDownHandler, or no fragment at all, counts as
        // not handling the key.
        if (fragment is OnKeyDownHandler) {
            return fragment.onKeyDown(keyCode, event)
        }
        return false
    }

    private fun onBackClicked(view: View) {
        // The top-bar button has no KeyEvent, so the fragment receives a null event together with
        // KEYCODE_BACK.
        if (dispatchKeyToFragment(KeyEvent.KEYCODE_BACK, null)) {
            return
        }
        finish()
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {

            // Only AccountSdkSmsViewModel is swapped for PhoneVerifyViewModel; every other class
            // is built by the application's AndroidViewModelFactory.
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                when (modelClass) {
                    AccountSdkSmsViewModel::class.java -> {
                        PhoneVerifyViewModel(application)
                    }
                    else -> {
                        ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(modelClass)
                    }
                } as T
        }

    override fun getStackType(): Int {
        // A from value of 1 maps to stack type 1 and 0 maps to 0; missing data or any other value
        // uses the base class result.
        val phoneVerifyDataBean = viewModel.phoneVerifyData

        if (phoneVerifyDataBean != null) {
            if (phoneVerifyDataBean.from == 1) {
                return 1
            } else if (phoneVerifyDataBean.from == 0) {
                return 0
            }
        }
        return super.getStackType()
    }
}
