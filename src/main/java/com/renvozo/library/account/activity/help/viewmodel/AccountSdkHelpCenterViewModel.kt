/*
 * Builds the two question lists of the help center. setupAdapters splits string resources between
 * a quick tool row and a FAQ list according to the source screen type, then wraps each list in a
 * QuickToolAdapter with its own layout. Both adapters share the inner ViewHolder. Its bind method
 * shows a numbered question when the inflated layout has no iv_icon view, and otherwise shows a
 * question matched to an icon. Each click passes the question's string resource to
 * onItemClickListener, which must be assigned before the first tap.
 */
package com.renvozo.library.account.activity.help.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.help.AccountSdkHelpCenterActivity

class AccountSdkHelpCenterViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Declared inner so click handlers can reach the outer model's onItemClickListener.
     */
    inner class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * This is nullable because a layout may lack the view. Whether it is null decides which
         * branch bind takes.
         */
        private var iconView: ImageView? = itemView.findViewById(R.id.iv_icon)
        private val questionView: TextView = itemView.findViewById(R.id.tv_question)
        /**
         * This is null on layouts without an index view, and the ?. call then skips writing the
         * number.
         */
        private var questionIndexView: TextView? = itemView.findViewById(R.id.tv_question_index)

        @SuppressLint("SetTextI18n")
        fun bind(context: Context, resId: Int, position: Int) {
            // Without an icon, the row is numbered from 1 (position 0 shows 1 plus the comma
            // string) and the whole row takes the click.
            if (iconView == null) {
                questionIndexView?.text = "${position + 1}${context.getString(R.string.account_sdk_comma)}"
                questionView.text = context.getString(resId)
                itemView.setOnClickListener { onQuestionClick(this@AccountSdkHelpCenterViewModel, resId, it) }
            } else {
                questionView.setText(resId)
                // Only these five questions call setImageResource. Any other resId leaves the
                // image view untouched.
                when (resId) {
                    R.string.accountsdk_login_forget_password -> {
                        iconView?.setImageResource(R.drawable.accountsdk_login_forget_password)
                    }
                    R.string.accountsdk_query_login_method -> {
                        iconView?.setImageResource(R.drawable.accountsdk_query_login_method)
                    }
                    R.string.accountsdk_query_bind_method -> {
                        iconView?.setImageResource(R.drawable.accountsdk_query_bind_method)
                    }
                    R.string.account_sdk_no_email_verification_code_received -> {
                        iconView?.setImageResource(R.drawable.account_sdk_no_email_verification_code_received)
                    }
                    R.string.account_sdk_no_mobile_phone_verification_code_received -> {
                        iconView?.setImageResource(R.drawable.account_sdk_no_mobile_phone_verification_code_received)
                    }
                }
                // In this branch the icon and the question text each take a click, rather than the
                // whole row, and both report the same resId.
                iconView?.setOnClickListener { onIconClick(this@AccountSdkHelpCenterViewModel, resId, it) }
                questionView.setOnClickListener { onItemClick(this@AccountSdkHelpCenterViewModel, resId, it) }
            }
        }
    }

    /**
     * Receives the string resource id of the tapped question, which is the only thing identifying
     * it.
     */
    interface OnItemClickListener {
        fun onItemClick(@StringRes question: Int)
    }

    /**
     * Declared inner so it can construct the inner ViewHolder. The layoutId passed in decides
     * which bind branch its rows take.
     */
    inner class QuickToolAdapter(private val items: List<Int>, @LayoutRes private val layoutId: Int) :
        RecyclerView.Adapter<ViewHolder>() {

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(holder.itemView.context, items[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
        }
    }

    /**
     * Both adapters are set only by setupAdapters, so reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var faqAdapter: QuickToolAdapter
    lateinit var quickToolAdapter: QuickToolAdapter
    /**
     * Must be assigned before any click, because every click handler reads it.
     */
    lateinit var onItemClickListener: OnItemClickListener

    // Splits the questions between the quick tool row and the FAQ list depending on the source screen
    fun setupAdapters(@AccountSdkHelpCenterActivity.Companion.From type: Int) {

        val quickToolList = ArrayList<Int>()
        val faqList = ArrayList<Int>()
        // These two always lead the quick tool row, and the when below may append one more.
        quickToolList.add(R.string.accountsdk_query_login_method)
        quickToolList.add(R.string.accountsdk_query_bind_method)

        // Each listed type moves one of three questions into the quick tool row and puts the other
        // two into faqList. For example, type 5 gives quick tools for login method, bind method
        // and email code, and FAQs for mobile code, forget password and the two fixed entries. Any
        // unlisted type adds none of the three.
        when (type) {
            1,
            7 -> {
                faqList.add(R.string.account_sdk_no_mobile_phone_verification_code_received)
                faqList.add(R.string.account_sdk_no_email_verification_code_received)
                faqList.add(R.string.accountsdk_login_forget_password)
            }

            2,
            3 -> {
                quickToolList.add(R.string.account_sdk_no_mobile_phone_verification_code_received)
                faqList.add(R.string.account_sdk_no_email_verification_code_received)
                faqList.add(R.string.accountsdk_login_forget_password)
            }

            4,
            6 -> {
                faqList.add(R.string.account_sdk_no_mobile_phone_verification_code_received)
                faqList.add(R.string.account_sdk_no_email_verification_code_received)
                quickToolList.add(R.string.accountsdk_login_forget_password)
            }

            5 -> {
                faqList.add(R.string.account_sdk_no_mobile_phone_verification_code_received)
                quickToolList.add(R.string.account_sdk_no_email_verification_code_received)
                faqList.add(R.string.accountsdk_login_forget_password)
            }
        }

        // These are appended after the when, so the FAQ list always ends with these two whatever
        // the type.
        faqList.add(R.string.account_sdk_query_logout_results)
        faqList.add(R.string.account_sdk_phone_or_email_is_registered)


        faqAdapter = QuickToolAdapter(faqList, R.layout.accountsdk_help_center_faq_item)
        quickToolAdapter = QuickToolAdapter(quickToolList, R.layout.accountsdk_help_center_quick_tool_item)
    }

    /**
     * Reached from the question text of rows that have an icon, and forwards resId to the
     * listener.
     */
    private fun onItemClick(model: AccountSdkHelpCenterViewModel, @StringRes resId: Int, view: View) {
        model.onItemClickListener.onItemClick(resId)
    }

    /**
     * Reached from the icon itself, and reports the same resId as the question text.
     */
    private fun onIconClick(model: AccountSdkHelpCenterViewModel, @StringRes resId: Int, view: View) {
        model.onItemClickListener.onItemClick(resId)
    }

    /**
     * Reached from whole rows whose layout has no icon view.
     */
    private fun onQuestionClick(model: AccountSdkHelpCenterViewModel, @StringRes resId: Int, view: View) {
        model.onItemClickListener.onItemClick(resId)
    }
}
