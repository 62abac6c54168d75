/*
 * Tests the switch-account list that SwitchAccountViewModel's adapter builds from the login
 * history kept by AccountSdkPersistentDataUtils. Before each test the history is cleared and
 * filled with two accounts: 101 has no VIP icon and 102 has one. The list is then loaded with or
 * without the member filter. Rows are bound straight through the adapter, with no RecyclerView, so
 * their views can be checked and clicked.
 */
package com.renvozo.library.account

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.renvozo.library.account.activity.viewmodel.OnItemClickListener
import com.renvozo.library.account.activity.viewmodel.SwitchAccountViewModel
import com.renvozo.library.account.bean.AccountSdkLoginSsoCheckBean
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean
import com.renvozo.library.account.bean.LoginMethodBean
import com.renvozo.library.account.util.AccountSdkPersistentDataUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The switch-account list: stored accounts from the login history, members only when asked. */
@RunWith(RobolectricTestRunner::class)
class SwitchAccountTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * The VIP info is parsed from JSON only when an icon is given. For 101 the bean's vip is left
     * as it was built.
     */
    private fun user(uid: String, vipIcon: String?) = AccountSdkUserHistoryBean().apply {
        this.uid = uid
        screen_name = "user$uid"
        loginHistory = "Last login: phone"
        loginMethodList = listOf(LoginMethodBean("Phone", "128****8000", "phone"))
        if (vipIcon != null) vip = Gson().fromJson("{\"vipIcon\":\"$vipIcon\"}", AccountSdkLoginSsoCheckBean.VipInfo::class.java)
    }

    @Before
    fun setUp() {
        // Clearing first means the history holds exactly the two accounts saved next.
        AccountSdkPersistentDataUtils.clear()
        AccountSdkPersistentDataUtils.saveUserHistory(user("101", null))
        AccountSdkPersistentDataUtils.saveUserHistory(user("102", "https://badge.example/vip.png"))
    }

    /**
     * The list fills asynchronously. This polls the main looper up to 100 times with 20 ms pauses
     * and returns quietly on timeout, so the itemCount assertions that follow are what report a
     * list that never arrived.
     */
    private fun load(model: SwitchAccountViewModel, onlyVip: Boolean) {
        model.getAvailableHistoryBeanList(onlyVip)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (model.adapter.itemCount > 0) return
            Thread.sleep(20)
        }
    }

    private fun row(model: SwitchAccountViewModel, position: Int): View {
        // A bare FrameLayout serves as the parent and 0 as the view type; binding at the given
        // position yields that row's view.
        val holder = model.adapter.createViewHolder(FrameLayout(app), 0)
        model.adapter.onBindViewHolder(holder, position)
        return holder.itemView
    }

    @Test
    fun onlyMembersAreOfferedWithTheirBadge() {
        val model = SwitchAccountViewModel(app)
        load(model, true)
        // Only 102 has a VIP icon, so the member filter leaves one row.
        assertEquals(1, model.adapter.itemCount)
        val row = row(model, 0)
        assertEquals("user102", row.findViewById<TextView>(R.id.tv_nick_name).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_vip_icon).visibility)
    }

    @Test
    fun loginMethodsOpenOnTapAndEditModeOffersRemoval() {
        val model = SwitchAccountViewModel(app)
        load(model, false)
        assertEquals(2, model.adapter.itemCount)
        // Position 1 is 101, the account without a badge; position 0 is 102, as the deletion below
        // shows.
        val normal = row(model, 1)
        assertEquals(View.GONE, normal.findViewById<View>(R.id.iv_vip_icon).visibility)
        assertEquals(View.GONE, normal.findViewById<View>(R.id.recycler_view).visibility)
        // Tapping the login description expands that account's login-method list.
        normal.findViewById<View>(R.id.tv_login_desc).performClick()
        assertEquals(View.VISIBLE, normal.findViewById<View>(R.id.recycler_view).visibility)

        val deleted = ArrayList<String>()
        model.adapter.setListener(object : OnItemClickListener {
            override fun onItemClick(bean: AccountSdkUserHistoryBean) {}
            override fun onItemDelete(bean: AccountSdkUserHistoryBean) {
                deleted.add(bean.uid)
                // Removal goes through the adapter itself, so the item count below reflects it.
                model.adapter.removeAccount(bean)
            }
        })
        model.adapter.setEditMode(true)
        val edit = row(model, 0)
        // In edit mode a freshly bound row keeps its login methods collapsed.
        assertEquals(View.GONE, edit.findViewById<View>(R.id.recycler_view).visibility)
        edit.findViewById<View>(R.id.tv_clear).performClick()
        assertEquals(listOf("102"), deleted)
        // After 102 is removed, one of the two rows is left.
        assertEquals(1, model.adapter.itemCount)
    }
}
