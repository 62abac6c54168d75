/*
 * Forwards an effect's alpha to the makeup parameters: once the base class has applied its own
 * alpha, the effect id picks one makeup sub-parameter, and that sub-parameter's alpha is set to
 * the inherited alphaValue.
 */
package com.renvozo.library.vchatbeauty.camera.mtee.params

import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor
import com.renvozo.mtee.params.MTEEEffectParams

class MBCEffectMakeupParam(fxId: Int) : MBCEffectAlphaBaseParam(fxId) {

    override fun applyAlpha(
        mteeEffectParams: MTEEEffectParams?,
        effectInfo: MBCEffectInfo,
        skipDefaultUnitRule: Boolean
    ) {
        super.applyAlpha(mteeEffectParams, effectInfo, skipDefaultUnitRule)
        // A null params object stops here, but only after the base call above has already run.
        val params = mteeEffectParams ?: return
        when (fxId) {
            MTEEProcessor.MBC_NATIVE_EFFECT_ONLY_CUSTOMEPART_ALPHA -> params.makeupParams.alpha
            1198 -> params.moleParam.alpha
            1180 -> params.blusherParams.alpha
            1181 -> params.eyePupilParams.alpha
            1182 -> params.eyeShadowParams.alpha
            1183 -> params.eyeLashParams.alpha
            1184 -> params.eyeLinerParams.alpha
            1185 -> params.eyeBrowParams.alpha
            1186 -> params.lipstickParams.alpha
            1187 -> params.foundationParams.alpha
            1188 -> params.eyeLidParams.alpha
            1189 -> params.contourParams.alpha
            else -> {
                // Ids not listed leave every makeup alpha unchanged, so only the base class change
                // remains.
                return
            }
        }.let {
            it.currentValue = alphaValue
        }
    }
}
