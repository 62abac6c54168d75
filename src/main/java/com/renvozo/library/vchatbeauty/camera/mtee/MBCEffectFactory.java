package com.renvozo.library.vchatbeauty.camera.mtee;

import com.renvozo.library.vchatbeauty.camera.mtee.params.MBCEffectAlphaBaseParam;
import com.renvozo.library.vchatbeauty.camera.mtee.params.MBCEffectBaseParam;
import com.renvozo.library.vchatbeauty.camera.mtee.params.MBCEffectMakeupParam;

/**
 * Makes the parameter object of an effect type: makeup parts (1180-1189, 1197, 1198) write their
 * part's alpha, every other type its own alpha.
 */
public class MBCEffectFactory {
    public MBCEffectBaseParam create(int type) {
        if ((type >= 1180 && type <= 1189) || type == MTEEProcessor.MBC_NATIVE_EFFECT_ONLY_CUSTOMEPART_ALPHA || type == 1198) {
            return new MBCEffectMakeupParam(type);
        }
        return new MBCEffectAlphaBaseParam(type);
    }
}
