/*
 * Provides the base banner item: it sizes the card from the screen width, keeps the bound banner
 * in the item view's tag, and loads the cover with Glide between the showLoading and closeLoading
 * hooks. Its default task is a timer: startTask posts a runnable to the main thread for 3000 ms,
 * and if taskScheduled is still true when it fires, the callback gets onTaskFinished once.
 * pauseTask, stopTask and unbindViewHolderFromWindow clear the flag and remove the pending
 * runnable. Subclasses override the task methods and hooks while sharing taskScheduled and
 * coverView.
 */
package com.renvozo.library.mtsubxml.ui.banner

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.annotation.CallSuper
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubBanner
import com.renvozo.library.mtsubxml.util.dpToPx
import com.renvozo.library.mtsubxml.util.show
import java.util.concurrent.atomic.AtomicBoolean

/**
 * VIP Banner item view holder
 */
internal open class VipSubBannerViewHolder(
        val callback: OnVipSubBannerViewHolderCallback,
        itemView: View,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Not synchronized, so the first access must come from a single thread; bindCoverUI is the
     * only reader.
     */
    private val requestOptions by lazy(LazyThreadSafetyMode.NONE) {
        // The 2 dp rounded corners apply only when the image decodes to an animated WebP drawable,
        // and the same default background serves as both placeholder and error image.
        val transformation = WebpDrawableTransformation(RoundedCorners(dpToPx(2)))
        RequestOptions()
                .placeholder(R.drawable.mtsub_vip__bg_vip_sub_banner_item_default_background)
                .error(R.drawable.mtsub_vip__bg_vip_sub_banner_item_default_background)
                .optionalTransform(WebpDrawable::class.java, transformation)
    }

    /**
     * Bound to the main looper, so delayedTask always runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True from a task start until it is reported, paused or stopped; dispatchDelayedTask clears
     * it with getAndSet, so one start yields at most one report.
     */
    protected val taskScheduled = AtomicBoolean(false)

    /**
     * cover 显示的 image view
     */
    protected val coverView: ImageView

    init {
        SSLog.log("VipSubBannerViewHolder", "init layoutParams")
        itemView.findViewById<CardView>(R.id.mtsub_vip__ttv_banner_layout).let { cardView ->
            val screenWidth = getScreenWidth(cardView)
            // The card is the screen width less 32 dp, and its height follows a fixed ratio: at
            // 1080 px width with 32 dp equal to 96 px, the card is 984 px wide and 493 px tall.
            val realWidth = screenWidth - dpToPx(32)
            cardView.layoutParams.width = realWidth
            cardView.layoutParams.height = (realWidth * 0.50145775f).toInt()
        }

        coverView = itemView.findViewById(R.id.mtsub_vip__iv_banner_cover_show)
    }

    /**
     * 通过 view 的 bind 数据反查 banner item
     */
    val banner: VipSubBanner?
        get() = getBannerFromView(itemView)

    /**
     * 获取屏幕宽度
     */
    private fun getScreenWidth(view: View): Int {
        return view.resources.displayMetrics.widthPixels
    }

    /**
     * 是否可以运行任务
     */
    protected fun canRunTask() = callback.isTaskEnabled()

    /**
     * A single shared Runnable instance, so removeCallbacks cancels exactly the post made by
     * startTask.
     */
    private val delayedTask = Runnable {
        dispatchDelayedTask(this)
    }

    /**
     * 开始任务
     */
    open fun startTask() {
        SSLog.log("VipSubBannerViewHolder", "startTask")
        // 默认的调度任务，延迟后进行调度
        if (canRunTask() && !taskScheduled.getAndSet(true)) {
            handler.postDelayed(delayedTask, 3000)
        }
    }

    /**
     * 暂停任务
     */
    open fun pauseTask(invisible: Boolean) {
        SSLog.log("VipSubBannerViewHolder", "pauseTask")
        // 防止重复提交
        if (canRunTask() && taskScheduled.getAndSet(false)) {
            handler.removeCallbacks(delayedTask)
        }
    }

    /**
     * 停止任务
     */
    open fun stopTask() {
        SSLog.log("VipSubBannerViewHolder", "stopTask")
        // 防止重复提交
        if (taskScheduled.getAndSet(false) && canRunTask()) {
            handler.removeCallbacks(delayedTask)
        }
    }

    /**
     * 绑定 item 到 window
     */
    open fun bindViewHolderToWindow() {
    }

    /**
     * 解绑 item 到 window
     */
    @CallSuper
    open fun unbindViewHolderFromWindow() {
        SSLog.log("VipSubBannerViewHolder", "unbindViewHolderFromWindow")
        // Runs without conditions, so a detached item keeps no pending timer and no scheduled
        // flag.
        closeLoading()
        taskScheduled.set(false)
        handler.removeCallbacks(delayedTask)
    }

    /**
     * 绑定数据到 view holder 上
     */
    fun bindViewHolder(bannerDataItem: VipSubBanner) {
        SSLog.log("VipSubBannerViewHolder", "bindViewHolder")
        // The tag is set before the cover load, so banner already returns this item to
        // bindViewHolderToWindow and to subclasses.
        setBannerToView(itemView, bannerDataItem)
        bindCoverUI(bannerDataItem.getCoverUrl())
    }

    /**
     * 绑定 cover UI
     */
    protected open fun bindCoverUI(cover: String?) {
        SSLog.log("VipSubBannerViewHolder", "bindCoverUI($cover)")
        onCoverLoadStart()
        // clearOnDetach ties the request to coverView's attachment and clears it when the view
        // detaches.
        Glide.with(callback.getGlideOwner())
                .load(cover)
                .apply(requestOptions)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                    ): Boolean {
                        onCoverLoadComplete(false)
                        // Returning false here and in onResourceReady lets Glide still set the
                        // error drawable or the loaded image on coverView.
                        return false
                    }

                    override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                    ): Boolean {
                        onCoverLoadComplete(true)
                        return false
                    }
                })
                .into(coverView)
                .clearOnDetach()
    }

    /**
     * cover 开始加载
     */
    protected open fun onCoverLoadStart() {
        SSLog.log("VipSubBannerViewHolder", "onCoverLoadStart")
        // The cover is shown again on each load because the video subclass hides it once playback
        // starts.
        coverView.show()
        showLoading()
    }

    /**
     * 加载完成
     */
    protected open fun onCoverLoadComplete(success: Boolean) {
        SSLog.log("VipSubBannerViewHolder", "onCoverLoadComplete($success)")
        closeLoading()
    }

    /**
     * 展示加载中的动画
     */
    protected open fun showLoading() {
        SSLog.log("VipSubBannerViewHolder", "showLoading")
    }

    /**
     * 关闭加载中的动画
     */
    protected open fun closeLoading() {
        SSLog.log("VipSubBannerViewHolder", "closeLoading")
    }

    /**
     * 分发延迟任务
     */
    private fun dispatchDelayedTask(holder: VipSubBannerViewHolder) {
        // If pauseTask or stopTask cleared the flag before the delay ended, the runnable reports
        // nothing.
        if (holder.canRunTask()
                && holder.taskScheduled.getAndSet(false)
        ) {
            holder.callback.onTaskFinished(holder)
        }
    }

    companion object {
        fun getBannerFromView(view: View?): VipSubBanner? {
            // Returns null when the view is null, has no tag under this key, or holds a value of
            // another type.
            return view?.getTag(R.id.mtsub_vip__item_data_tag) as? VipSubBanner
        }

        fun setBannerToView(view: View?, bannerDataItem: VipSubBanner?) {
            view?.setTag(R.id.mtsub_vip__item_data_tag, bannerDataItem)
        }
    }
}
