package com.renvozo.vchatbeauty.basecamera.config

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.renvozo.library.media.camera.common.AspectRatioGroup
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData
import com.renvozo.library.vchatbeauty.camera.config.BaseCameraConfig
import com.renvozo.library.vchatbeauty.camera.config.PreviewParamsConfig
import com.renvozo.vchatbeauty.basecamera.R
import com.renvozo.vchatbeauty.basecamera.fragment.BasePreviewFragment
import com.renvozo.vchatbeauty.basecamera.fragment.BaseTopFragment
import com.renvozo.vchatbeauty.basecamera.fragment.BaseVChatCameraFragment
import com.renvozo.vchatbeauty.room.entity.ShopMaterial

/**
 * The camera screen's config: the fragments it is made of, its layouts and top bar resources, the
 * material it opened with, and the hooks for effect frames and the page being ready.
 */
open class VChatCameraConfig(
    previewParamConfig: PreviewParamsConfig = PreviewParamsConfig(AspectRatioGroup.RATIO_16_9),
    enabled: Boolean = true,
    interval: Long = 0L
) : BaseCameraConfig(previewParamConfig, enabled, interval) {

    /** Makes the fragments of the camera screen. */
    open class FragmentFactory {
        open fun createFragment(fragmentManager: FragmentManager): BaseVChatCameraFragment = BaseVChatCameraFragment()

        open fun createPreviewFragment(fragmentManager: FragmentManager): BasePreviewFragment = BasePreviewFragment()

        open fun createTopFragment(fragmentManager: FragmentManager): BaseTopFragment = BaseTopFragment()
    }

    /** The layouts of the camera fragment and of its preview. */
    open class LayoutConfig {
        open fun layoutId(): Int = R.layout.fragment_base_vchat_camera

        open fun getPreviewLayoutId(): Int = R.layout.fragment_base_preview
    }

    /** Hears the frames the effects drew. */
    fun interface EffectFrameCallback {
        fun onEffectFrameReady(data: EffectFrameData?)
    }

    /** Told once the camera page's fragment is in place. */
    fun interface CameraPageCallback {
        fun onCameraPageReady(activity: Activity)
    }

    private var fragmentFactory = FragmentFactory()
    private var layoutConfig = LayoutConfig()
    private var resourceConfig = VChatCameraResourceConfig()
    private var shopMaterial: ShopMaterial? = null
    private val hardwareKeyIgnored = false
    private var effectFrameCallback = EffectFrameCallback { }
    private val cameraPageCallback = CameraPageCallback { }

    open fun getFragmentFactory(): FragmentFactory = fragmentFactory

    open fun getLayoutConfig(): LayoutConfig = layoutConfig

    open fun getResourceConfig(): VChatCameraResourceConfig = resourceConfig

    /** The material the camera was opened for, or null. */
    open fun getShopMaterial(): ShopMaterial? = shopMaterial

    fun setShopMaterial(material: ShopMaterial?) {
        shopMaterial = material
    }

    /** Whether the camera and volume keys are left to the system instead of being used up. */
    open fun isHardwareKeyIgnored(): Boolean = hardwareKeyIgnored

    open fun getEffectFrameCallback(): EffectFrameCallback = effectFrameCallback

    fun setEffectFrameCallback(callback: EffectFrameCallback) {
        effectFrameCallback = callback
    }

    open fun getCameraPageCallback(): CameraPageCallback = cameraPageCallback

    companion object {
        @JvmStatic
        fun createDefault(): VChatCameraConfig = VChatCameraConfig()
    }
}
