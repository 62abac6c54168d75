/*
 * Feeds banner pages to a RecyclerView-based pager, optionally repeating the data three times so
 * the pager can scroll as a loop. Every bound item view carries two tags: its holder and its real
 * index into the data list. The attach listener and findHolder read these tags to reach holders by
 * view, so pause, resume and current-item calls only find views that have been bound. parentView
 * and context are captured in onCreateViewHolder, so those lookups return nothing until the first
 * holder exists. Page layout is delegated to one CBPageAdapterHelper, which is also handed to
 * every created holder.
 */
package com.renvozo.vchatbeauty.widget.banner.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.util.Debug.Debug
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.bean.BannerBean
import com.renvozo.vchatbeauty.widget.banner.holder.CBViewHolderCreator
import com.renvozo.vchatbeauty.widget.banner.holder.Holder
import com.renvozo.vchatbeauty.widget.banner.listener.OnItemClickListener
import com.renvozo.vchatbeauty.widget.banner.view.CBLoopViewPager

/**
 * 普通的pageradapter
 *
 */
open class CBPageAdapter<T>(
    private val creator: CBViewHolderCreator<T>,
    private val viewPager: CBLoopViewPager?,
    private var dataList: List<T>?,
    private val loop: Boolean
) : RecyclerView.Adapter<Holder<T>>() {

    /**
     * Created on first access, which is holder creation, and passed to the creator, so holders and
     * this adapter share one helper instance.
     */
    private val helper: CBPageAdapterHelper by lazy { CBPageAdapterHelper() }

    /** parent ViewGroup*/
    private var parentView: ViewGroup? = null

    /**
     * Read at click time by OnPageClickListener, but a click listener is only installed on views
     * bound while this is non-null.
     */
    private var itemClickListener: OnItemClickListener? = null

    private var context: Context? = null

    /**
     * Index last passed to setCurrentItem; pause and resume target the visible child whose
     * real-position tag equals it.
     */
    private var currentPosition = 0

    init {
        // Forwards window attach and detach of pager children to their holders; children without a
        // holder tag, that is not yet bound, are skipped.
        viewPager?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                val header = view.getTag(R.id.banner_item_position_tag)
                if (header is Holder<*>) {
                    if (ConfigHelper.isTestApiHost()) {
                        Debug.verbose(TAG, "onChildViewDetachedFromWindow holder = $header")
                    }
                    header.onViewDetached()
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {
                val header = view.getTag(R.id.banner_item_position_tag)
                if (header is Holder<*>) {
                    if (ConfigHelper.isTestApiHost()) {
                        Debug.verbose(TAG, "onChildViewAttachedToWindow holder = $header")
                    }
                    header.onViewAttached()
                }
            }
        })
    }

    /**
     * Scans the children currently laid out in parentView and returns the holder of the first one
     * whose real-position tag equals position. With the tripled loop data, several children can
     * share a real index, and the first found wins. Returns null before any holder was created or
     * when no such child is on screen.
     */
    private fun findHolder(position: Int): Holder<*>? {
        val parent = parentView ?: return null
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val currentP = child.getTag(R.id.banner_item_position_position)
            if (currentP is Int) {
                if (currentP == position) {
                    val holder = child.getTag(R.id.banner_item_position_tag)
                    if (holder is Holder<*>) {
                        return holder
                    }
                }
            }
        }
        return null
    }

    /**
     * Example: with 4 items and loop on, the pager sees 12 positions; with loop off it sees 4. An
     * empty or null list gives 0 either way.
     */
    override fun getItemCount(): Int {
        // 为了实现循环，把ViewPager的数据设置为3倍
        dataList?.let {
            if (it.size == 0) {
                return 0
            }
        }

        return if (loop) {
            (dataList?.size ?: 0) * 3
        } else {
            dataList?.size ?: 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return dataList?.let {
            // Maps the looped position back to the data, e.g. position 9 with 4 items reads item
            // 1; items that are not BannerBean get type 0.
            val item = it[position % it.size]
            if (item is BannerBean) {
                return item.type
            }
            return 0
        } ?: 0
    }

    open fun getRealItemCount(): Int {
        return dataList?.size ?: 0
    }

    fun isLoop(): Boolean {
        return loop
    }

    fun pauseCurrentHolder() {
        findHolder(currentPosition)?.onPause()
    }

    fun resumeCurrentHolder() {
        findHolder(currentPosition)?.onResume()
    }

    override fun onBindViewHolder(holder: Holder<T>, position: Int) {
        if (ConfigHelper.isTestApiHost()) {
            Debug.verbose(TAG, "onBindViewHolder position = $position holder = $holder")
        }

        // Returns without binding if the list is null; e.g. adapter position 6 with 4 items binds
        // item 2.
        val realPosition = position % (dataList ?: return).size

        // findHolder and the attach listener rely on these two tags, so they are set on every
        // bind, because recycled views still carry the previous item's values.
        holder.itemView.setTag(R.id.banner_item_position_tag, holder)
        holder.itemView.setTag(R.id.banner_item_position_position, realPosition)

        // The adapter position, not the real one, decides edge margins, so only the very first and
        // last of all looped positions get them.
        helper.applyItemLayout(holder.itemView, position, itemCount)

        // Both casts require every item to be a BannerBean, whatever T is.
        holder.setBannerBean(dataList!![realPosition] as BannerBean)
        holder.bindData(context, dataList!![realPosition])
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(OnPageClickListener(dataList!![realPosition] as BannerBean))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<T> {
        // Kept for bindData and findHolder; every call overwrites them with the latest parent.
        context = parent.context
        parentView = parent
        val holder = creator.createHolder(parent, viewType, helper)
        holder.setDataList(dataList)
        if (ConfigHelper.isTestApiHost()) {
            Debug.verbose(TAG, "onCreateViewHolder viewType = $viewType holder = $holder")
        }
        holder.setOnItemClickListener(itemClickListener)
        return holder
    }

    override fun onViewRecycled(holder: Holder<T>) {
        super.onViewRecycled(holder)
        holder.onViewRecycled()
        if (ConfigHelper.isTestApiHost()) {
            Debug.verbose(TAG, "onViewRecycled holder = $holder")
        }
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    inner class OnPageClickListener(private val bean: BannerBean?) : View.OnClickListener {
        override fun onClick(view: View) {
            itemClickListener?.onItemClick(bean)
        }
    }

    /**
     * Stores the index for later pause and resume, then tells the matching visible holder, if any,
     * which position is current.
     */
    open fun setCurrentItem(position: Int) {
        currentPosition = position
        findHolder(position)?.setCurrentPosition(position)
    }

    companion object {
        private const val TAG = "CBPageAdapter"
    }
}
