/*
 * Holds hair-straightening settings and passes them to native code. A native option instance is
 * created in the constructor and destroyed in finalize, and syncOption() copies the inherited
 * option mask into it. syncOption(long) enables detection on a detect instance. Then, depending on
 * softSwitch, it sends the native handles of either two or four server images, plus softSwitch, in
 * one call. clearOption() resets only the mask.
 */
package com.renvozo.mtlab.MTAiInterface.MTHairStraightModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTHairStraightOption extends MTAiEngineOption {

    /**
     * Separate bits combined with OR: HAIR_STRAIGHT | CROP | TIME = 0x0B.
     */
    public static final long MT_HAIR_STRAIGHT_ENABLE_NONE = 0x00;
    public static final long MT_HAIR_STRAIGHT_ENABLE_HAIR_STRAIGHT = 0x01;
    public static final long MT_HAIR_STRAIGHT_ENABLE_CROP = 0x02;
    public static final long MT_HAIR_STRAIGHT_ENABLE_DEPEND_OUTSIDE = 0x04;
    public static final long MT_HAIR_STRAIGHT_ENABLE_TIME = 0x08;


    /**
     * Only the value 1 selects the four-image path in syncOption(long); any other value uses the
     * two-image path but is still passed to native code unchanged.
     */
    public int softSwitch = 0;
    public MTAiEngineImage serverImage;         //带脸assets原图
    public MTAiEngineImage serverMask;          //带脸assets MASK
    public MTAiEngineImage serverSoftImage;     //St assets 原图
    public MTAiEngineImage serverSoftMask;      //St assets MASK


    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionParas {
    }

    public MTHairStraightOption(){
        // mNativeInstance was just initialized to 0, so one native instance is created per object.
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
        nativeEnableDetectHairStraight(detectInstance, option);

        // Handles start at 0, which is also the value sent for the soft pair when that pair is not
        // used.
        long imageInstance = 0;
        long maskInstance  = 0;
        long softImageInstance = 0;
        long softMaskInstance = 0;

        if (1 == softSwitch) {
            if (null == serverImage || null == serverMask || null == serverSoftImage || null == serverSoftMask) {
                // Returning here leaves detection enabled by the call above but sends no images at
                // all; the same happens below if serverImage or serverMask is null.
                return;
            }
            imageInstance = serverImage.getNativeInstance();
            maskInstance = serverMask.getNativeInstance();
            softImageInstance = serverSoftImage.getNativeInstance();
            softMaskInstance = serverSoftMask.getNativeInstance();
        }else{
            if (null == serverImage || null == serverMask) {
                return;
            }
            imageInstance     = serverImage.getNativeInstance();
            maskInstance      = serverMask.getNativeInstance();
            // Example: softSwitch 0 with image and mask set yields
            // nativeSetServerImageAndMask(detectInstance, image, mask, 0, 0, 0).
            softImageInstance = 0;
            softMaskInstance  = 0;
        }


        nativeSetServerImageAndMask(
                detectInstance,
                imageInstance,
                maskInstance,
                softImageInstance,
                softMaskInstance,
                softSwitch);
    }

    @Override
    public long getNativeInstance() {
        return mNativeInstance;
    }

    @Override
    public int detectorType() {
        return 61;
    }



    private long mNativeInstance = 0;

    private static native long  nativeCreateInstance();
    private static native void nativeDestroyInstance(long instance);
    private static native void nativeEnableDetectHairStraight(long detectInstance ,long option);
    private static native void nativeSetOption(long instance, long option);
    private static native void nativeClearOption(long instance);
    private static native void nativeSetServerImageAndMask(long detectInstance, long image , long mask, long softImage, long softMask, int softSwitch);


}
