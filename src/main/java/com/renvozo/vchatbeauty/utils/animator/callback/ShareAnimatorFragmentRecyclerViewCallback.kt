package com.renvozo.vchatbeauty.utils.animator.callback

import android.graphics.Rect
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.renvozo.vchatbeauty.data.bean.PreViewInfoBean

/**
 * A list of thumbnails that opens the preview pages of its items with a shared transition.
 */
interface ShareAnimatorFragmentRecyclerViewCallback<T> {
    fun getRecyclerView(): RecyclerView?

    fun getShareImageView(viewHolder: RecyclerView.ViewHolder): ImageView?

    fun getShareView(viewHolder: RecyclerView.ViewHolder): android.view.View?

    fun getItem(position: Int): T

    fun getCurrentPosition(): Int

    fun setCurrentPosition(position: Int)

    fun getOrientation(): Int

    fun T.getItemHeight(): Int

    fun T.getItemWidth(): Int

    fun getThumbScaleType(): ImageView.ScaleType

    fun getShareAnimatorCallback(): ShareAnimatorCallback?

    fun getRequestOptions(): RequestOptions

    /** A tap on the item at position; true when it opened a preview. */
    fun onItemClick(position: Int, viewHolder: RecyclerView.ViewHolder, shareAnimatorBean: T): Boolean

    fun configPreViewInfo(preViewInfoBean: PreViewInfoBean, item: T?)

    /** Describes where the preview of item starts: its thumbnail's bounds on screen and its size. */
    fun buildPreViewInfo(viewHolder: RecyclerView.ViewHolder, item: T): PreViewInfoBean {
        val rect = Rect()
        (getShareImageView(viewHolder) ?: viewHolder.itemView).getGlobalVisibleRect(rect)
        val info = PreViewInfoBean(viewHolder.bindingAdapterPosition, rect, item.getItemWidth(), item.getItemHeight())
        configPreViewInfo(info, item)
        return info
    }

    /** Opens the preview pages at position; previewType and previewFrom say which preview and from where. */
    fun startPreview(position: Int, info: PreViewInfoBean, path: String, previewType: Int, previewFrom: Int): Boolean {
        val callback = getShareAnimatorCallback() ?: return false
        setCurrentPosition(position)
        info.path = path
        return callback.startPreview(position, info, path)
    }

    /** Brings the item at position into view. */
    fun selectPosition(position: Int) {
        if (position < 0) return
        getRecyclerView()?.scrollToPosition(position)
    }

    /** The transition back from the preview ended. */
    fun onShareAnimatorEnd() {
        selectPosition(getCurrentPosition())
    }
}
