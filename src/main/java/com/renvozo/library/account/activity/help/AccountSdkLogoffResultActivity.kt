/*
 * Lets the user ask whether an account was logged off, by phone number with area code or by
 * account ID. Phone queries ask `AccountSdkInputPhoneViewModel` to request a verification code. ID
 * queries open `AccountSdkInputPhoneActivity` instead. Both paths fill the same `verifyPhoneData`
 * bean, clearing the fields of the other mode on every query. The current area code lives only in
 * `tvAreaCode`'s "+"-prefixed text: it is parsed back out whenever needed and reapplied to the
 * phone input each time it may have changed.
 */
package com.renvozo.library.account.activity.help

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.AccountSdkInputPhoneActivity
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.viewmodel.AccountSdkInputPhoneViewModel
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean
import com.renvozo.library.account.util.AccountSdkConfigurationUtil
import com.renvozo.library.account.util.AccountSdkPersistentHistoryUserUtil
import com.renvozo.library.account.util.login.AccountSdkLoginUIUtil
import com.renvozo.library.account.widget.AccountSdkClearEditText
import com.renvozo.library.account.widget.AccountSdkNewTopBar

/**
 * 账号注销结果查询
 *
 * 有两个类型的查询提示词，一个为账号ID，一个为手机
 */
class AccountSdkLogoffResultActivity : BaseAccountSdkActivity() {
    /**
     * Toggled by `onSwitchClicked`, and read by `onQueryClicked` to decide which bean fields to
     * fill and which screen or request follows.
     */
    private var queryMode: Int = QUERY_MODE_PHONE_NUMBER // 查询方式，手机/ID
    /**
     * One bean per activity instance, reused across queries, with `from` fixed at construction.
     * This reuse is why each query clears the other mode's fields.
     */
    private val verifyPhoneData = AccountSdkVerifyPhoneDataBean().apply {
        from = 6
    }


    private val viewModel by lazy {
        ViewModelProvider(this)[AccountSdkInputPhoneViewModel::class.java]
    }

    private lateinit var tvAreaCode: TextView
    private lateinit var etPhoneNumber: AccountSdkClearEditText
    private lateinit var btnQuery: Button
    private lateinit var btnSwitch: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accountsdk_logoff_result_activity)
        val topBar = findViewById<AccountSdkNewTopBar>(R.id.account_sdk_new_top_bar)
        topBar.setOnBackClickListener { onBackClicked(it) }
        tvAreaCode = findViewById(R.id.tv_area_code)

        // 选择的区号优先
        if (!AccountSdkMobilePhoneCodeActivity.selectedMobileCode.isNullOrEmpty()) {
            // A selected area code takes precedence. If none of the three sources yields a code,
            // `tvAreaCode` keeps whatever text the layout gives it, and that text is what gets
            // parsed below.
            tvAreaCode.text = String.format("+%s", AccountSdkMobilePhoneCodeActivity.selectedMobileCode)
        } else {
            // 其次使用历史登录信息中的区号，再次使用配置的区号
            val history = AccountSdkPersistentHistoryUserUtil.getHistoryUser()
            if (history != null && !history.getPhone_cc().isNullOrEmpty()) {
                tvAreaCode.text = String.format("+%s", history.getPhone_cc())
            } else if (!AccountSdkConfigurationUtil.getAreaCode().isNullOrEmpty()) {
                tvAreaCode.text = String.format("+%s", AccountSdkConfigurationUtil.getAreaCode())
            }
        }

        etPhoneNumber = findViewById(R.id.et_phone_number)
        btnQuery = findViewById(R.id.btn_query)
        btnSwitch = findViewById(R.id.btn_switch)

        // Recovers the bare code by removing every "+" and trimming whitespace or control
        // characters at both ends. For example, "+86 " becomes "86".
        val areaCode = tvAreaCode.getText().toString().replace("+", "").trim { it <= ' ' }
        // Applied here for the initial code, and again on return to phone mode and after a picker
        // result, because each can leave a different code in `tvAreaCode`.
        AccountSdkLoginUIUtil.setupPhoneNumberInput(this, areaCode, etPhoneNumber)
        btnSwitch.setOnClickListener { onSwitchClicked(it) }
        tvAreaCode.setOnClickListener { onAreaCodeClicked(it) }
        btnQuery.setOnClickListener { onQueryClicked(it) }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onSwitchClicked(view: View) {
        // Neither branch clears the typed text, so input entered in one mode is still present
        // after switching.
        if (queryMode == QUERY_MODE_PHONE_NUMBER) {
            queryMode = QUERY_MODE_ACCOUNT_ID
            tvAreaCode.setVisibility(View.GONE)
            btnSwitch.setText(R.string.accountsdk_account_query_by_contact_method)
            etPhoneNumber.setHint(R.string.accountsdk_please_input_account_id)
        } else {
            queryMode = QUERY_MODE_PHONE_NUMBER
            tvAreaCode.setVisibility(View.VISIBLE)
            btnSwitch.setText(R.string.accountsdk_account_query_by_id)
            etPhoneNumber.setHint(R.string.accountsdk_account_input_logoff_phone_number)
            // Reapplies the phone-input setup using whatever area code `tvAreaCode` currently
            // shows.
            val areaCode = tvAreaCode.getText().toString().replace("+", "").trim { it <= ' ' }
            AccountSdkLoginUIUtil.setupPhoneNumberInput(this, areaCode, etPhoneNumber)
        }
    }

    private fun onAreaCodeClicked(view: View) {
        val intent = Intent(this, AccountSdkMobilePhoneCodeActivity::class.java)
        // Request code 1000 is the one `onActivityResult` checks, so the two values must stay
        // equal.
        startActivityForResult(intent, 1000)
    }

    private fun onQueryClicked(view: View) {
        val inputId = etPhoneNumber.text.toString()
        // The hint doubles as the error message, so an empty field produces a prompt that matches
        // the current mode.
        if (TextUtils.isEmpty(inputId)) {
            showMessage(etPhoneNumber.hint.toString())
            return
        }
        if (queryMode == QUERY_MODE_PHONE_NUMBER) {
            // 区号
            val areaCode = tvAreaCode.text.toString().replace("+", "").trim { it <= ' ' }
            // The account ID is cleared because the bean may still hold one from an earlier
            // ID-mode query.
            verifyPhoneData.phoneCC = areaCode
            verifyPhoneData.setPhoneNum(inputId)
            verifyPhoneData.accountId = ""
            viewModel.requestVerifyCode(this, verifyPhoneData, null, -1)
        } else {
            // The phone fields are cleared so stale values from an earlier phone query do not go
            // out with the account ID.
            verifyPhoneData.phoneCC = ""
            verifyPhoneData.setPhoneNum("")
            verifyPhoneData.accountId = inputId
            AccountSdkInputPhoneActivity.start(this, verifyPhoneData)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or a different request code, leaves the area code unchanged.
        if (1000 == requestCode && Activity.RESULT_OK == resultCode) {
            // A null result intent or a missing extra ends the method through `?: return`. An
            // extra of another type would fail the cast instead.
            val mobileCodeBean = data?.getSerializableExtra("MOBILE_CODE_BEAN") as AccountSdkMobileCodeBean?
                ?: return
            val areaCode = mobileCodeBean.getCode()
            // Written in the same "+code" form as `onCreate`, so the strip-and-trim parsing
            // recovers the code unchanged.
            tvAreaCode.text = "+" + areaCode
            AccountSdkLoginUIUtil.setupPhoneNumberInput(this, areaCode, etPhoneNumber)
        }
    }

    companion object {
        /**
         * These values are only compared with each other inside this class.
         */
        private const val QUERY_MODE_PHONE_NUMBER = 2
        private const val QUERY_MODE_ACCOUNT_ID = 1

        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, AccountSdkLogoffResultActivity::class.java)
            // Required when started from a non-Activity context, which has no existing task to
            // launch into.
            if (context !is Activity) {
                starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(starter)
        }
    }
}
