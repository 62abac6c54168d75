/*
 * Feeds album buckets to a RecyclerView and creates a BucketViewHolder for each row, which reads
 * this adapter's click listener, count mode, fragment and Glide options while binding. The Glide
 * options are built once in init from the screen size and column count, so every cover is decoded
 * at the cell size of the grid.
 */
package com.renvozo.vchatbeauty.album.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.RequestOptions
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.album.adapter.viewholder.BucketViewHolder
import com.renvozo.vchatbeauty.album.bean.AlbumBucket
import com.renvozo.vchatbeauty.album.fragment.AlbumBucketFragment
import com.renvozo.vchatbeauty.library.baseapp.base.BaseViewHolder
import com.renvozo.vchatbeauty.library.baseapp.base.VChatBaseAdapter

class AlbumBucketAdapter(mData: MutableList<AlbumBucket>, private val mFragment: Fragment,
                         private var landscape: Boolean, private var columnCount: Int)
    : VChatBaseAdapter<AlbumBucket>(mData) {
    var itemClickListener: IOnBucketItemClickListener? = null
    var formatCount = false
        private set
    lateinit var requestOptions: RequestOptions
    val fragment: Fragment
        get() = mFragment

    init {
        initRequestOptions()
    }

    fun initRequestOptions() {
        val bannerWidth = if (landscape) DeviceUtils.getScreenHeight() else DeviceUtils.getScreenWidth()
        // The row width, minus two edge gaps and the gaps between columns, is split evenly with
        // integer division. For example, width 1080, edge 16, item 8 and 3 columns give (1080 - 32
        // - 16) / 3 = 344; columnCount must be above zero.
        val photoWidth = (bannerWidth - AlbumBucketFragment.getEdgeSpacing() * 2 - (columnCount - 1) * AlbumBucketFragment.getItemSpacing()) / columnCount
        val emptyPhotoRes = R.drawable.album_empty_photo_ic
        requestOptions = RequestOptions().apply {
            placeholder(emptyPhotoRes)
            error(emptyPhotoRes)
            override(photoWidth)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BucketViewHolder(VChatBaseAdapter.inflateView(R.layout.item_album_bucket, parent), this)
    }

    interface IOnBucketItemClickListener {
        fun onBucketClick(albumBucket: AlbumBucket, position: Int)
    }
}
