package com.renvozo.vchatbeauty.utils.animator.callback

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.request.RequestOptions
import com.renvozo.vchatbeauty.data.bean.PreViewInfoBean

/**
 * Preview pages opened from a list of thumbnails with a shared transition: the transition plays
 * into the page at the opened position, and back out of the page shown.
 */
interface ShareAnimatorFragmentViewPagerCallback<T> {
    fun getRecyclerView(): RecyclerView?

    fun getViewPager(): ViewPager2?

    fun getFragmentView(): View?

    fun getScaleType(): ImageView.ScaleType

    fun T.getImagePath(): String

    fun T.getMediaWidth(): Int

    fun T.getMediaHeight(): Int

    fun getOrientation(): Int

    fun getRequestOptions(): RequestOptions

    fun getMediaAt(index: Int): T?

    fun hasNoItems(): Boolean

    fun isCoverDisabled(): Boolean

    /** The size (width, height) a page is laid out at. */
    fun getPageSize(itemView: View): Pair<Int, Int>

    /** The insets of the picture inside a page. */
    fun getTransitionRect(media: T, position: Int, length: Int): Rect

    fun getItemContainer(holder: RecyclerView.ViewHolder): View?

    fun getItemImageView(holder: RecyclerView.ViewHolder): ImageView?

    fun getShareAnimatorCallback(): ShareAnimatorCallback?

    fun onPreViewInfoCreated(preViewInfoBean: PreViewInfoBean, shareAnimatorBean: T, index: Int, length: Int)

    fun onShareAnimatorStart(callback: ShareAnimatorCallback, duration: Int)

    fun onShareAnimatorEnd(callback: ShareAnimatorCallback, duration: Int)

    /** The page's picture loaded (or failed to): the transition may play. */
    fun onCoverResourceReady()

    fun onLoadFailed()

    /** Readies the pages for a transition: they stay still and hidden until it plays. */
    fun prepareTransition() {
        if (isCoverDisabled()) return
        getViewPager()?.isUserInputEnabled = false
        getViewPager()?.alpha = 0f
    }

    /** Describes the page at index (of length) as the transition's end. */
    fun createPreViewInfo(media: T, index: Int, length: Int): PreViewInfoBean {
        val rect = getTransitionRect(media, index, length)
        val info = PreViewInfoBean(index, rect, media.getMediaWidth(), media.getMediaHeight(), media.getImagePath())
        info.targetScaleType = getScaleType()
        onPreViewInfoCreated(info, media, index, length)
        return info
    }

    fun onShareAnimationPrepared(bean: PreViewInfoBean, media: T?) {}

    /** Plays the transition into the page at position. */
    fun playShareAnimation(position: Int) {
        if (position < 0) return
        val media = getMediaAt(position) ?: return
        val bean = createPreViewInfo(media, position, 1)
        onShareAnimationPrepared(bean, media)
        if (!onShareAnimatorReady(position, bean, media.getImagePath(), bean.thumbRect.left, bean.thumbRect.top)) {
            getShareAnimatorCallback()?.playEnterAnimation(this, position)
        }
    }

    /** Called before the transition plays; true when it was handled here instead. */
    fun onShareAnimatorReady(position: Int, bean: PreViewInfoBean, uri: String, fromX: Int, fromY: Int): Boolean = false

    /** The image view the transition moves: the current page's picture. */
    fun getTransitionImageView(type: Int): ImageView? {
        val pager = getViewPager() ?: return null
        val holder = getRecyclerView()?.findViewHolderForLayoutPosition(pager.currentItem) ?: return null
        return getItemImageView(holder)
    }

    /** The page changed to item. */
    fun onPageChanged(item: Int) {}

    /** Back was pressed on the pages: they close with the transition back. True when handled. */
    fun onBackPressed(): Boolean {
        val callback = getShareAnimatorCallback() ?: return false
        callback.exitPreview(getViewPager()?.currentItem ?: -1)
        return true
    }
}
