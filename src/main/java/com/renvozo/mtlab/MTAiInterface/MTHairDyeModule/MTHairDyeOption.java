/*
 * Holds hair-dye settings on the Java side and pushes them to native code through static JNI
 * calls. The constructor creates a native option instance that finalize destroys. Callers set the
 * inherited option bit mask and a compute precision, then call syncOption() to copy both into that
 * instance, or syncOption(long) to enable detection with the mask on a separate detect instance.
 * clearOption() resets both Java fields and the native state.
 */
package com.renvozo.mtlab.MTAiInterface.MTHairDyeModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTHairDyeOption extends MTAiEngineOption {

    /**
     * Each flag is a separate bit, so they combine with OR: HAIR_DYE | TIME gives 0x05.
     */
    public static final long MT_HAIR_DYE_ENABLE_NONE = 0x00;
    public static final long MT_HAIR_DYE_ENABLE_HAIR_DYE = 0x01;
    public static final long MT_HAIR_DYE_ENABLE_DEPEND_OUTSIDE_MASK = 0x02;
    public static final long MT_HAIR_DYE_ENABLE_TIME = 0x04;

    public enum MTHairDyeComputeEnum {
        // 精度 fp16
        MT_HAIR_DYE_CP_FP16(0),
        // 精度 fp32
        MT_HAIR_DYE_CP_FP32(1),
        // 精度 自动
        MT_HAIR_DYE_CP_AUTO(4);

        /**
         * value is the int handed to nativeSetCompute: FP16 is 0, FP32 is 1 and AUTO is 4.
         */
        MTHairDyeComputeEnum(int value){
            this.value = value;
        }
        public int value() {
            return this.value;
        }
        int value;
    }

    public MTHairDyeOption(){
        // Field initializers run before this body, so mNativeInstance is still 0 here and one
        // native instance is created per object.
        if (0 == mNativeInstance){
            mNativeInstance = nativeCreateInstance();
        }
    }

    public void setCompute(MTHairDyeComputeEnum compute) {
        mCompute = compute;
    }

    public MTHairDyeComputeEnum getCompute() {
        return mCompute;
    }

    @Override
    protected void finalize() throws Throwable{
        try{
            // super.finalize() sits in finally so it still runs if the native destroy throws.
            nativeDestroyInstance(mNativeInstance);
        }finally {
            super.finalize();
        }
    }

    @Override
    public void clearOption() {
        option = 0;
        mCompute = MTHairDyeComputeEnum.MT_HAIR_DYE_CP_AUTO;
        nativeClearOption(mNativeInstance);
    }

    @Override
    public void syncOption() {
        nativeSetOption(mNativeInstance, option);
        // A null mCompute makes this line throw NullPointerException after the mask has already
        // been sent.
        nativeSetCompute(mNativeInstance, mCompute.value());
    }

    public void syncOption(long detectInstance) {
        // Only the mask goes to the detect instance; mCompute reaches native code only through
        // syncOption().
        nativeEnableDetectHairDye(detectInstance, option);
    }

    @Override
    public long getNativeInstance() {
        return mNativeInstance;
    }

    @Override
    public int detectorType() {
        return 58;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionParas {
    }

    private long mNativeInstance = 0;
    public MTHairDyeComputeEnum mCompute = MTHairDyeComputeEnum.MT_HAIR_DYE_CP_AUTO;

    private static native long  nativeCreateInstance();
    private static native void nativeDestroyInstance(long instance);
    private static native void nativeEnableDetectHairDye(long detectInstance ,long option);
    private static native void nativeSetOption(long instance, long option);
    private static native void nativeSetCompute(long instance,int value);
    private static native void nativeClearOption(long instance);

}
