package com.renvozo.vchatbeauty.data.bean

import android.graphics.Rect
import android.widget.ImageView

/**
 * Where a preview starts from: the item's position, the on-screen bounds of its thumbnail, the
 * media's size and path, and how the thumbnail and the preview scale their image.
 */
class PreViewInfoBean(
    var position: Int = -1,
    var thumbRect: Rect = Rect(),
    var width: Int = 0,
    var height: Int = 0,
    var path: String? = null
) {
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
    var targetScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
}
