/*
 * Binds one cell of the album thumbnail grid: the thumbnail, a video duration and tag, a check
 * mark and a disabled mask. A full bind reports media with a missing size, loads the thumbnail
 * through Glide, and then asks adapter.callback for the check and disabled state. A partial
 * refresh, with payload 1, touches only the check mark. Taps are debounced with
 * BaseActivity.isFastClick and routed to the callback. When the callback is null, the check view
 * and the mask keep their previous state and the click handlers do nothing.
 */
package com.renvozo.vchatbeauty.album.adapter.viewholder

import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.renvozo.vchatbeauty.album.AlbumMainActivity
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.adapter.AlbumThumbAdapter
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.glide.GlideExt
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.library.baseapp.base.BaseViewHolder

class MediaViewHolder(view: View, private val adapter: AlbumThumbAdapter) : BaseViewHolder(view) {

    val thumbnail = view.findViewById<ImageView>(R.id.iv_media_thumbnail)
    private val checkView = view.findViewById<ImageView>(R.id.iv_album_check)
    private val durationText = view.findViewById<TextView>(R.id.tv_video_duration)
    private val disableMask = view.findViewById<View>(R.id.v_album_disable_mask)
    private val videoTag = view.findViewById<ImageView>(R.id.iv_album_video_tag)

    init {
        checkView.setOnClickListener { onCheckClick(this, it) }
        disableMask.setOnClickListener { onDisableMaskClick(this, it) }
        itemView.setOnClickListener { onItemClick(this, it) }
    }

    private fun updateCheckState(media: AlbumMedia) {
        // Without a callback, the check view's visibility and icon stay as the last bind left
        // them.
        val checkCallback = adapter.callback ?: return
        if (checkCallback.isCheckVisible(media)) {
            if (checkCallback.isChecked(media)) {
                checkView.setImageResource(R.drawable.album_checked_tag)
                // onChecked fires on every bind of a checked item, not only on a user tap, so the
                // callback hears about it again each time the cell rebinds.
                checkCallback.onChecked(media, bindingAdapterPosition)
            } else {
                checkView.setImageResource(R.drawable.album_un_checked_tag)
            }
            checkView.visibility = View.VISIBLE
        } else {
            checkView.visibility = View.GONE
        }
    }

    private fun updateDisableMask(media: AlbumMedia) {
        val checkCallback = adapter.callback ?: return
        disableMask.visibility = if (checkCallback.isDisabled(media)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun getItem(position: Int): AlbumMedia {
        return adapter.getItem(position)!!
    }

    override fun onBind(position: Int) {
        val media = getItem(position)
        // A zero in either dimension triggers the report; it passes bindingAdapterPosition, not
        // the position argument.
        if (media.width == 0 || media.height == 0) {
            adapter.callback?.onSizeMissing(media, bindingAdapterPosition)
        }
        // 类型 0 为图片，1 为视频
        when (media.type) {
            0 -> {
                durationText.visibility = View.GONE
                videoTag.visibility = View.GONE
            }
            1 -> {
                durationText.visibility = View.VISIBLE
                // The duration is in milliseconds and is cut to whole seconds, e.g. 75000 → 75 →
                // "01:15".
                durationText.text = DateUtils.formatElapsedTime(media.duration / 1000)
                videoTag.visibility = View.VISIBLE
                videoTag.setImageResource(R.drawable.album_video_tag)
            }
        }
        // A cross-fade plays when the bitmap arrives, and the adapter's shared requestOptions are
        // applied on top of it.
        GlideExt.getRequestManager(adapter.fragment)?.asBitmap()?.load(media.imageUri)
            ?.transition(BitmapTransitionOptions().crossFade())
            ?.apply(adapter.requestOptions)
            ?.into(thumbnail)

        updateCheckState(media)
        updateDisableMask(media)
    }

    override fun onBindPayloads(position: Int, payloads: List<Any>) {
        // Payloads other than the Int 1 are ignored; if 1 appears twice, the check mark is updated
        // twice.
        for (payload in payloads) {
            // 1 表示选中状态需要刷新
            if (payload is Int && payload == 1) {
                updateCheckState(getItem(position))
            }
        }
    }

    companion object {

        private fun onCheckClick(holder: MediaViewHolder, view: View) {
            // 防止点击速度过快
            if (BaseActivity.isFastClick(300L)) return
            holder.adapter.callback?.onCheckClick(holder.getItem(), holder.bindingAdapterPosition, AlbumMainActivity.MultipleSelectableFrom.FROM_ALBUM_THUMB_FRAGMENT)
        }

        private fun onDisableMaskClick(holder: MediaViewHolder, view: View) {
            // A visible mask covers the cell and takes its taps, so tapping a disabled item
            // reports it instead of opening or checking it.
            holder.adapter.callback?.onDisabledClick(holder.getItem())
        }

        private fun onItemClick(holder: MediaViewHolder, view: View) {
            val media = holder.getItem()
            val callback = holder.adapter.callback ?: return
            // Both modes debounce the same way; multiple mode goes to onMultipleItemClick, and
            // single mode goes to onSingleItemClick, which also receives the holder.
            if (callback.isMultipleMode()) {
                if (!BaseActivity.isFastClick(800L)) {
                    callback.onMultipleItemClick(media, holder.bindingAdapterPosition)
                }
            } else {
                if (!BaseActivity.isFastClick(800L)) {
                    callback.onSingleItemClick(media, holder.bindingAdapterPosition, holder, AlbumMainActivity.MultipleSelectableFrom.FROM_ALBUM_THUMB_FRAGMENT)
                }
            }
        }
    }
}
