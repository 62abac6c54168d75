/*
 * Shows the FAQ screen for one FAQ type. `start` puts the type into the launch intent. `onCreate`
 * reads it back, falling back to `FAQ_ABOUT_VERIFICATION_CODE`, and hands it to the view model.
 * The view model returns the title text and supplies the adapter that fills the list.
 */
package com.renvozo.library.account.activity.help

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.IntDef
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.activity.help.viewmodel.AccountSdkFaqViewModel
import com.renvozo.library.account.widget.AccountSdkNewTopBar

class AccountSdkFAQActivity : BaseAccountSdkActivity() {

    /**
     * Built lazily, so the provider is only created on first use inside `onCreate`, scoped to this
     * activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[AccountSdkFaqViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accountsdk_faq)
        val topBar = findViewById<AccountSdkNewTopBar>(R.id.account_sdk_new_top_bar)
        topBar.setOnBackClickListener { onBackClicked(it) }
        val recycler = findViewById<RecyclerView>(R.id.recycler_view)
        val title = findViewById<TextView>(R.id.tv_faq_title)
        // `loadFaqForType` runs before the adapter is attached, and its return value becomes the
        // title text. A missing extra falls back to the verification-code type.
        title.setText(viewModel.loadFaqForType(intent.getIntExtra(BUNDLE_KEY_FAQ_TITLE, FAQ_ABOUT_VERIFICATION_CODE)))
        recycler.adapter = viewModel.faqAdapter
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    companion object {
        private const val BUNDLE_KEY_FAQ_TITLE = "faq_type"
        const val FAQ_ABOUT_VERIFICATION_CODE = 1
        const val FAQ_ABOUT_VERIFICATION_CODE_EMAIL = 2
        const val FAQ_ABOUT_PHONE_OR_EMAIL_REGISTERED = 3

        /**
         * Source-retained `IntDef`: lint limits callers to the three constants, but nothing checks
         * the value at runtime, so any int arriving in the intent reaches `loadFaqForType`.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(value = [FAQ_ABOUT_VERIFICATION_CODE, FAQ_ABOUT_VERIFICATION_CODE_EMAIL, FAQ_ABOUT_PHONE_OR_EMAIL_REGISTERED])
        annotation class FAQType

        @JvmStatic
        fun start(context: Context, @FAQType type: Int) {
            val intent = Intent(context, AccountSdkFAQActivity::class.java)
            intent.putExtra(BUNDLE_KEY_FAQ_TITLE, type)
            // A non-Activity context such as the application has no task to join, and Android
            // rejects `startActivity` from it unless `FLAG_ACTIVITY_NEW_TASK` is set.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
