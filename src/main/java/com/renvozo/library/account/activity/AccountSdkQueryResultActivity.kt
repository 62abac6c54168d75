/*
 * Shows the outcome of a login-method lookup from the AccountSdkLoginMethodBean passed under
 * login_method_bean: a message and a read-only list of methods. A missing bean closes the page, an
 * empty response msg falls back to a default string, and a null method_list leaves the list
 * without an adapter. ListAdapter turns each MethodBean into one formatted line, and getView uses
 * that string as the row text.
 */
package com.renvozo.library.account.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.renvozo.library.account.R
import com.renvozo.library.account.bean.AccountSdkLoginMethodBean
import com.renvozo.library.account.widget.AccountSdkNewTopBar

import kotlin.jvm.JvmStatic

class AccountSdkQueryResultActivity : BaseAccountSdkActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accountsdk_query_result_activity)
        val topBar = findViewById<AccountSdkNewTopBar>(R.id.accountsdk_login_top_bar)
        topBar.setOnBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val loginMethodBean = intent.getSerializableExtra("login_method_bean") as AccountSdkLoginMethodBean?
        if (loginMethodBean == null) {
            finish()
            return
        }
        var message = loginMethodBean.response.msg
        // TextUtils.isEmpty treats both null and zero length as empty, so either case shows the
        // default message.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.accountsdk_query_result_msg)
        }
        val listData = loginMethodBean.response.method_list
        val contentListView = findViewById<ListView>(R.id.content_list)
        if (listData != null) {
            contentListView.adapter = ListAdapter(listData)
        }
        findViewById<TextView>(R.id.tv_msg).text = message
    }

    private inner class ListAdapter internal constructor(private val methods: Array<AccountSdkLoginMethodBean.MethodBean>) : BaseAdapter() {

        /**
         * Returns the formatted display string rather than the MethodBean, built from the method
         * and content of the entry at position.
         */
        override fun getItem(position: Int): String {
            return getString(
                R.string.accountsdk_query_result_item,
                methods[position].method, methods[position].content
            )
        }

        override fun getCount(): Int {
            return methods.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses the recycled row when given and inflates only when it is null; attachToRoot
            // false lets ListView add the view itself.
            val itemView = convertView
                ?: LayoutInflater.from(this@AccountSdkQueryResultActivity)
                    .inflate(R.layout.accountsdk_query_result_item, parent, false)
            itemView.isEnabled = false
            // Text is set only when the row layout's root is a TextView; any other root is
            // returned without text.
            if (itemView is TextView) {
                itemView.text = getItem(position)
            }
            return itemView
        }

    }

    companion object {

        @JvmStatic
        fun start(context: Context, loginMethodBean: AccountSdkLoginMethodBean) {
            val intent = Intent(context, AccountSdkQueryResultActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("login_method_bean", loginMethodBean)
            context.startActivity(intent)
        }
    }
}
