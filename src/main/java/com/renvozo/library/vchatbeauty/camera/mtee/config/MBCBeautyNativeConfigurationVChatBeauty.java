package com.renvozo.library.vchatbeauty.camera.mtee.config;

/**
 * The app's beauty configuration: the base mapping, started from the previous configuration's state.
 */
public class MBCBeautyNativeConfigurationVChatBeauty extends MBCBeautyNativeConfigurationBase {
    public MBCBeautyNativeConfigurationVChatBeauty(MBCBeautyNativeConfigurationBase previous) {
        super(previous);
    }
}
