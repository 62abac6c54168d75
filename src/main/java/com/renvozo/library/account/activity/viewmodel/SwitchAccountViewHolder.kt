/*
 * Binds one saved-account row in an account-switching list: avatar, nickname, optional VIP badge,
 * a login-history line and a nested list of login methods that can be expanded. bind fills the
 * views from an AccountSdkUserHistoryBean and the edit-mode flag. Tapping the history line calls
 * toggleLoginMethods, which shows or hides the nested list and shadow, flips the arrow and stores
 * the state in bean.isShowLoginMethodList, so a later bind restores it. The row whose uid matches
 * MTAccount's current uid shows a marker and cannot be tapped to switch; other rows show a clear
 * button in edit mode.
 */
package com.renvozo.library.account.activity.viewmodel

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.analytics.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.util.AccountSdkAppUtils
import com.renvozo.library.account.util.AccountSdkImageLoadUtils
import com.renvozo.library.account.widget.AccountImageSpan
import com.renvozo.library.util.device.DeviceUtils

class SwitchAccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val avatar: ImageView = itemView.findViewById(R.id.iv_avatar)
    private val nickName: TextView = itemView.findViewById(R.id.tv_nick_name)
    private val clear: TextView = itemView.findViewById(R.id.tv_clear)
    private val currentAccount: ImageView = itemView.findViewById(R.id.iv_current_account)
    private val vipIcon: ImageView = itemView.findViewById(R.id.iv_vip_icon)
    private val loginDesc: TextView = itemView.findViewById(R.id.tv_login_desc)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view)
    private val content: View = itemView.findViewById(R.id.cly_content)
    private val shadow: View = itemView.findViewById(R.id.shadow)

    // Appends an up/down arrow icon after the login history text
    private fun createHistorySpan(context: Context, loginHistory: String?, down: Boolean): SpannableString? {
        // Null or empty history yields null, so the TextView ends up empty and bind hides the
        // line.
        if (loginHistory.isNullOrEmpty()) return null
        val sb = StringBuilder()
        sb.append(loginHistory)
        // The span covers only the first appended space, so for "Phone" (length 5) the arrow
        // replaces index 5 and index 6 stays a space after it.
        sb.append("  ")
        val spannableString = SpannableString(sb)
        val icon = ContextCompat.getDrawable(context,
                if (down) R.drawable.account_sdk_icons_community_text_down
                else R.drawable.account_sdk_icons_community_text_up)

        if (icon != null) {
            // The image span draws the drawable at these bounds, here a 10dp square.
            icon.setBounds(0, 0, DeviceUtils.dpToPx(10f), DeviceUtils.dpToPx(10f))
            val span = AccountImageSpan(icon, false)
            spannableString.setSpan(span, loginHistory.length, loginHistory.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return spannableString
    }

    private fun toggleLoginMethods(bean: AccountSdkUserHistoryBean) {
        // The list's current visibility, not the bean flag, decides which way to toggle.
        if (View.GONE == recyclerView.visibility) {
            shadow.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
            loginDesc.text = bean.platform
            loginDesc.text = createHistorySpan(loginDesc.context, bean.loginHistory, false)
            bean.isShowLoginMethodList = true
            // Analytics are sent only on expanding, never on collapsing.
            AccountStatisApi.sendEvent(SceneType.FULL_SCREEN, "15", "2", "C15A2L1S5")
            AccountAnalytics.reportFullScreenClick(ScreenName.SWITCH, "drop_down")
        } else {
            shadow.visibility = View.GONE
            recyclerView.visibility = View.GONE
            loginDesc.text = bean.platform
            loginDesc.text = createHistorySpan(loginDesc.context, bean.loginHistory, true)
            bean.isShowLoginMethodList = false
        }
    }

    fun bind(bean: AccountSdkUserHistoryBean, editMode: Boolean, itemClickListener: OnItemClickListener?) {
        //如果不是同一个用户的头像，先清空之前的头像,防止错位
        if (bean.avatar != avatar.getTag(avatar.id)) {
            avatar.setImageResource(R.drawable.accountsdk_default_head_ic)
        }
        val vipIconUrl = bean.vip?.vipIcon
        if (vipIconUrl.isNullOrEmpty()) {
            vipIcon.visibility = View.GONE
        } else {
            vipIcon.visibility = View.VISIBLE
            AccountSdkImageLoadUtils.loadIcon(vipIcon, vipIconUrl)
        }
        // Edit mode, or no login methods, gives plain history text with no arrow. Otherwise the
        // arrow points down while collapsed and up while expanded.
        loginDesc.text =
                if (editMode || bean.loginMethodList.isNullOrEmpty()) bean.loginHistory
                else createHistorySpan(loginDesc.context, bean.loginHistory, !bean.isShowLoginMethodList)

        // The listener captures this bind's bean and editMode, replacing the one set by the
        // previous bind.
        loginDesc.setOnClickListener {
            if (!editMode && !bean.loginMethodList.isNullOrEmpty()) {
                toggleLoginMethods(bean)
            }
        }
        // Edit mode always collapses the list, but it leaves the bean flag as it is, so the
        // expanded state returns once edit mode ends.
        recyclerView.visibility = if (editMode || !bean.isShowLoginMethodList) View.GONE else View.VISIBLE
        shadow.visibility = recyclerView.visibility
        // A fresh adapter is built on every bind from this bean's method list.
        recyclerView.adapter = LoginMethodAdapter(bean.loginMethodList)

        val layoutParams = nickName.layoutParams as ConstraintLayout.LayoutParams
        // The current uid is turned into a string to match bean.uid.
        if (MTAccount.getCurrentUid().toString() == bean.uid) {
            currentAccount.visibility = if (editMode) View.GONE else View.VISIBLE
            clear.visibility = View.GONE
            nickName.text = bean.screen_name
            AccountSdkImageLoadUtils.loadCurrentAvatar(avatar, bean.avatar)
        } else {
            clear.visibility = if (editMode) View.VISIBLE else View.GONE
            currentAccount.visibility = View.GONE
            // Only other accounts' names pass through formatScreenName; the current account's name
            // is shown as stored.
            nickName.text = AccountSdkAppUtils.formatScreenName(bean.screen_name)
            AccountSdkImageLoadUtils.loadOtherAvatar(avatar, bean.avatar)
        }
        if (loginDesc.text.isEmpty()) {
            // 0 is ConstraintLayout's parent id, so with no history line the nickname is tied to
            // the parent bottom; -1 (unset) removes that constraint.
            layoutParams.bottomToBottom = 0
            loginDesc.visibility = View.GONE
        } else {
            layoutParams.bottomToBottom = -1
            loginDesc.visibility = View.VISIBLE
        }
        nickName.layoutParams = layoutParams

        itemClickListener?.let { listener ->
            content.setOnClickListener {
                // Tapping a row switches accounts only outside edit mode and only for a
                // non-current account.
                if (!editMode && MTAccount.getCurrentUid().toString() != bean.uid) {
                    listener.onItemClick(bean)
                }
            }

            clear.setOnClickListener { listener.onItemDelete(bean) }
        }
    }
}
