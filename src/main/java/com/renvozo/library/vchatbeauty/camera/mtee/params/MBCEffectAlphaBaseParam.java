package com.renvozo.library.vchatbeauty.camera.mtee.params;

import com.renvozo.mtee.params.MTEEEffectParams;

/**
 * An effect whose strength is one alpha (0..1): the effect info's value, written to the engine's
 * parameters under the effect type.
 */
public class MBCEffectAlphaBaseParam extends MBCEffectBaseParam {
    protected float alphaValue;

    public MBCEffectAlphaBaseParam(int fxId) {
        super(fxId);
    }

    public float getAlphaValue() {
        return alphaValue;
    }

    @Override
    public void applyParams(MTEEEffectParams params, MBCEffectInfo effectInfo, boolean adjust) {
        applyAlpha(params, effectInfo, adjust);
    }

    public void applyAlpha(MTEEEffectParams mteeEffectParams, MBCEffectInfo effectInfo, boolean skipDefaultUnitRule) {
        alphaValue = Math.max(0f, Math.min(1f, effectInfo.value));
        if (mteeEffectParams != null) {
            mteeEffectParams.floatParams.put(fxId, alphaValue);
        }
    }
}
