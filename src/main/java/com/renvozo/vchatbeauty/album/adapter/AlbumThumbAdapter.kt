/*
 * Backs a grid of media thumbnails and creates MediaViewHolder rows that load through the shared
 * Glide options built in init. The decode size is one screen side split by the column count.
 * getThumbView gives callers a holder's thumbnail ImageView, or null for any other holder type.
 */
package com.renvozo.vchatbeauty.album.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.adapter.viewholder.MediaViewHolder
import com.renvozo.vchatbeauty.album.callback.MultipleSelectableItemCallback
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.library.baseapp.base.BaseViewHolder
import com.renvozo.vchatbeauty.library.baseapp.base.VChatBaseAdapter

class AlbumThumbAdapter(mData: MutableList<AlbumMedia>,
                        private val mFragment: Fragment,
                        private var landscape: Boolean,
                        private var columnCount: Int)
    : VChatBaseAdapter<AlbumMedia>(mData) {
    var callback: MultipleSelectableItemCallback? = null
    /**
     * Set in init before any row is created; calling initRequestOptions again replaces it for
     * later loads only.
     */
    lateinit var requestOptions: RequestOptions

    val fragment: Fragment
        get() = mFragment

    init {
        initRequestOptions()
    }

    fun initRequestOptions() {
        val bannerWidth = if (landscape) DeviceUtils.getScreenHeight() else DeviceUtils.getScreenWidth()
        // Unlike the bucket grid, no spacing is subtracted here: 1080 / 4 = 270 pixels with
        // integer division, and override(photoWidth) then asks Glide for a square of that size.
        val photoWidth = (bannerWidth) / (columnCount)
        val emptyPhotoRes = R.drawable.album_empty_photo_ic
        requestOptions = RequestOptions().apply {
            placeholder(emptyPhotoRes)
            error(emptyPhotoRes)
            override(photoWidth)
        }
    }

    fun getThumbView(viewHolder: RecyclerView.ViewHolder): ImageView? {
        return if (viewHolder is MediaViewHolder) viewHolder.thumbnail else null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return MediaViewHolder(VChatBaseAdapter.inflateView(R.layout.item_album_thumb_media, parent), this)
    }

    companion object
}
