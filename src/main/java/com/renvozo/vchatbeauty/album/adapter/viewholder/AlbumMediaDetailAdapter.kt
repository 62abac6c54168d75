/*
 * Shows album media at full size with one picture holder per item, and reports the load of one
 * chosen item back to its host. Only the item at highlightPosition gets the Glide listener;
 * binding it clears initialLoad, and the listener's success or failure sets it again before
 * calling the host. applyImageMatrix sizes or pads a holder's image from viewWidth, viewHeight and
 * padding, so these must be set before it runs.
 */
package com.renvozo.vchatbeauty.album.adapter.viewholder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.library.baseapp.base.BaseViewHolder
import com.renvozo.vchatbeauty.library.baseapp.base.VChatBaseAdapter

open class AlbumMediaDetailAdapter(
        val context: Context?,
        mData: List<AlbumMedia>,
        val callback: AdapterCallback
) : VChatBaseAdapter<AlbumMedia>(mData) {
    var focusedPosition = RecyclerView.NO_POSITION
    private var prevPosition = -1
    var initialLoad = true
    /**
     * Both sizes stay -1 until the host sets them.
     */
    var viewWidth = -1

    var viewHeight = -1

    /**
     * Space kept clear around the image; it is applied as content padding, or subtracted from the
     * view size in fit mode.
     */
    var padding = Rect()

    var highlightPosition: Int = -1

    var fitScreen = false

    companion object {}

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): BaseViewHolder {
        return MediaDetailPictureViewHolder(
                VChatBaseAdapter.inflateView(R.layout.item_album_detail_picture, parent),
                this
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (highlightPosition == position) {
            initialLoad = false
        }
        super.onBindViewHolder(holder, position)
    }

    private val requestListener: RequestListener<Bitmap> =
            object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                ): Boolean {
                    initialLoad = true
                    callback.onLoadFailed()
                    // Returning false lets Glide go on to show the error drawable on the target,
                    // so the listener only observes the result.
                    return false
                }

                override fun onResourceReady(
                        bitmap: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                ): Boolean {
                    initialLoad = true
                    callback.onCoverResourceReady()
                    return false
                }
            }

    override fun getItemViewType(position: Int): Int {
        // The view type is the media's type; onCreateViewHolder ignores it and always builds a
        // picture holder, but distinct types still keep separate recycle pools.
        return data[position].type
    }

    // Only the highlighted item reports its load result to the callback.
    fun getListenerForPosition(position: Int): RequestListener<Bitmap>? {
        return if (position == highlightPosition) {
            requestListener
        } else {
            null
        }
    }

    fun applyImageMatrix(viewHolder: MediaDetailPictureViewHolder) {
        val matrixLayer = viewHolder.imageView.imageMatrixLayer
        if (fitScreen) {
            // Fit mode gives the layer the view size minus padding: 1080x1920 with 100 top and 200
            // bottom padding gives 1080x1620, and sizes left at -1 would come out negative.
            matrixLayer.setCustomSize(
                    viewWidth - padding.left - padding.right,
                    viewHeight - padding.top - padding.bottom
            )
        } else {
            matrixLayer.setContentPadding(padding)
        }
    }

    interface AdapterCallback {
        fun onCoverResourceReady()
        fun onPictureClick()
        fun onLoadFailed()
        fun getRecyclerView(): RecyclerView?

        /** A tap beside the picture: taken as a tap on it. */
        fun onBlankTap() = onPictureClick()
    }
}
