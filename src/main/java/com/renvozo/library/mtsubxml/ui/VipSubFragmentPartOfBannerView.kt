/*
 * Wires a horizontal RecyclerView into a one-page-at-a-time banner pager. The adapter picks a
 * picture or video holder for each banner, starts the holder's task when it is attached and stops
 * it when it is detached. Holders report back through holderCallback, which allows auto-advance
 * based on the resumed flag and the banner count, then scrolls to the next page. The fragment's
 * lifecycle calls onResume, onPause and onDestroy, which reach only the holders currently attached
 * as children.
 */
package com.renvozo.library.mtsubxml.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.mtsubxml.MTSubWindowConfig
import com.renvozo.library.mtsubxml.MTSubXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubBanner
import com.renvozo.library.mtsubxml.ui.banner.OnVipSubBannerViewHolderCallback
import com.renvozo.library.mtsubxml.ui.banner.VipSubBannerVideoHolder
import com.renvozo.library.mtsubxml.ui.banner.VipSubBannerViewHolder

/**
 * The VIP window's banner list: one banner a page, advancing by itself when a picture's delay or
 * a video ends (only with more than one banner, while the window is resumed). A tap on a banner
 * hands its skip url to the window's callback.
 */
class VipSubFragmentPartOfBannerView(
    private val recyclerView: RecyclerView,
    private val fragment: Fragment,
    isGooglePlay: Boolean,
    accountLayout: View,
    private val stateCallback: MTSubXml.OnVipSubStateCallback?,
    pointArgs: MTSubWindowConfig.PointArgs
) {
    private val banners = mutableListOf<VipSubBanner>()
    /**
     * Starts true, so holders attached before the first onResume may already run their task.
     */
    private var resumed = true

    private val holderCallback = object : OnVipSubBannerViewHolderCallback {
        // A single banner never advances, so its holder's task stays off.
        override fun isTaskEnabled(): Boolean = resumed && banners.size > 1

        override fun getGlideOwner(): Fragment = fragment

        override fun onTaskFinished(holder: VipSubBannerViewHolder) {
            // With 3 banners, a holder at position 2 scrolls to (2 + 1) % 3 = 0, wrapping back to
            // the first banner; a holder no longer in the adapter (NO_POSITION) does nothing.
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION || banners.isEmpty()) return
            recyclerView.smoothScrollToPosition((position + 1) % banners.size)
        }
    }

    private val adapter = object : RecyclerView.Adapter<VipSubBannerViewHolder>() {
        override fun getItemViewType(position: Int): Int = if (banners[position].isVideo()) TYPE_VIDEO else TYPE_IMAGE

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipSubBannerViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_VIDEO) {
                VipSubBannerVideoHolder(holderCallback, inflater.inflate(R.layout.mtsub_vip__item_vip_sub_banner_video, parent, false))
            } else {
                VipSubBannerViewHolder(holderCallback, inflater.inflate(R.layout.mtsub_vip__item_vip_sub_banner, parent, false))
            }
        }

        override fun onBindViewHolder(holder: VipSubBannerViewHolder, position: Int) {
            val banner = banners[position]
            holder.bindViewHolder(banner)
            // The listener keeps the banner bound here; a banner with an empty skip url ignores
            // taps.
            holder.itemView.setOnClickListener {
                if (banner.getSkipUrl().isNotEmpty()) stateCallback?.onSkipUrl(banner.getSkipUrl())
            }
        }

        override fun onViewAttachedToWindow(holder: VipSubBannerViewHolder) {
            holder.bindViewHolderToWindow()
            holder.startTask()
        }

        // The task stops before the holder unbinds from the window, the reverse of the order used
        // on attach.
        override fun onViewDetachedFromWindow(holder: VipSubBannerViewHolder) {
            holder.stopTask()
            holder.unbindViewHolderFromWindow()
        }

        override fun getItemCount(): Int = banners.size
    }

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        // The snap helper stops each fling on one whole banner.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
    }

    /** Shows these banners from the first; the list is hidden when there are none. */
    fun setBannerData(list: List<VipSubBanner>) {
        banners.clear()
        banners.addAll(list)
        // The whole list is replaced, so the adapter is told of a full change rather than of
        // single items.
        adapter.notifyDataSetChanged()
        recyclerView.visibility = if (banners.isEmpty()) View.GONE else View.VISIBLE
    }

    fun updateBanners(list: List<VipSubBanner>) = setBannerData(list)

    /**
     * Visits only the holders attached as child views; recycled or not yet created holders are not
     * reached.
     */
    private fun forEachHolder(action: (VipSubBannerViewHolder) -> Unit) {
        for (i in 0 until recyclerView.childCount) {
            (recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? VipSubBannerViewHolder)?.let(action)
        }
    }

    fun onResume() {
        resumed = true
        forEachHolder { it.startTask() }
    }

    fun onPause() {
        // Holders pause while resumed is still true; only afterwards does isTaskEnabled turn
        // false.
        forEachHolder { it.pauseTask(true) }
        resumed = false
    }

    fun onDestroy() {
        resumed = false
        forEachHolder {
            it.stopTask()
            it.unbindViewHolderFromWindow()
        }
        banners.clear()
    }

    companion object {
        private const val TYPE_IMAGE = 0
        private const val TYPE_VIDEO = 1
    }
}
