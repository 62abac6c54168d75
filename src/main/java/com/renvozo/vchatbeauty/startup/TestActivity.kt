/*
 * Builds a test screen that logs the user in or out through AccountsBaseUtil, shows the current
 * user's avatar, id and screen name, opens a typed URL in WebViewActivity, and runs a Room insert,
 * query and delete sequence. onCreate inflates the layout, caches the views in nullable fields,
 * sets the starting login state, then wires each button. bindAccountInfo is shared by startup and
 * the login callback. Database work runs in coroutines launched on the scope this activity exposes
 * through coroutineContext, with each DAO call moved to Dispatchers.IO.
 */
package com.renvozo.vchatbeauty.startup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputLayout
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.application.BaseApplication
import com.renvozo.secret.MtSecret
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.net.Host
import com.renvozo.vchatbeauty.room.VChatDB
import com.renvozo.vchatbeauty.room.entity.User
import com.renvozo.vchatbeauty.utils.account.AccountsBaseUtil
import com.renvozo.vchatbeauty.utils.coroutine.appScope
import com.renvozo.vchatbeauty.vm.HomeVm
import com.renvozo.vchatbeauty.webview.WebViewActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

/**
 * Implementing CoroutineScope lets the click listeners below call launch directly; the context
 * comes from scope.
 */
class TestActivity : BaseActivity(), CoroutineScope {

    private val scope = appScope()

    private var loginButton: Button? = null
    private var accountInfoView: View? = null

    private var idView: TextView? = null
    private var avatarView: ImageView? = null
    private var nameView: TextView? = null

    private val homeVm by lazy { ViewModelProvider(this).get(HomeVm::class.java) }

    companion object {

        @JvmStatic
        fun start(act: Activity?) {
            // A null activity makes this a no-op instead of a crash.
            if (act == null) return
            act.startActivity(Intent(act, TestActivity::class.java))
        }
    }

    /**
     * The panel is made visible even when currentUser() returns null; in that case the views keep
     * whatever they showed before.
     */
    private fun bindAccountInfo() {
        accountInfoView?.visibility = View.VISIBLE
        AccountsBaseUtil.currentUser()?.let { user ->

            avatarView?.let {
                // Glide is bound to the application context, so the request follows the
                // application's lifecycle rather than this activity's.
                Glide.with(BaseApplication.getApplication())
                    .asBitmap()
                    .load(user.avatar)
                    .into(it)
            }

            // The id is read from MTAccount, not from the user object that supplies the avatar and
            // name.
            idView?.text = "星悦账号ID：" + MTAccount.getUserId()
            nameView?.text = user.screenName
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        accountInfoView = findViewById(R.id.rl_account_info)
        idView = findViewById(R.id.tv_account_id)
        avatarView = findViewById(R.id.iv_account_img)
        nameView = findViewById(R.id.tv_account_name)

        loginButton = findViewById(R.id.bt_login_test)

        // Sets the button label and panel visibility to match the login state when the screen
        // opens.
        if (AccountsBaseUtil.isLogin()) {
            bindAccountInfo()
            loginButton?.text = "注销登录"
        } else {
            loginButton?.text = "登录"
            accountInfoView?.visibility = View.GONE
        }

        accountInfoView?.setOnClickListener {
            AccountsBaseUtil.openAccountCenter(this)
        }

        loginButton?.setOnClickListener {
            // Login state is checked again at click time, so the action does not depend on the
            // current button label.
            if (AccountsBaseUtil.isLogin()) {
                AccountsBaseUtil.logout()
                loginButton?.text = "登录"
                accountInfoView?.visibility = View.GONE
            } else {
                AccountsBaseUtil.login(this, true, object : AccountsBaseUtil.OnLoginCallback() {
                    override fun onLoginResult(resultCode: Int) {
                        super.onLoginResult(resultCode)
                        // Only the success code updates the UI; any other result leaves the
                        // logged-out label and the hidden panel as they were.
                        if (resultCode == AccountsBaseUtil.loginSuccessCode()) {
                            bindAccountInfo()
                            loginButton?.text = "注销登录"
                        }
                    }
                })
            }
        }
        val editText = findViewById<TextInputLayout>(R.id.edit_text)

        findViewById<Button>(R.id.btn_go_webview).setOnClickListener {
            val webUrl = editText.editText?.text.toString()
            if (!TextUtils.isEmpty(webUrl)) {
                // A previous "empty" error is cleared before navigating, so it is not still
                // showing when the user returns.
                editText.isErrorEnabled = false
                editText.error = ""
                WebViewActivity.start(this, webUrl)
            } else {
                editText.isErrorEnabled = true
                editText.error = "URL is empty"
            }
        }

        // Database round trip: insert, query, delete, then query again
        findViewById<Button>(R.id.db_test).setOnClickListener {
            launch {
                Log.e("xyz", "开始写入数据")
                // Each withContext suspends the launched coroutine until its IO block finishes, so
                // the query below runs only after the insert completes.
                withContext(Dispatchers.IO) {
                    VChatDB.getInstance().getUserDao()
                        .insertAll(
                            User(1, "first1", "last1"),
                            User(2, "first2", "last2")
                        )
                }
                Log.e("xyz", "写入数据完成，开始查询数据...")
                val user = withContext(Dispatchers.IO) {
                    VChatDB.getInstance().getUserDao().findByName("first2", "last2")
                }
                Log.e("xyz", "查询数据完成:$user")

                Log.e("xyz", "开始删除数据")
                // The delete gets the row returned by the query above, not a newly built User.
                withContext(Dispatchers.IO) {
                    VChatDB.getInstance().getUserDao().delete(user)
                }
                Log.e("xyz", "删除数据完成，再次查询数据...")

                // Running the same lookup after the delete shows in the log whether the row was
                // removed.
                val secondUser = withContext(Dispatchers.IO) {
                    VChatDB.getInstance().getUserDao().findByName("first2", "last2")
                }
                Log.e("xyz", "第二次查询数据完成:$secondUser")
            }
        }

        findViewById<Button>(R.id.go_camera).setOnClickListener {
            val appId = "YOUR_WECHAT_APP_ID"
            MtSecret.ToolMtEncode(appId, true)
        }

        // The host is logged in both onCreate and onResume, so the two values can be compared
        // after returning to this screen.
        Log.d("MainActivity", "=====host=" + Host.current())
    }

    override fun onResume() {
        super.onResume()
        Log.d("MainActivity", "=====host2=" + Host.current())
    }

    /**
     * Delegating to scope means every coroutine launched here uses that scope's job and
     * dispatcher.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext
}
