/*
 * Computes a transform matrix from the view's own size, the video's size and rotation, and the
 * chosen ScaleType. Each setter and each view resize stores its value and recomputes the
 * transform, so the order in which they arrive doesn't matter. Until both sizes are known, the
 * transform is left unchanged.
 */
package com.renvozo.meipaimv.mediaplayer.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.TextureView
import com.renvozo.meipaimv.mediaplayer.scale.ScaleType

/** A TextureView that scales the video in it (by its size and rotation) as its scale type says. */
open class VideoTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TextureView(context, attrs, defStyle) {

    var scaleType: ScaleType = ScaleType.FIT_CENTER
        private set
    var videoWidth = 0
        private set
    var videoHeight = 0
        private set
    var videoRotation = 0
        private set

    /**
     * The JVM name differs because the property's private setter already has the signature
     * setScaleType(ScaleType).
     */
    @JvmName("applyScaleType")
    fun setScaleType(type: ScaleType) {
        scaleType = type
        updateTransform()
    }

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        updateTransform()
    }

    fun setVideoRotation(rotation: Int) {
        videoRotation = rotation
        updateTransform()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateTransform()
    }

    private fun updateTransform() {
        val viewW = width.toFloat()
        val viewH = height.toFloat()
        if (viewW <= 0 || viewH <= 0 || videoWidth <= 0 || videoHeight <= 0) return
        // Rotations of 90 or 270 swap width and height for fitting. For example, 1920x1080 at 90
        // fits as 1080x1920.
        val rotated = videoRotation % 180 != 0
        val vw = if (rotated) videoHeight.toFloat() else videoWidth.toFloat()
        val vh = if (rotated) videoWidth.toFloat() else videoHeight.toFloat()
        // The texture is stretched to the view first; scale back to the video's aspect.
        val fit = minOf(viewW / vw, viewH / vh)
        val crop = maxOf(viewW / vw, viewH / vh)
        val (sx, sy) = when (scaleType) {
            ScaleType.FIT_XY -> 1f to 1f
            ScaleType.CENTER_CROP -> videoWidth * crop / viewW to videoHeight * crop / viewH
            // Like FIT_CENTER, but never enlarges past the video's own pixel size.
            ScaleType.CENTER_INSIDE -> minOf(1f, fit).let { s -> videoWidth * s / viewW to videoHeight * s / viewH }
            // For example, with a 1080x1920 view and a 1920x1080 video, fit is 0.5625, so sx is 1
            // and sy is about 0.316. The result is a full-width band centred vertically.
            ScaleType.FIT_CENTER -> videoWidth * fit / viewW to videoHeight * fit / viewH
        }
        val matrix = Matrix()
        // Scaling and rotation pivot on the view's centre, which keeps the picture centred.
        matrix.setScale(sx, sy, viewW / 2, viewH / 2)
        if (videoRotation != 0) matrix.postRotate(videoRotation.toFloat(), viewW / 2, viewH / 2)
        setTransform(matrix)
    }
}
