/*
 * Keeps 3D human estimation settings and sends them to native code in two places. The constructor
 * creates a native option instance, which finalize destroys, and syncOption() writes the inherited
 * option mask, mode and esType into it. syncOption(long) enables detection on a separate detect
 * instance and sets fittingNum there. clearOption() restores all Java fields to their defaults
 * before clearing native state, so a following syncOption() sends AUTO and SUPER_BIG again.
 */
package com.renvozo.mtlab.MTAiInterface.MTHuman3dModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTHuman3dOption extends MTAiEngineOption {

    public static final long MT_HUMAN3D_ENABLE_NONE = 0x00;
    /**
     * Here TIME takes bit 0x01, so enabling HUMAN3D and HAND gives 0x06.
     */
    public static final long MT_HUMAN3D_ENABLE_TIME         = 0x01;
    public static final long MT_HUMAN3D_ENABLE_HUMAN3D      = 0x02;
    public static final long MT_HUMAN3D_ENABLE_HAND         = 0x04;

    // 设置硬解码模式
    public static final int MTHuman3dModuleMode_CPU  = 0;    // 硬件选择：CPU
    public static final int MTHuman3dModuleMode_AUTO = 3;    // 硬件选择：自动选择
    public static final int MTHuman3dModuleMode_NPU  = 2;    // 硬件选择：NPU

    // 容貌体型算法模型 ESModel
    public static final int MTHuman3dEstimation_SMALL        = 0;        // 容貌体型算法模型：Small
    public static final int MTHuman3dEstimation_MIDDLE       = 1;        // 容貌体型算法模型：Middle
    public static final int MTHuman3dEstimation_BIG          = 2;        // 容貌体型算法模型：Big
    public static final int MTHuman3dEstimation_SUPER_BIG    = 3;        // 容貌体型算法模型：SuperBig
    public static final int MTHuman3dEstimation_AIDISPATH    = 4;        // 容貌体型算法模型：AIDispatch


    /**
     * Defaults are mode 3 (AUTO), esType 3 (SUPER_BIG) and fittingNum 45; clearOption() repeats
     * the same three values, so both places must change together.
     */
    public int mode = MTHuman3dModuleMode_AUTO;
    public int esType = MTHuman3dEstimation_SUPER_BIG;
    public int fittingNum = 45;

    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionParas {
    }
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeParas {
    };
    @Retention(RetentionPolicy.SOURCE)
    public @interface EsModelParas {
    };

    public MTHuman3dOption(){
        // Field initializers have already set mNativeInstance to 0, so a native instance is always
        // created here.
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
        // The Java fields must be reset as well as the native state, since syncOption() re-sends
        // them from these fields and would otherwise restore the old values.
        esType = MTHuman3dEstimation_SUPER_BIG;
        mode = MTHuman3dModuleMode_AUTO;
        fittingNum = 45;
        nativeClearOption(mNativeInstance);
    }

    @Override
    public void syncOption() {
        nativeSetOption(mNativeInstance, option);
        // 设置硬解码模式
        nativeSetMode(mNativeInstance, mode);
        // 设置容貌体型算法模型 ESModel
        nativeSetEsType(mNativeInstance, esType);
    }

    public void syncOption(long detectInstance) {
        // fittingNum is sent only here, to the detect instance, and not through syncOption(), so a
        // change takes effect only after this overload is called.
        nativeEnableDetectHuman3d(detectInstance, option);
        // 设置拟合模型点，剔除造成眨眼模型变化的轮廓点
        nativeSetFittingNum(detectInstance, fittingNum);
    }

    @Override
    public long getNativeInstance() {
        return mNativeInstance;
    }

    @Override
    public int detectorType() {
        return 57;
    }


    private long mNativeInstance = 0;

    private static native long  nativeCreateInstance();
    private static native void nativeDestroyInstance(long instance);
    private static native void nativeEnableDetectHuman3d(long detectInstance, long option);
    // 设置硬解码模式
    private static native void nativeSetMode(long detectInstance, int mode);
    private static native void nativeSetOption(long instance, long option);
    // 设置容貌体型算法模型
    private static native void nativeSetEsType(long detectInstance, int type);
    // 设置拟合模型点，剔除造成眨眼等模型变化的轮廓点
    private static native void nativeSetFittingNum(long detectInstance, int mType);
    private static native void nativeClearOption(long instance);


}
