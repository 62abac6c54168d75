/*
 * Shows one full-size album picture inside a zoomable gesture view, as one page of a RecyclerView.
 * The constructor sizes the page from the adapter's width and height and wires up taps and finger
 * tracking. onBind resets the zoom, then loads the bitmap through Glide with the adapter's
 * listener for that position, and onViewRecycled clears the request. While a finger is down, the
 * parent RecyclerView is told not to intercept touches, so pan and pinch go to the image. A tap
 * off the picture resets the scale and reports a blank tap.
 */
package com.renvozo.vchatbeauty.album.adapter.viewholder

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.request.RequestListener
import com.renvozo.vchatbeauty.album.R
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.glide.GlideExt
import com.renvozo.vchatbeauty.library.baseapp.base.BaseViewHolder
import com.renvozo.vchatbeauty.widget.gestureImage.GestureImageView

class MediaDetailPictureViewHolder(
    itemView: View,
    val adapter: AlbumMediaDetailAdapter
) : BaseViewHolder(itemView) {

    val imageView: GestureImageView = itemView.findViewById(R.id.iv_picture)
    private val container: View? = itemView.findViewById(R.id.container)

    init {
        container?.run {
            // A value of -1 means the adapter gives no fixed size, so the inflated layout's
            // dimension is kept.
            if (adapter.viewWidth != -1) {
                layoutParams.width = adapter.viewWidth
            }
            if (adapter.viewHeight != -1) {
                layoutParams.height = adapter.viewHeight
            }
        }
        // The cast requires the image view's parent to give it margin layout params; any other
        // kind throws ClassCastException here.
        val marginLayoutParams = imageView.layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.topMargin = adapter.focusedPosition
        imageView.layoutParams = marginLayoutParams

        itemView.setOnClickListener { onItemClick(this, it) }
        adapter.applyImageMatrix(this)

        imageView.setOnFingerListener(object : GestureImageView.OnFingerListener {
            override fun onFingerDown() {
                // Keeps the RecyclerView from taking over the gesture, so a drag pans the picture
                // instead of scrolling to the next page.
                adapter.callback.getRecyclerView()?.requestDisallowInterceptTouchEvent(true)
            }

            override fun onFingerUp() {
                adapter.callback.getRecyclerView()?.requestDisallowInterceptTouchEvent(false)
            }

            override fun onMajorFingerUp(upEvent: MotionEvent) {
                super.onMajorFingerUp(upEvent)
                // Only a release outside the drawn image bounds counts as a blank tap; a release
                // on the picture keeps its current zoom.
                if (!imageView.imageMatrixLayer.isPointInImage(upEvent)) {
                    // 将图片恢复到初始位置
                    imageView.imageMatrixLayer.restoreScale()
                    adapter.callback.onBlankTap()
                }
            }
        })
    }

    override fun getItem(position: Int): AlbumMedia {
        // The !! throws if the adapter has no item at that position.
        return adapter.getItem(position)!!
    }

    fun loadImage(item: AlbumMedia, listener: RequestListener<Bitmap>?) {
        // If getRequestManager yields null, the whole chain is skipped and the view keeps what it
        // already shows.
        GlideExt.getRequestManager(adapter.context)?.asBitmap()?.load(item.imageUri)
            ?.listener(listener)
            ?.into(imageView)
    }

    fun resetImageMatrix() {
        imageView.imageMatrixLayer.restoreScale()
    }

    override fun onBind(position: Int) {
        // Resetting before the load keeps a recycled holder from carrying the previous page's zoom
        // onto the new picture.
        imageView.imageMatrixLayer.restoreScale()
        loadImage(getItem(position), adapter.getListenerForPosition(position))
    }

    override fun onViewRecycled() {
        // Clearing cancels any pending load, so a late result cannot land in a view that now shows
        // another item.
        GlideExt.getRequestManager(imageView.context)?.clear(imageView)
    }

    companion object {

        private fun onItemClick(holder: MediaDetailPictureViewHolder, view: View) {
            // 将图片恢复到初始位置
            holder.imageView.imageMatrixLayer.restoreScale()
            holder.adapter.callback.onBlankTap()
        }
    }
}
