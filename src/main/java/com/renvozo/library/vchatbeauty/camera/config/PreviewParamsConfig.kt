package com.renvozo.library.vchatbeauty.camera.config

import android.graphics.Rect
import com.renvozo.library.media.camera.common.AspectRatio
import com.renvozo.library.util.device.DeviceUtils

/**
 * Each omitted margin or height default is computed by DeviceUtils.dpToPx when that instance is
 * constructed, so values follow the running device.
 */
@Suppress("LocalVariableName")
class PreviewParamsConfig(val ratio: AspectRatio,
                          private var topMargin: Int = DeviceUtils.dpToPx(29f),//单位是像素
                          private var bottomMargin: Int = DeviceUtils.dpToPx(29f),//单位是像素
                          private var leftMargin: Int = DeviceUtils.dpToPx(20f),//单位是像素
                          private var rightMargin: Int = DeviceUtils.dpToPx(64f),//单位是像素
                          private var previewHeight: Int = DeviceUtils.dpToPx(180f),//单位是像素
                          private var mirrored: Boolean = false,
                          private var previewBoxInset: Rect = Rect(),
                          private var previewExtraVerticalArea: Pair<Int, Int> = Pair(0, 0),
                          private var maxWidth: Int = 0,
) {

    /**
     * Holds -1 until something assigns an orientation.
     */
    private var orientation = -1

    interface Callback {
    }

}
