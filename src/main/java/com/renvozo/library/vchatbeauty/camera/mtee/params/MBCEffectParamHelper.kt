/*
 * Turns slider values that are already divided by 100 into native beauty settings. Each function
 * runs the value through curves from the beauty configuration and writes the results into
 * currentValue fields of MTEEEffectParams.beautyParams. The functions share no state, so they can
 * be called in any order. applySkinSmoothing splits one intensity into a low range and a high
 * range, then blends the two with different weights for different fields.
 */
package com.renvozo.library.vchatbeauty.camera.mtee.params

import com.renvozo.library.util.Debug.Debug
import com.renvozo.library.vchatbeauty.camera.mtee.config.MBCBeautyNativeConfigurationBase
import com.renvozo.mtee.params.MTEEEffectParams
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import kotlin.math.max
import kotlin.math.min

object MBCEffectParamHelper {
    private const val TAG = "MBCEffectParamHelper"

    fun applyWhiteBalance(
        mteeEffectParams: MTEEEffectParams,
        beautyConfiguration: MBCBeautyNativeConfigurationBase,
        elementValue: Float,
    ) {
        beautyConfiguration.updateWhiteBalance(elementValue)
        // The value is handed to the configuration, while awbDegree in the effect params is set to
        // 0 every time.
        mteeEffectParams.beautyParams.awbDegree.currentValue = 0F
    }

    fun resetAutoLevel(
        mteeEffectParams: MTEEEffectParams,
        beautyConfiguration: MBCBeautyNativeConfigurationBase,
        elementValue: Float,
    ) {
        mteeEffectParams.beautyParams.autoLevelDegree.currentValue = 0F
    }

    fun applySkinSmoothing(
        mteeEffectParams: MTEEEffectParams,
        effectInfo: MBCEffectInfo,
        skinSmoothIntensityDiv100: Float,
    ) {

        // Without a configuration nothing is written; the warning is logged only when
        // isTestApiHost() is true.
        val beautyConfiguration = effectInfo.beautyConfiguration ?: run {
            if (ConfigHelper.isTestApiHost()) {
                Debug.warn("MTEEProcessor", "setBeautySkinVal beautyConfiguration is null !!!")
            }
            return
        }
        // In skin smooth modes 2 and 3 the input is scaled by 0.77 unless scaling is disabled, so
        // 0.5 becomes 0.385 before the configuration curve is applied.
        val intensity = beautyConfiguration.getSkinSmoothIntensity(
            if (beautyConfiguration.skinSmoothMode() == 2 || beautyConfiguration.skinSmoothMode() == 3) {
                if (!beautyConfiguration.isSkinSmoothScaleDisabled()) skinSmoothIntensityDiv100 * 0.77F else skinSmoothIntensityDiv100
            } else {
                skinSmoothIntensityDiv100
            }
        )
        var bodyBlurDegree: Float
        // intensity0 maps 0..0.6 onto 0..1 and intensity1 maps 0.6..1 onto 0..1. For example, 0.8
        // gives intensity0 1 and intensity1 0.5, so intensity2 = 0.6 + 0.2 = 0.8 and intensity3 =
        // 0.7 + 0.15 = 0.85. An intensity of 0.3 gives 0.3 and 0.35.
        val intensity0 = min(0.6F, intensity) / 0.6F
        val intensity1 = max(0F, intensity - 0.6F) / (1F - 0.6F)
        val intensity2 = intensity0 * 0.6F + intensity1 * 0.4F
        val intensity3 = intensity0 * 0.7F + intensity1 * 0.3F
        // Body blur rises with slope 0.7692 up to 0.65, where it reaches about 0.5. Above that it
        // continues from 0.5 with slope 0.5714, so an intensity of 1.0 gives about 0.7.
        bodyBlurDegree = intensity * 0.7692F

        if (beautyConfiguration.isBodyBlurDisabled()) {
            bodyBlurDegree = 0F
        } else if (intensity > 0.65F) {
            bodyBlurDegree = 0.5F + 0.5714F * (intensity - 0.65F)
        }
        mteeEffectParams.beautyParams.apply {
            this.bodyBlurDegree.currentValue = bodyBlurDegree
            // The option is switched on even when the configuration has set the degree to 0.
            this.bodyBlurOption.currentValue = true
        }

        // Only blurDegree is multiplied by the effect's skinParams.blurScale. The other three
        // fields use the configuration curve alone.
        mteeEffectParams.beautyParams.blurDegree.currentValue =
            beautyConfiguration.getBlurDegree(intensity2) * effectInfo.skinParams.blurScale
        mteeEffectParams.beautyParams.flawBrightenDegree.currentValue =
            beautyConfiguration.getFlawBrightenDegree(intensity3)
        mteeEffectParams.beautyParams.flawDarkenDegree.currentValue =
            beautyConfiguration.getFlawDarkenDegree(intensity3)
        mteeEffectParams.beautyParams.rednessLightenDegree.currentValue =
            beautyConfiguration.getRednessLightenDegree(intensity2)
    }

    fun applyEyeBrightness(
        mteeEffectParams: MTEEEffectParams,
        effectInfo: MBCEffectInfo,
        brightEyeIntensityDiv100: Float,
    ) {

        // The two pieces add up to the input itself. For example, 0.5 gives 0.35 + 0.15 = 0.5.
        val eyeBrightnessIntensity =
            min(0.35F, brightEyeIntensityDiv100) / 0.35F * 0.35F +
                    max(
                        0F,
                        brightEyeIntensityDiv100 - 0.35F
                    ) / 0.65F * 0.65F
        // One degree drives all four eye and pupil fields below.
        val intensity = effectInfo.beautyConfiguration.getBrightEyeDegree(eyeBrightnessIntensity)
        mteeEffectParams.beautyParams.apply {
            brightEyeDegree.currentValue = intensity
            brightPupilDegree.currentValue = intensity
            clearEyeDegree.currentValue = intensity
            clearPupilDegree.currentValue = intensity
        }

    }

    fun applySharpen(
        params: MTEEEffectParams?,
        beautyConfiguration: MBCBeautyNativeConfigurationBase,
        mbcSharpenDiv100: Float
    ) {

        // The value passes through two configuration curves, intensity first and then degree. When
        // params is null, nothing is written, but both curves are still called.
        val beautyConfigurationSharpenIntensity = beautyConfiguration.getSharpenIntensity(mbcSharpenDiv100)
        params?.beautyParams?.sharpenDegree?.currentValue =
            beautyConfiguration.getSharpenDegree(beautyConfigurationSharpenIntensity)
    }

}
