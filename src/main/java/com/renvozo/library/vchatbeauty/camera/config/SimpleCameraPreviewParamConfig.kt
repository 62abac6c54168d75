/*
 * Supplies the renderer's preview settings: the aspect ratio, picture size and preview size. ratio
 * prefers the control panel's state service, then defaultRatio, then 16:9. getPictureSize picks a
 * 16:9 or 4:3 target from cameraInfo. getPreviewSize matches the preview to that picture's ratio
 * and asks limitPreviewSize for a capped size. When both sizes exist, it sets the delegater's zoom
 * to the capped height over the real preview height.
 */
package com.renvozo.library.vchatbeauty.camera.config

import com.renvozo.library.media.camera.common.AspectRatio
import com.renvozo.library.media.camera.common.AspectRatioGroup
import com.renvozo.library.media.camera.common.CameraInfo
import com.renvozo.library.media.camera.common.PictureSize
import com.renvozo.library.media.camera.common.PreviewParams
import com.renvozo.library.media.camera.common.PreviewSize
import com.renvozo.library.media.renderarch.config.MTConfigPreviewParams
import com.renvozo.library.util.Debug.Debug
import com.renvozo.library.vchatbeauty.camera.AbsCameraControlPanel
import com.renvozo.library.vchatbeauty.camera.util.CameraSizeUtil
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.utils.DeviceLevelUtils
import com.renvozo.vchatbeauty.utils.UIHelper
import com.renvozo.vchatbeauty.widget.toast.MTToast
import kotlin.math.abs

/**
 * 自定义PreviewParams实现类。
 *
 * @see MTConfigPreviewParams
 */
open class SimpleCameraPreviewParamConfig(
        private val mControlPanel: AbsCameraControlPanel,
        val defaultRatio: AspectRatio?,
) : MTConfigPreviewParams() {

    companion object {
    }

    // 优先取状态服务中的比例，其次为传入的比例，最后为 16:9
    val ratio: AspectRatio
        get() = mControlPanel.getStateService()?.aspectRatio ?: defaultRatio ?: AspectRatioGroup.RATIO_16_9

    // 按当前比例选择拍照尺寸，宽比例下若预览尺寸比例偏差过大则退回 4:3
    override fun getPictureSize(cameraInfo: CameraInfo): PictureSize? {
        val ratio = cameraInfo.getAspectRatio()
        // Identity checks mean only these exact group instances count as wide.
        val isWideRatio = ratio === AspectRatioGroup.RATIO_16_9 ||
                ratio === AspectRatioGroup.FULL_SCREEN
        var pictureRatio = if (isWideRatio) 16 / 9f else 4 / 3f
        if (isWideRatio) {
            val previewSize = CameraSizeUtil.findPreviewSize(cameraInfo.getSupportedPreviewSizes(), pictureRatio)
            // Falls back to 4:3 when the best preview strays more than 0.05 from 16:9; e.g.
            // 1280x960 gives 1.333 against 1.778, a gap of 0.44.
            if (previewSize != null && abs(pictureRatio - previewSize.width * 1F / previewSize.height) > 0.05f) {
                pictureRatio = 4 / 3f
            }
        }
        // With no matching supported picture size, a fixed 640x480 is returned.
        val pictureSize = CameraSizeUtil.findPictureSize(cameraInfo.getSupportedPictureSizes(), pictureRatio)
            ?: return PictureSize(640, 480)
        return pictureSize
    }

    override fun getPreviewParams(ratio: AspectRatio?): PreviewParams? {
        // The ratio argument is ignored; the resolved ratio property is used for both the
        // constructor and aspectRatio.
        val resolvedRatio = this.ratio
        return PreviewParams(resolvedRatio).apply {
            previewLocation = 1
            aspectRatio = resolvedRatio
        }
    }

    open fun getPreviewSize(cameraInfo: CameraInfo, pictureSize: PictureSize?): PreviewSize? {
        if (pictureSize == null) {
            return PreviewSize(640, 480)
        }
        val viewRatio = pictureSize.width * 1F / pictureSize.height
        val previewSize =
            CameraSizeUtil.findPreviewSize(cameraInfo.getSupportedPreviewSizes(), viewRatio)
        // defaultPreviewSize is used when no supported preview matches or when limitPreviewSize
        // returns null.
        val targetDefinedPreviewSize = previewSize?.let { limitPreviewSize(it) }
            ?: CameraSizeUtil.defaultPreviewSize(pictureSize.width * 1F / pictureSize.height)
        // Zoom is set only when both a matched and a capped size exist.
        if (targetDefinedPreviewSize != null && previewSize != null) {
            // E.g. on a high-level device a 3840x2160 preview is capped to 1920x1080, giving zoom
            // 1080/2160 = 0.5. The method still returns the uncapped previewSize.
            mControlPanel.getDelegater()?.setZoomRatio(1F * targetDefinedPreviewSize.height / previewSize!!.height)
            if (ConfigHelper.isTestApiHost()) {
                // This debug toast appears only under isTestApiHost, after a 1000 ms delay on
                // the UI thread.
                UIHelper.runOnUiThreadDelayed(1000L) {
                    MTToast.show(
                        "previewSize: ${previewSize?.width}*${previewSize?.height}\n" +
                                "targetDefinedPreviewSize:  ${targetDefinedPreviewSize.width}*${targetDefinedPreviewSize.height}"                    )
                }
            }
        }
        return previewSize
    }

    /**
     * 限制预览尺寸；宽度不足 1440 或非高端机时返回 null.
     */
    open fun limitPreviewSize(previewSize: PreviewSize): PreviewSize? {
        // Widths of 1920 or more cap to 1920, 1440 to 1919 become 1440, and anything narrower
        // returns null.
        val previewWidth = if (previewSize.width >= 1440) {
            if (previewSize.width >= 1920) {
                1920
            } else {
                1440
            }
        } else {
            if (ConfigHelper.isTestApiHost()) {
                Debug.verbose(
                    "SimpleCameraPreviewParamConfig",
                    "current preview max size =${previewSize.width} "
                )
            }
            return null
        }
        if (DeviceLevelUtils.isHighLevel()) {
            // A 16:9 preview keeps that ratio at the capped width, e.g. 1440 gives 1440x810. Any
            // other ratio gets a fixed 1440x1080, whatever the width.
            return if (CameraSizeUtil.isRatioEqual(previewSize.width * 1F / previewSize.height, 16 / 9f)) {
                PreviewSize(previewWidth, (previewWidth * 9f / 16).toInt())
            } else {
                PreviewSize(1440, 1080)
            }
        } else {
            if (ConfigHelper.isTestApiHost()) {
                Debug.verbose("SimpleCameraPreviewParamConfig", "current preview is low level")
            }
            return null
        }
    }

}
