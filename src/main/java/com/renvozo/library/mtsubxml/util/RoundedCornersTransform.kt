/*
 * Draws the source through a clamped BitmapShader into a pooled bitmap of the same size, filling
 * only a rounded-rect path. updateDiskCacheKey, equals and hashCode are all built from radius and
 * the four flags, so Glide treats transforms with equal settings as one.
 */
package com.renvozo.library.mtsubxml.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * A Glide transformation that rounds the picture's corners by radius (px), each corner on its own
 * flag.
 */
class RoundedCornersTransform(
    context: Context,
    private val radius: Float,
    private val isLeftTop: Boolean = true,
    private val isRightTop: Boolean = true,
    private val isLeftBottom: Boolean = true,
    private val isRightBottom: Boolean = true
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Sized from toTransform, not from outWidth/outHeight, so radius is applied at the
        // source's own pixel size.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        fun r(on: Boolean) = if (on) radius else 0f
        // Radii come in x,y pairs, clockwise from top-left: top-left, top-right, bottom-right,
        // bottom-left. A cleared flag gives a square corner. For example, radius 12 with only the
        // top flags gives 12,12,12,12,0,0,0,0.
        val radii = floatArrayOf(
            r(isLeftTop), r(isLeftTop), r(isRightTop), r(isRightTop),
            r(isRightBottom), r(isRightBottom), r(isLeftBottom), r(isLeftBottom)
        )
        val path = Path()
        path.addRoundRect(RectF(0f, 0f, toTransform.width.toFloat(), toTransform.height.toFloat()), radii, Path.Direction.CW)
        Canvas(result).drawPath(path, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Must cover every field, or a cached result made with another radius or other corners
        // would be reused.
        messageDigest.update("RoundedCornersTransform$radius$isLeftTop$isRightTop$isLeftBottom$isRightBottom".toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is RoundedCornersTransform && other.radius == radius &&
        other.isLeftTop == isLeftTop && other.isRightTop == isRightTop &&
        other.isLeftBottom == isLeftBottom && other.isRightBottom == isRightBottom

    /**
     * Built from the same string as the cache key, so transforms that are equal also have equal
     * hashes.
     */
    override fun hashCode(): Int = "RoundedCornersTransform$radius$isLeftTop$isRightTop$isLeftBottom$isRightBottom".hashCode()
}
