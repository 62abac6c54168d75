/*
 * Carries hair-growth settings between Java and a native option instance created in the
 * constructor and destroyed in finalize. syncOption() copies the inherited option mask into that
 * instance. syncOption(long) enables detection on a separate detect instance and then attaches the
 * server image and mask when both are set. clearOption() zeroes the mask in Java and clears the
 * native state.
 */
package com.renvozo.mtlab.MTAiInterface.MTHairGrouthModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTHairGrouthOption extends MTAiEngineOption {

    /**
     * Distinct bits combined with OR, so CROP | HAIRGROUTH | TIME gives 0x0B.
     */
    public static final long MT_HAIRGROUTH_ENABLE_NONE = 0x00;
    public static final long MT_HAIRGROUTH_ENABLE_CROP = 0x01;
    public static final long MT_HAIRGROUTH_ENABLE_HAIRGROUTH = 0x02;
    public static final long MT_HAIRGROUTH_ENABLE_DEPEND_OUTSIDE = 0x04;
    public static final long MT_HAIRGROUTH_ENABLE_TIME= 0x08;

    public MTAiEngineImage serverImage;     //带脸原图
    public MTAiEngineImage serverMask;      //带脸MASK

    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionParas {
    }



    public MTHairGrouthOption(){
        // Field initializers run before this body, so the check always sees 0 and creates one
        // native instance per object.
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
        option = 0;
        nativeClearOption(mNativeInstance);
    }

    @Override
    public void syncOption() {
        nativeSetOption(mNativeInstance, option);
    }

    public void syncOption(long detectInstance) {
        nativeEnableDetectHairGrouth(detectInstance, option);
        // 带脸
        if (null != serverImage && null != serverMask) {
            nativeSetServerImageAndMask(detectInstance, serverImage.getNativeInstance(), serverMask.getNativeInstance());
        }
    }

    @Override
    public long getNativeInstance() {
        return mNativeInstance;
    }

    @Override
    public int detectorType() {
        return 55;
    }

    private long mNativeInstance = 0;

    private static native long  nativeCreateInstance();
    private static native void nativeDestroyInstance(long mNativeInstance);
    private static native void nativeEnableDetectHairGrouth(long detectInstance, long option);
    private static native void nativeSetOption(long instance, long option);
    private static native void nativeClearOption(long instance);
    private static native void nativeSetServerImageAndMask(long detectInstance, long image , long mask);


}
