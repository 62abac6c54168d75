/*
 * Collects hair-fluffy settings and forwards them to native code. A native option instance is
 * created in the constructor and destroyed in finalize, and syncOption() copies the inherited
 * option mask into it. syncOption(long) instead sends the mask together with runSetp, weightLevel
 * and needServer to a detect instance. It adds the server image and mask only when needServer is
 * set and both are present. clearOption() resets only the mask.
 */
package com.renvozo.mtlab.MTAiInterface.MTHairFluffyModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTHairFluffyOption extends MTAiEngineOption {

    /**
     * Distinct bits combined with OR, for example HAIR_FLUFFY | TIME = 0x05.
     */
    public static final long MT_HAIR_FLUFFY_ENABLE_NONE = 0x00;
    public static final long MT_HAIR_FLUFFY_ENABLE_HAIR_FLUFFY = 0x01;
    public static final long MT_HAIR_FLUFFY_ENABLE_DEPEND_OUTSIDE = 0x02;
    public static final long MT_HAIR_FLUFFY_ENABLE_TIME = 0x04;


    public static final int MT_HAIR_FLUFFY_RUN_STEP_FIRST   = 1;
    public static final int MT_HAIR_FLUFFY_RUN_STEP_SECOND  = 2;
    public static final int MT_HAIR_FLUFFY_RUN_STEP_THIRD   = 3;

    public static final int MT_HAIR_FLUFFY_WEIGHT_LEVEL_ONE     = 1;
    public static final int MT_HAIR_FLUFFY_WEIGHT_LEVEL_TWO     = 2;
    public static final int MT_HAIR_FLUFFY_WEIGHT_LEVEL_THREE   = 3;


    /**
     * runSetp takes a RUN_STEP value (1 to 3) and weightLevel a WEIGHT_LEVEL value (1 to 3);
     * neither is range-checked before being passed to nativeEnableDetectHairFluffy.
     */
    public int runSetp     = MT_HAIR_FLUFFY_RUN_STEP_FIRST;
    public int weightLevel = MT_HAIR_FLUFFY_WEIGHT_LEVEL_ONE;
    public boolean needServer;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RunStep {};

    @Retention(RetentionPolicy.SOURCE)
    public @interface WeightLevel {};

    public MTAiEngineImage serverImage;     //带脸原图
    public MTAiEngineImage serverMask;      //带脸MASK

    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionParas {
    }

    public MTHairFluffyOption(){
        // mNativeInstance is 0 here because field initializers run first, so each object creates
        // exactly one native instance.
        if (0 == mNativeInstance){
            mNativeInstance = nativeCreateInstance();
        }
    }

    @Override
    protected void finalize() throws Throwable{
        try{
            nativeDestroyInstance(mNativeInstance);
        }finally {
            super.finalize();
        }

    }

    @Override
    public void clearOption() {
        // runSetp, weightLevel, needServer and the server images keep their values; only the mask
        // and the native state are reset.
        option = 0;
        nativeClearOption(mNativeInstance);
    }

    @Override
    public void syncOption() {
        nativeSetOption(mNativeInstance, option);
    }

    public void syncOption(long detectInstance) {
        nativeEnableDetectHairFluffy(detectInstance, option, runSetp, weightLevel, needServer);
        // 带脸
        if (needServer && null != serverImage && null != serverMask) {
            nativeSetServerImageAndMask(detectInstance, serverImage.getNativeInstance(), serverMask.getNativeInstance());
        }
    }

    @Override
    public long getNativeInstance() {
        return mNativeInstance;
    }

    @Override
    public int detectorType() {
        return 62;
    }

    private long mNativeInstance = 0;

    private static native long  nativeCreateInstance();
    private static native void nativeDestroyInstance(long mNativeInstance);
    private static native void nativeEnableDetectHairFluffy(long detectInstance, long option, int runSetp, int weightLevel, boolean needServer);
    private static native void nativeSetOption(long instance, long option);
    private static native void nativeClearOption(long instance);
    private static native void nativeSetServerImageAndMask(long detectInstance, long image , long mask);

}
