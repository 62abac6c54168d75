/*
 * Shows a query form whose titles and hints come from a QuerySession restored from the launching
 * intent, and passes the typed value on to AccountSdkInputPhoneActivity. The isNameQuery flag,
 * flipped by the switch button, picks the hint, the switch label, the input type and whether the
 * text goes into accountName or accountId of a new verify bean. start serializes the session into
 * the intent that onCreate deserializes, so the two must stay paired.
 */
package com.renvozo.library.account.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.renvozo.library.account.R
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.util.login.QuerySession
import com.renvozo.library.account.widget.AccountCustomButton
import com.renvozo.library.account.widget.AccountCustomTitleTextView
import com.renvozo.library.account.widget.AccountSdkClearEditText
import com.renvozo.library.account.widget.AccountSdkNewTopBar

import kotlin.jvm.JvmStatic

class AccountSdkLoginMethodActivity : BaseAccountSdkActivity() {

    private lateinit var querySession: QuerySession

    /**
     * Starts false, so the page opens in accountId mode and the initial hint and switch label are
     * the ones for that mode.
     */
    private var isNameQuery = false

    private lateinit var queryIdEdit: AccountSdkClearEditText

    private lateinit var switchButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accountsdk_login_method_activity)
        val querySession = QuerySession.deserialize(intent)
        if (querySession == null) {
            finish()
            return
        }
        this.querySession = querySession
        val topBar = findViewById<AccountSdkNewTopBar>(R.id.accountsdk_login_top_bar)
        topBar.setOnBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val titleTextView = findViewById<AccountCustomTitleTextView>(R.id.title_view)

        queryIdEdit = findViewById(R.id.et_query_id)
        queryIdEdit.requestFocus()

        val queryButton = findViewById<AccountCustomButton>(R.id.btn_query)
        queryButton.setHighlighted(true)
        queryButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                doQuery()
            }
        })

        switchButton = findViewById(R.id.btn_switch)
        switchButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                toggleQueryMode()
            }
        })

        // A title of 0 keeps the layout's own text; the button title below follows the same rule.
        if (querySession.getQueryPageTitle() != 0) {
            titleTextView.setText(querySession.getQueryPageTitle())
        }
        if (querySession.getQueryPageBtnTitle() != 0) {
            queryButton.setText(querySession.getQueryPageBtnTitle())
        }

        queryIdEdit.setHint(querySession.getQueryHint(isNameQuery))
        switchButton.setText(querySession.getQueryPageSwitchBtnTitle(isNameQuery))
    }

    private fun doQuery() {
        val content = queryIdEdit.text.toString()
        if (TextUtils.isEmpty(content)) {
            // Only a zero-length value is rejected, with the current mode's hint shown as the
            // message; whitespace-only text goes through.
            showMessage(getString(querySession.getQueryHint(isNameQuery)))
        } else {
            val bean = AccountSdkVerifyPhoneDataBean()
            bean.from = querySession.getVerifyFrom()
            if (isNameQuery) {
                // Name mode also records the name on the session; id mode leaves the session
                // unchanged.
                querySession.setAccountName(content)
                bean.accountName = content
            } else {
                bean.accountId = content
            }
            // This page stays on the back stack and expects no result back.
            AccountSdkInputPhoneActivity.start(this, bean)
        }
    }

    private fun toggleQueryMode() {
        isNameQuery = !isNameQuery
        queryIdEdit.setHint(querySession.getQueryHint(isNameQuery))
        // Id mode uses input type 2 and name mode input type 1; the field is cleared so text typed
        // for one mode is not submitted under the other.
        queryIdEdit.setInputType(if (!isNameQuery) 2 else 1)
        queryIdEdit.setText("")
        queryIdEdit.setHint(querySession.getQueryHint(isNameQuery))
        switchButton.setText(querySession.getQueryPageSwitchBtnTitle(isNameQuery))
    }

    companion object {

        @JvmStatic
        fun start(context: Context, querySession: QuerySession) {
            val intent = Intent(context, AccountSdkLoginMethodActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // Writes the session into the intent that onCreate reads back with
            // QuerySession.deserialize; a null result there closes the page.
            querySession.serialize(intent)
            context.startActivity(intent)
        }
    }
}
