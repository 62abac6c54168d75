package com.renvozo.library.vchatbeauty.camera.mtee.params;

import com.renvozo.mtee.params.MTEEEffectParams;

/**
 * The parameter of one effect type: turns the slider value of the processor's effect info into the
 * engine's effect parameters.
 */
public abstract class MBCEffectBaseParam {
    public final int fxId;

    protected MBCEffectBaseParam(int fxId) {
        this.fxId = fxId;
    }

    public void applyParams(MTEEEffectParams params, MBCEffectInfo effectInfo) {
        applyParams(params, effectInfo, false);
    }

    /** adjust marks a change made while the user drags (default unit rules are skipped then). */
    public abstract void applyParams(MTEEEffectParams params, MBCEffectInfo effectInfo, boolean adjust);
}
