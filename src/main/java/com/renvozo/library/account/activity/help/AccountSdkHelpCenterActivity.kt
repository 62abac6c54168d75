/*
 * Shows the help center, with a quick-tool list and a divided FAQ list whose adapters both come
 * from the view model. The view model reports each tapped item by its title string resource id.
 * The listener here maps that id to a screen: logoff result query, forget password, login/bind
 * method query, or the FAQ screen with a matching type. The two launchers carry either an email or
 * an area code plus phone number. These extras are only used when forwarding to forget password.
 */
package com.renvozo.library.account.activity.help

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.AccountSdkLoginMethodActivity
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.help.viewmodel.AccountSdkHelpCenterViewModel
import com.renvozo.library.account.util.login.AccountSdkLoginUtil
import com.renvozo.library.account.util.login.QuerySession
import com.renvozo.library.account.widget.AccountSdkNewTopBar

class AccountSdkHelpCenterActivity : BaseAccountSdkActivity() {

    private val viewModel by lazy {
        ViewModelProvider(this)[AccountSdkHelpCenterViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accountsdk_help_center_activity)
        val quickToolList = findViewById<RecyclerView>(R.id.rv_quick_tools)
        val faqList = findViewById<RecyclerView>(R.id.rv_faq)
        val topBar = findViewById<AccountSdkNewTopBar>(R.id.account_sdk_new_top_bar)
        topBar.setOnBackClickListener { onBackClicked(it) }
        // Each launcher sets only some of these. `start` leaves area code and phone unset, and
        // `startWithPhone` leaves email unset, so any of them can be null here and is passed on as
        // null.
        val email = intent?.getStringExtra(BUNDLE_KEY_EMAIL)
        val areaCode = intent?.getStringExtra(BUNDLE_KEY_AREA_CODE)
        val phoneNumber = intent?.getStringExtra(BUNDLE_KEY_PHONE_NUMBER)
        // Assigned before `setupAdapters` and before the adapters are attached, so it is in place
        // before any item can be tapped.
        viewModel.onItemClickListener = object : AccountSdkHelpCenterViewModel.OnItemClickListener {
            override fun onItemClick(titleResId: Int) {
                // Routing is keyed on the title string resource id. An id not listed below matches
                // no branch, and the tap does nothing.
                when (titleResId) {
                    R.string.account_sdk_query_logout_results -> {
                        AccountSdkLogoffResultActivity.start(this@AccountSdkHelpCenterActivity)
                    }

                    R.string.accountsdk_login_forget_password -> {
                        // Gets the decor view alongside the optional area code, phone and email
                        // taken from the launch intent.
                        AccountSdkLoginUtil.goToForgetPassword(this@AccountSdkHelpCenterActivity, window.decorView, areaCode, phoneNumber, email)
                    }

                    R.string.accountsdk_query_login_method -> {
                        // The login-method and bind-method entries open the same activity and
                        // differ only in the int passed to `QuerySession`.
                        AccountSdkLoginMethodActivity.start(this@AccountSdkHelpCenterActivity, QuerySession(0))
                    }

                    R.string.accountsdk_query_bind_method -> {
                        AccountSdkLoginMethodActivity.start(this@AccountSdkHelpCenterActivity, QuerySession(1))
                    }

                    R.string.account_sdk_phone_or_email_is_registered -> {
                        AccountSdkFAQActivity.start(this@AccountSdkHelpCenterActivity, AccountSdkFAQActivity.FAQ_ABOUT_PHONE_OR_EMAIL_REGISTERED)
                    }

                    R.string.account_sdk_no_email_verification_code_received -> {
                        AccountSdkFAQActivity.start(this@AccountSdkHelpCenterActivity, AccountSdkFAQActivity.FAQ_ABOUT_VERIFICATION_CODE_EMAIL)
                    }

                    R.string.account_sdk_no_mobile_phone_verification_code_received -> {
                        AccountSdkFAQActivity.start(this@AccountSdkHelpCenterActivity, AccountSdkFAQActivity.FAQ_ABOUT_VERIFICATION_CODE)
                    }
                }
            }
        }
        // A missing source extra is treated as `FROM_LOGIN`, which is the only source constant
        // defined here.
        viewModel.setupAdapters(intent.getIntExtra(BUNDLE_KEY_SOURCE_FROM, FROM_LOGIN))
        faqList.adapter = viewModel.faqAdapter
        quickToolList.adapter = viewModel.quickToolAdapter
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // If the drawable cannot be loaded, `let` is skipped and `DividerItemDecoration` keeps its
        // default divider. Only the FAQ list gets the decoration.
        ContextCompat.getDrawable(this, R.drawable.accountsdk_faq_list_divider)?.let { itemDecoration.setDrawable(it) }
        faqList.addItemDecoration(itemDecoration)
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    companion object {
        private const val BUNDLE_KEY_SOURCE_FROM = "from"
        private const val BUNDLE_KEY_EMAIL = "email"
        private const val BUNDLE_KEY_AREA_CODE = "areaCode"
        private const val BUNDLE_KEY_PHONE_NUMBER = "phoneNumber"
        const val FROM_LOGIN = 1

        /**
         * Runtime-retained marker with no value constraint, so it documents the parameter without
         * restricting which ints are accepted.
         */
        @Target(AnnotationTarget.FIELD, AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.VALUE_PARAMETER)
        @Retention(AnnotationRetention.RUNTIME)
        annotation class From

        @JvmStatic
        fun start(context: Context, @From sourceFrom: Int, email: String? = null) {
            val intent = Intent(context, AccountSdkHelpCenterActivity::class.java)
            // The email extra is written even when null. Reading it back with `getStringExtra`
            // then yields null, the same as when it is absent.
            intent.putExtra(BUNDLE_KEY_SOURCE_FROM, sourceFrom)
            intent.putExtra(BUNDLE_KEY_EMAIL, email)
            // Needed when launched from a non-Activity context, which has no task for the new
            // screen to join.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }

        /**
         * 打开帮助中心
         *
         * @param context   context
         * @param sourceFrom 打开帮助中心的来源
         * @param areaCode  手机号码前的国际区号数字
         * @param phoneNumber   手机号码
         */
        @JvmStatic
        fun startWithPhone(context: Context, @From sourceFrom: Int, areaCode: String, phoneNumber: String) {
            // Mirrors `start` but stores area code and phone instead of email, so forget password
            // later receives a null email.
            val intent = Intent(context, AccountSdkHelpCenterActivity::class.java)
            intent.putExtra(BUNDLE_KEY_SOURCE_FROM, sourceFrom)
            intent.putExtra(BUNDLE_KEY_AREA_CODE, areaCode)
            intent.putExtra(BUNDLE_KEY_PHONE_NUMBER, phoneNumber)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
