/*
 * Shows one chosen item in the selected-media strip: a 64 dp cover, a cancel button and, for
 * videos, a duration. The cancel button and the cover's scale move together: a visible button
 * means normal scale, and a hidden button means the cover is enlarged by the per-holder animator.
 * onBind always returns the cell to the visible-button state. A cancel tap is reported to the
 * callback, tagged as coming from the select-album fragment.
 */
package com.renvozo.vchatbeauty.album.adapter.viewholder

import android.animation.ValueAnimator
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renvozo.vchatbeauty.album.AlbumMainActivity
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.adapter.AlbumSelectMediaAdapter
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.glide.GlideExt
import com.renvozo.vchatbeauty.library.baseapp.base.BaseViewHolder
import com.renvozo.vchatbeauty.utils.dpToPx

class SelectedMediaViewHolder(
    private val view: View,
    private val adapter: AlbumSelectMediaAdapter
) : BaseViewHolder(view) {

    private val coverImage: ImageView = view.findViewById(R.id.iv_selected_media_cover)
    private val cancelImage: ImageView = view.findViewById(R.id.iv_selected_media_cancel)
    private val durationText: TextView = view.findViewById(R.id.tv_video_duration)
    /**
     * 70/64 ≈ 1.094, which grows the 64 dp cover to look about 70 dp wide.
     */
    private val selectedScale = 70f / 64f
    /**
     * One animator per holder drives both axes; start() grows the cover and reverse() shrinks it.
     */
    private val scaleAnimator = ValueAnimator.ofFloat(1f, selectedScale).apply {
        addUpdateListener {
            val scale = it.animatedValue as Float
            coverImage.scaleX = scale
            coverImage.scaleY = scale
        }
    }

    init {
        cancelImage.setOnClickListener { onCancelClick(this, it) }
    }

    override fun getItem(position: Int): AlbumMedia {
        return adapter.getItem(position)!!
    }

    fun showCancelImage() {
        cancelImage.visibility = View.VISIBLE
        // Skipped when the cover is already at 1, so a fresh or already-shrunk cover does not
        // replay the shrink.
        if (coverImage.scaleX != 1f) {
            scaleAnimator.reverse()
        }
    }

    fun hideCancelImage() {
        cancelImage.visibility = View.INVISIBLE
        // Skipped when the cover is already enlarged, so repeated calls do not restart the growth.
        if (coverImage.scaleX != selectedScale) {
            scaleAnimator.start()
        }
    }

    override fun onBind(position: Int) {
        val media = getItem(position)
        // Each bind restores the normal scale and visible button, so recycled holders do not keep
        // the enlarged state.
        showCancelImage()

        if (media.isVideo()) {
            durationText.visibility = View.VISIBLE
            // The duration is in milliseconds and is cut to whole seconds before formatting.
            durationText.text = DateUtils.formatElapsedTime(media.duration / 1000)
        } else {
            durationText.visibility = View.GONE
        }

        GlideExt.getRequestManager(adapter.mFragment)
            ?.load(media.imageUri)
            ?.placeholder(R.drawable.album_empty_photo_ic)
            ?.error(R.drawable.album_empty_photo_ic)
            ?.override(64f.dpToPx(), 64f.dpToPx())
            ?.into(coverImage)

    }

    companion object {

        private fun onCancelClick(holder: SelectedMediaViewHolder, view: View) {
            // -1 is RecyclerView.NO_POSITION, meaning the holder is no longer bound to an adapter
            // position, so getItem cannot be used.
            if (holder.bindingAdapterPosition == -1) return
            holder.adapter.callback?.onCancelSelected(
                holder.getItem(),
                holder.bindingAdapterPosition,
                AlbumMainActivity.MultipleSelectableFrom.FROM_SELECT_ALBUM_FRAGMENT
            )
        }
    }
}
