/*
 * Builds the adapter for the half-screen platform list. Each row is one icon for a platform in the
 * delegate's history, drawn by AccountSdkPlatform.setImageResource and given its click handler by
 * the delegate. The adapter keeps no copy of the list, so each count and bind reads
 * delegate.historyPlatforms again.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.delegate.PlatformLoginDelegate
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountSdkPlatform

/**
 * The half-screen platform login page: its list shows the platforms used before (the delegate's
 * history), each logging in through the delegate as the row's icons do.
 */
class AccountPlatformLoginViewModel(application: Application) : BaseLoginRegisterViewModel(application) {
    override val analyticsScreenName: ScreenName = ScreenName.PLATFORM

    fun createAdapter(delegate: PlatformLoginDelegate): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            /**
             * A getter, not a stored list, so count and bind always read the delegate's current
             * history; the rows change on screen only after a notify call.
             */
            private val platforms: List<AccountSdkPlatform> get() = delegate.historyPlatforms

            override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
                // Adds a vertical LinearLayoutManager only when the RecyclerView has none, so a
                // manager set in the layout or by the page is kept.
                if (recyclerView.layoutManager == null) {
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                }
            }

            override fun getItemCount(): Int = platforms.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.accountsdk_platform_item, parent, false)
                // An anonymous holder is enough, because the row's root view is the only view that
                // gets used.
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val platform = platforms[position]
                // The item layout's root must be an ImageView, or this cast throws
                // ClassCastException on the first bind.
                AccountSdkPlatform.setImageResource(platform, holder.itemView as ImageView)
                delegate.bindPlatformClick(platform, holder.itemView)
            }
        }
    }
}
