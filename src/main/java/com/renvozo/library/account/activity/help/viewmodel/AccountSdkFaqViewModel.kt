/*
 * Builds the numbered answer list for one FAQ topic. loadFaqForType picks pairs of string
 * resources by a type code, wraps them in a new FaqAdapter and returns the topic's title resource.
 * The adapter inflates accountsdk_faq_item rows through ViewHolder and binds each pair, adding a
 * 1-based index and hiding the description when its resource id is 0. faqAdapter is lateinit, so
 * loadFaqForType must run before anything reads it.
 */
package com.renvozo.library.account.activity.help.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R

class AccountSdkFaqViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Set only by loadFaqForType. Reading it before the first call throws
     * UninitializedPropertyAccessException. Each call replaces it with a new adapter instead of
     * updating the old one.
     */
    lateinit var faqAdapter: FaqAdapter


    // Fills the adapter with the answers for the given FAQ type and returns its title
    @StringRes
    fun loadFaqForType(type: Int): Int {
        // The branch chosen below fills this list, and the also block then hands it to the
        // adapter.
        val faqList = ArrayList<FaqBean>()

        // The when yields the title resource. Types 3 and 2 have their own topics. Any other
        // value, such as 1, 0 or a negative number, falls through to the mobile verification code
        // topic with four answers.
        return when (type) {
            3 -> {

                faqList.add(
                    FaqBean(
                        R.string.account_sdk_faq_phone_or_email_is_registered_answer_1,
                        R.string.account_sdk_faq_phone_or_email_is_registered_answer_desc_1
                    )
                )

                faqList.add(
                    FaqBean(
                        R.string.account_sdk_faq_phone_or_email_is_registered_answer_2,
                        R.string.account_sdk_faq_phone_or_email_is_registered_answer_desc_2
                    )
                )

                R.string.account_sdk_faq_phone_or_email_is_registered_title
            }

            2 -> {

                faqList.add(
                    FaqBean(
                        R.string.account_sdk_faq_email_verification_code_answer_1,
                        R.string.account_sdk_faq_email_verification_code_answer_desc_1
                    )
                )

                faqList.add(
                    FaqBean(
                        R.string.account_sdk_faq_email_verification_code_answer_2,
                        R.string.account_sdk_faq_email_verification_code_answer_desc_2
                    )
                )

                R.string.account_sdk_faq_email_verification_code_title
            }
            else -> {

                faqList.add(
                    FaqBean(
                        R.string.account_sdk_faq_mobile_verification_code_answer_1,
                        R.string.account_sdk_faq_mobile_verification_code_answer_desc_1
                    )
                )

                faqList.add(
                    FaqBean(
                        R.string.account_sdk_faq_mobile_verification_code_answer_2,
                        R.string.account_sdk_faq_mobile_verification_code_answer_desc_2
                    )
                )

                // A description of 0 marks an answer with no detail text, and onBindViewHolder
                // hides the description view for it.
                faqList.add(
                    FaqBean(
                        R.string.account_sdk_faq_mobile_verification_code_answer_3,
                        0
                    )
                )

                faqList.add(
                    FaqBean(
                        R.string.account_sdk_faq_mobile_verification_code_answer_4,
                        0
                    )
                )
                R.string.account_sdk_faq_mobile_verification_code_title
            }
        }.also {
            // This runs after the branch has filled faqList, so the adapter gets every entry. also
            // returns the title resource unchanged.
            faqAdapter = FaqAdapter(faqList)
        }
    }

    /**
     * Pairs an answer string resource with a description resource. A desc of 0 means the answer
     * has no description.
     */
    data class FaqBean(
        @StringRes val answer: Int,
        @StringRes val desc: Int
    )

    class FaqAdapter(private val items: List<FaqBean>) : RecyclerView.Adapter<ViewHolder>() {

        override fun getItemCount(): Int {
            return items.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // position starts at 0, so the shown index is one higher. For example, the third row
            // reads 3 followed by the account_sdk_comma string.
            val bean = items[position]
            val context = holder.answerView.context
            holder.indexView.text = "${position + 1}${context.getString(R.string.account_sdk_comma)}"
            holder.answerView.setText(bean.answer)
            // The > 0 test separates entries built with a description id from those built with 0.
            // Setting VISIBLE explicitly matters because a recycled holder may come from a row
            // that set the view to GONE.
            if (bean.desc > 0) {
                holder.descView.setText(bean.desc)
                holder.descView.visibility = View.VISIBLE
            } else {
                holder.descView.visibility = View.GONE
            }
        }

        /**
         * Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
         * still supplies the layout params.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.accountsdk_faq_item, parent, false)
            )
        }
    }

    /**
     * The three text views are looked up once per inflated row, so binding does not repeat
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val indexView: TextView = itemView.findViewById(R.id.tv_faq_answer_index)
        val answerView: TextView = itemView.findViewById(R.id.tv_faq_answer)
        val descView: TextView = itemView.findViewById(R.id.tv_faq_answer_desc)
    }
}
