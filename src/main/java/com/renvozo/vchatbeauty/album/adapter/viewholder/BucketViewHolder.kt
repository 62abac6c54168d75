/*
 * Binds one album bucket row (name, count and a cover loaded by Glide with the adapter's shared
 * options) and forwards row clicks to the adapter's listener. The count is the total media count,
 * or image and video counts through a string resource when the adapter's formatCount is set.
 */
package com.renvozo.vchatbeauty.album.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.adapter.AlbumBucketAdapter
import com.renvozo.vchatbeauty.album.bean.AlbumBucket
import com.renvozo.vchatbeauty.glide.GlideExt
import com.renvozo.vchatbeauty.library.baseapp.base.BaseViewHolder

/**
 * view holder for media bucket item.
 */
class BucketViewHolder(view: View, private val adapter: AlbumBucketAdapter) : BaseViewHolder(view) {

    private val coverImage: ImageView = view.findViewById(R.id.iv_album_bucket_cover)
    private val nameText: TextView = view.findViewById(R.id.tv_album_bucket_name)
    private val countText: TextView = view.findViewById(R.id.tv_album_bucket_count)

    init {
        itemView.setOnClickListener { view: View -> handleItemClick(this, view) }
    }

    private fun handleItemClick(vh: BucketViewHolder, view: View) {
        vh.adapter.itemClickListener?.let {
            // bindingAdapterPosition is read at click time, so a row that has moved reports its
            // current index; with no listener set, the click does nothing.
            it.onBucketClick(vh.getItem(), vh.bindingAdapterPosition)
        }
    }

    override fun getItem(position: Int): AlbumBucket {
        // The !! turns a null from the adapter into a NullPointerException.
        return adapter.getItem(position)!!
    }

    override fun onBind(position: Int) {
        val albumBucket = getItem(position)
        val numText = if (adapter.formatCount) {
            String.format(bucketCountFormat, albumBucket.imageCount, albumBucket.videoCount)
        } else {
            albumBucket.mediaCount.toString()
        }
        countText.text = numText
        nameText.text = albumBucket.name
        GlideExt.getRequestManager(adapter.fragment)?.load(albumBucket.cover)?.apply(adapter.requestOptions)?.into(coverImage)
    }

    companion object {
        /**
         * Read once when the class is first used, so ResourcesUtils must resolve strings by then;
         * the format takes the image count, then the video count.
         */
        private val bucketCountFormat: String = ResourcesUtils.getString(R.string.album_bucket_count_format)
    }
}
