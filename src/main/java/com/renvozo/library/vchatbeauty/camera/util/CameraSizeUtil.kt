package com.renvozo.library.vchatbeauty.camera.util

import com.renvozo.library.media.camera.common.PictureSize
import com.renvozo.library.media.camera.common.PreviewSize
import com.renvozo.library.media.camera.common.Size
import com.renvozo.library.media.camera.hub.util.DefaultCameraSizeUtil
import kotlin.math.abs

/**
 * Picks camera sizes by aspect ratio (the long side over the short side): the largest size whose
 * ratio matches within 0.05.
 */
object CameraSizeUtil {
    private const val RATIO_TOLERANCE = 0.05f

    fun isRatioEqual(ratio: Float, target: Float): Boolean = abs(ratio - target) <= RATIO_TOLERANCE

    fun findPreviewSize(sizes: List<PreviewSize>?, ratio: Float): PreviewSize? = findLargest(sizes, ratio)

    fun findPictureSize(sizes: List<PictureSize>?, ratio: Float): PictureSize? =
        DefaultCameraSizeUtil.findPictureSize(sizes, ratio, Int.MAX_VALUE)

    /**
     * The target preview size for the ratio when the camera's own size is not limited: none is
     * preset, so null (the camera's preview size stays and no zoom is set).
     */
    @Suppress("UNUSED_PARAMETER")
    fun defaultPreviewSize(ratio: Float): PreviewSize? = null

    private fun <T : Size> findLargest(sizes: List<T>?, ratio: Float): T? {
        var best: T? = null
        sizes?.forEach { size ->
            val longSide = maxOf(size.width, size.height)
            val shortSide = minOf(size.width, size.height)
            if (shortSide <= 0 || !isRatioEqual(longSide * 1f / shortSide, ratio)) {
                return@forEach
            }
            if (best == null || size.width * size.height > best!!.width * best!!.height) {
                best = size
            }
        }
        return best
    }
}
