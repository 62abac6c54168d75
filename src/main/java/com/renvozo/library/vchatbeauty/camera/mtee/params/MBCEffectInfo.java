package com.renvozo.library.vchatbeauty.camera.mtee.params;

import com.renvozo.library.vchatbeauty.camera.mtee.config.MBCBeautyNativeConfigurationBase;

/**
 * What the effect parameters are computed from: the current slider value, the beauty configuration
 * and the skin parameters.
 */
public class MBCEffectInfo {
    public float value;
    public MBCBeautyNativeConfigurationBase beautyConfiguration;
    public final SkinParams skinParams = new SkinParams();

    public static class SkinParams {
        /** Scales the blur degree (1 keeps it). */
        public float blurScale = 1f;
    }
}
