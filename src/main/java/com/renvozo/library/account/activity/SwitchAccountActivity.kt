package com.renvozo.library.account.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.util.AccountSdkPersistentDataUtils

/**
 * The accounts that logged in on this device; the one picked goes back to the caller (its uid in
 * "uid").
 */
class SwitchAccountActivity : BaseAccountLoginRegisterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accountsdk_switch_account_activity)
        val users = AccountSdkPersistentDataUtils.getUserHistoryList()
        val list = findViewById<ListView>(R.id.lv_accounts)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, users.map {
            (it.screen_name ?: it.uid) + "  " + (it.phone ?: it.email ?: "")
        })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("uid", users[position].uid))
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SwitchAccountActivity::class.java), requestCode)
        }

        @JvmStatic
        fun intent(context: Context) = Intent(context, SwitchAccountActivity::class.java)
    }
}
