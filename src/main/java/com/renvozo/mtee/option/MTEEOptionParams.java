/*
 * Mirrors the on/off switches of a native effect engine in public boolean fields, so callers can
 * read and edit them as a plain Java object. load copies every switch from native state into the
 * fields through the private native getters. sync pushes every field back through the matching
 * setters, and both are keyed by one long handle. Nothing reaches native code until sync runs, so
 * the expected order is load, then edit fields, then sync. A new instance synced without a prior
 * load sets every native switch to false.
 */
package com.renvozo.mtee.option;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * 参数默认不开启
 */
public class MTEEOptionParams implements Cloneable {

    /** 是否开启配置完整性检查，默认不开启 */
    public boolean enableConfigCompleteness = false;

    /** 是否保留当前调节参数，默认不开启。 */
    public boolean enableKeepParams = false;

    /** 是否开启复杂配置道具，默认不开启 */
    public boolean enableComplexConfigAR = false;

    /** 是否开启瘦脸瘦身参数替换，默认不开启 */
    public boolean enableFaceliftReplace = false;

    /** 是否开启美妆参数替换，默认不开启 */
    public boolean enableMakeupReplace = false;

    /** 是否开启美型参数替换，默认不开启 */
    public boolean enableBodyliftReplace = false;

    /** 是否在人脸出现时重置道具，默认不开启  */
    public boolean enableResetEffectWithFaceAppears = false;

    /** 是否在人脸消失时重置道具，默认不开启  */
    public boolean enableResetEffectWithFaceDisappears = false;

    /** 是否在开始录制时重置道具，默认不开启  */
    public boolean enableResetEffectWithStartRecord = false;

    /** 是否在开始录制时重置 bgm，默认不开启  */
    public boolean enableResetBgmWithStartRecord = false;

    /** 是否按人脸 id 设置美妆强度，默认不开启 */
    public boolean enableMakeupAlphaForFaceId = false;

    /** 是否开启滤镜的嘴部 mask，默认不开启 */
    public boolean enableFilterMouthMask = false;

    /** 是否开启 Meimoji，默认不开启 */
    public boolean enableMeimoji = false;

    /** 是否开启背景修复，默认不开启  */
    public boolean enableBackgroundRepair = false;

    /** 是否开启瘦脸瘦身补洞修复， 默认不开启 */
    public boolean enableFaceliftRepair = false;

    /** 是否在道具之后处理滤镜，默认不开启 */
    public boolean enableFilterAfterAR = false;

    /** 是否只对自定义部位使用单独强度，默认不开启 */
    public boolean enableOnlyCustomPartAlpha = false;

    /** 是否强制使用默认值，默认不开启 */
    public boolean enableForceUseDefaultValue = false;

    /** 是否禁用复杂部位强度，默认不开启 */
    public boolean disableComplexPartAlpha = false;

    /** 是否禁用美颜效果，默认不开启 */
    public boolean disableBeautyEffect = false;

    /** 是否禁用滤镜效果，默认不开启  */
    public boolean disableFilterEffect = false;

    /** 是否禁用道具效果，默认不开启 */
    public boolean disableAREffect = false;

    /** 默认开启美型效果，设置此 flag 后关闭美型效果 */
    public boolean disableBodylift = false;

    /** 美体与美型互斥，默认不开启 */
    public boolean enableMutexBodyAndBodylift = false;

    /** 是否强制设置美妆在瘦脸之前，默认不开启  */
    public boolean enableForceMakeupBeforeFacelift = false;

    /** 头部缩放是否开启渐变，默认不开启 */
    public boolean enableHeadScaleGradualChange = false;

    /** 头部缩放是否开启强制渐变，默认不开启 */
    public boolean enableHeadScaleForceGradualChange = false;

    /** 是否开启内存检测，默认不开启 */
    public boolean enableMemoryDetect = false;

    /** 头部缩放是否自适应，默认不开启 */
    public boolean enableHeadScaleAdaptive = false;

    /** 是否强制开启皮肤蒙版，默认不开启 */
    public boolean enableForceSkinMask = false;

    /** 是否对 Dl3D 强制使用 3DFA，默认不开启 */
    public boolean enableDl3DForce3DFA = false;

    /** 是否开启调试绘制，默认不开启 */
    public boolean enableDebugDraw = false;

    /** 是否开启按人脸 id 设置美妆参数，默认不开启 */
    public boolean enableMakeupFaceIdParams = false;

    /** 是否禁用美颜实时皮肤蒙版，默认不开启 */
    public boolean disableBeautyRealTimeSkinMask = false;

    /** 是否禁用绘制时更新参数，默认不开启 */
    public boolean disableUpdateParamOnDraw = false;

    /** 道具双缓冲是否开启预乘 alpha，默认不开启 */
    public boolean enableARDoubleBufferPremultiplyAlpha = false;

    /** 是否强制关闭皮肤蒙版，默认不开启 */
    public boolean forceDisableSkinMask = false;

    /**
     * Returns an independent snapshot of the switches, for example to keep the state before edits
     * and push it back later through sync.
     */
    @NonNull
    @Override
    public MTEEOptionParams clone() throws CloneNotSupportedException {
        // Object.clone copies each field bit for bit. Every field here is a primitive boolean, so
        // the copy shares nothing with the original, and edits to one never show in the other.
        // Because the class implements Cloneable, this call does not raise the declared
        // CloneNotSupportedException.
        return (MTEEOptionParams) super.clone();
    }

    /**
     * Restricted to code inside the same library. The handle must refer to a live native engine
     * object, because it is handed unchanged to every native getter below.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void load(long handle) {
        // Each line overwrites one field with the native value, so any edits made to this object
        // since the last sync are lost.
        enableConfigCompleteness = native_isEnableConfigCompleteness(handle);
        enableKeepParams = native_isEnableKeepParams(handle);
        enableComplexConfigAR = native_isEnableComplexConfigAR(handle);
        enableFaceliftReplace = native_isEnableFaceliftReplace(handle);
        enableMakeupReplace = native_isEnableMakeupReplace(handle);
        enableBodyliftReplace = native_isEnableBodyliftReplace(handle);
        enableResetEffectWithFaceAppears = native_isEnableResetEffectWithFaceAppears(handle);
        enableResetEffectWithFaceDisappears = native_isEnableResetEffectWithFaceDisappears(handle);
        enableResetEffectWithStartRecord = native_isEnableResetEffectWithStartRecord(handle);
        enableResetBgmWithStartRecord = native_isEnableResetBgmWithStartRecord(handle);
        // Reads follow field declaration order, which makes it easy to check that every field has
        // exactly one read line here and one write line in sync.
        enableMakeupAlphaForFaceId = native_isEnableMakeupAlphaForFaceId(handle);
        enableFilterMouthMask = native_isEnableFilterMouthMask(handle);
        enableMeimoji = native_isEnableMeimoji(handle);
        enableBackgroundRepair = native_isEnableBackgroundRepair(handle);
        enableFaceliftRepair = native_isEnableFaceliftRepair(handle);
        enableFilterAfterAR = native_isEnableFilterAfterAR(handle);
        enableOnlyCustomPartAlpha = native_isEnableOnlyCustomPartAlpha(handle);
        enableForceUseDefaultValue = native_isEnableForceUseDefaultValue(handle);
        // Fields named disable are copied straight across with no inversion in Java. A true result
        // leaves disableComplexPartAlpha true.
        disableComplexPartAlpha = native_isDisableComplexPartAlpha(handle);
        disableBeautyEffect = native_isDisableBeautyEffect(handle);
        disableFilterEffect = native_isDisableFilterEffect(handle);
        disableAREffect = native_isDisableAREffect(handle);
        disableBodylift = native_isDisableBodylift(handle);
        enableMutexBodyAndBodylift = native_isEnableMutexBodyAndBodylift(handle);
        enableForceMakeupBeforeFacelift = native_isEnableForceMakeupBeforeFacelift(handle);
        enableHeadScaleGradualChange = native_isEnableHeadScaleGradualChange(handle);
        enableHeadScaleForceGradualChange = native_isEnableHeadScaleForceGradualChange(handle);
        enableMemoryDetect = native_isEnableMemoryDetect(handle);
        enableHeadScaleAdaptive = native_isEnableHeadScaleAdaptive(handle);
        // enableForceSkinMask here and forceDisableSkinMask on the last line are read by separate
        // getters, with no check between the two values.
        enableForceSkinMask = native_isEnableForceSkinMask(handle);
        enableDl3DForce3DFA = native_isEnableDl3DForce3DFA(handle);
        enableDebugDraw = native_isEnableDebugDraw(handle);
        enableMakeupFaceIdParams = native_isEnableMakeupFaceIdParams(handle);
        disableBeautyRealTimeSkinMask = native_isDisableBeautyRealTimeSkinMask(handle);
        disableUpdateParamOnDraw = native_isDisableUpdateParamOnDraw(handle);
        enableARDoubleBufferPremultiplyAlpha = native_isEnableARDoubleBufferPremultiplyAlpha(handle);
        // The reads run one after another with no locking. If native state changes during load,
        // the fields may mix values from before and after that change.
        forceDisableSkinMask = native_isForceDisableSkinMask(handle);
    }

    /**
     * Restricted to code inside the same library. It writes the whole field set to the native
     * object behind handle, and it is the only step that makes edits to the fields take effect.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void sync(long handle) {
        // Writes follow the same order as load, and each setter receives the current field value.
        // If load ran first, unchanged fields are rewritten with the value they already had.
        native_setEnableConfigCompleteness(handle, enableConfigCompleteness);
        native_setEnableKeepParams(handle, enableKeepParams);
        native_setEnableComplexConfigAR(handle, enableComplexConfigAR);
        native_setEnableFaceliftReplace(handle, enableFaceliftReplace);
        native_setEnableMakeupReplace(handle, enableMakeupReplace);
        native_setEnableBodyliftReplace(handle, enableBodyliftReplace);
        native_setEnableResetEffectWithFaceAppears(handle, enableResetEffectWithFaceAppears);
        native_setEnableResetEffectWithFaceDisappears(handle, enableResetEffectWithFaceDisappears);
        native_setEnableResetEffectWithStartRecord(handle, enableResetEffectWithStartRecord);
        native_setEnableResetBgmWithStartRecord(handle, enableResetBgmWithStartRecord);
        // Every switch is sent on every call, even ones the caller never touched. For example,
        // changing only enableMeimoji still rewrites all other switches from the fields.
        native_setEnableMakeupAlphaForFaceId(handle, enableMakeupAlphaForFaceId);
        native_setEnableFilterMouthMask(handle, enableFilterMouthMask);
        native_setEnableMeimoji(handle, enableMeimoji);
        native_setEnableBackgroundRepair(handle, enableBackgroundRepair);
        native_setEnableFaceliftRepair(handle, enableFaceliftRepair);
        native_setEnableFilterAfterAR(handle, enableFilterAfterAR);
        native_setEnableOnlyCustomPartAlpha(handle, enableOnlyCustomPartAlpha);
        native_setEnableForceUseDefaultValue(handle, enableForceUseDefaultValue);
        // Disable flags are passed through as-is: setting disableBeautyEffect to true sends true,
        // not false.
        native_setDisableComplexPartAlpha(handle, disableComplexPartAlpha);
        native_setDisableBeautyEffect(handle, disableBeautyEffect);
        native_setDisableFilterEffect(handle, disableFilterEffect);
        native_setDisableAREffect(handle, disableAREffect);
        // enableMutexBodyAndBodylift and disableBodylift are sent by separate setters. This method
        // does not compare them.
        native_setDisableBodylift(handle, disableBodylift);
        native_setEnableMutexBodyAndBodylift(handle, enableMutexBodyAndBodylift);
        native_setEnableForceMakeupBeforeFacelift(handle, enableForceMakeupBeforeFacelift);
        native_setEnableHeadScaleGradualChange(handle, enableHeadScaleGradualChange);
        native_setEnableHeadScaleForceGradualChange(handle, enableHeadScaleForceGradualChange);
        // Diagnostic switches such as enableMemoryDetect and enableDebugDraw are written on every
        // sync like the rest. Leaving them true in the fields keeps sending true after each call.
        native_setEnableMemoryDetect(handle, enableMemoryDetect);
        native_setEnableHeadScaleAdaptive(handle, enableHeadScaleAdaptive);
        native_setEnableForceSkinMask(handle, enableForceSkinMask);
        native_setEnableDl3DForce3DFA(handle, enableDl3DForce3DFA);
        native_setEnableDebugDraw(handle, enableDebugDraw);
        native_setEnableMakeupFaceIdParams(handle, enableMakeupFaceIdParams);
        native_setDisableBeautyRealTimeSkinMask(handle, disableBeautyRealTimeSkinMask);
        native_setDisableUpdateParamOnDraw(handle, disableUpdateParamOnDraw);
        native_setEnableARDoubleBufferPremultiplyAlpha(handle, enableARDoubleBufferPremultiplyAlpha);
        // This setter runs last, after enableForceSkinMask on an earlier line. Both values are
        // sent unchanged, whatever their combination.
        native_setForceDisableSkinMask(handle, forceDisableSkinMask);
    }

    /**
     * Private JNI bindings. The first argument is the handle given to load or sync, and a call
     * throws UnsatisfiedLinkError if no native implementation has been registered for it.
     */
    private native void native_setEnableConfigCompleteness(long nativeEffectHandler, boolean enable);

    private native void native_setEnableKeepParams(long nativeEffectHandler, boolean enable);

    private native void native_setEnableComplexConfigAR(long nativeEffectHandler, boolean enable);

    private native void native_setEnableFaceliftReplace(long nativeEffectHandler, boolean enable);

    private native void native_setEnableMakeupReplace(long nativeEffectHandler, boolean enable);

    private native void native_setEnableBodyliftReplace(long nativeEffectHandler, boolean enable);

    private native void native_setEnableResetEffectWithFaceAppears(long nativeEffectHandler, boolean enable);

    private native void native_setEnableResetEffectWithFaceDisappears(long nativeEffectHandler, boolean enable);

    private native void native_setEnableResetEffectWithStartRecord(long nativeEffectHandler, boolean enable);

    private native void native_setEnableResetBgmWithStartRecord(long nativeEffectHandler, boolean enable);

    private native void native_setEnableMakeupAlphaForFaceId(long nativeEffectHandler, boolean enable);

    private native void native_setEnableFilterMouthMask(long nativeEffectHandler, boolean enable);

    private native void native_setEnableMeimoji(long nativeEffectHandler, boolean enable);

    private native void native_setEnableBackgroundRepair(long nativeEffectHandler, boolean enable);

    private native void native_setEnableFaceliftRepair(long nativeEffectHandler, boolean enable);

    private native void native_setEnableFilterAfterAR(long nativeEffectHandler, boolean enable);

    private native void native_setEnableOnlyCustomPartAlpha(long nativeEffectHandler, boolean enable);

    private native void native_setEnableForceUseDefaultValue(long nativeEffectHandler, boolean enable);

    /**
     * Although its parameter is named enable, sync drives this setter with
     * disableComplexPartAlpha. True therefore sets the disable switch.
     */
    private native void native_setDisableComplexPartAlpha(long nativeEffectHandler, boolean enable);

    private native void native_setDisableBeautyEffect(long nativeEffectHandler, boolean enable);

    private native void native_setDisableFilterEffect(long nativeEffectHandler, boolean enable);

    private native void native_setDisableAREffect(long nativeEffectHandler, boolean enable);

    /**
     * Called only from sync with disableBodylift, so true here turns the bodylift switch off
     * rather than on.
     */
    private native void native_setDisableBodylift(long nativeEffectHandler, boolean enable);

    private native void native_setEnableMutexBodyAndBodylift(long nativeEffectHandler, boolean enable);

    private native void native_setEnableForceMakeupBeforeFacelift(long nativeEffectHandler, boolean enable);

    private native void native_setEnableHeadScaleGradualChange(long nativeEffectHandler, boolean enable);

    private native void native_setEnableHeadScaleForceGradualChange(long nativeEffectHandler, boolean enable);

    private native void native_setEnableMemoryDetect(long nativeEffectHandler, boolean enable);

    private native void native_setEnableHeadScaleAdaptive(long nativeEffectHandler, boolean enable);

    private native void native_setEnableForceSkinMask(long nativeEffectHandler, boolean enable);

    private native void native_setEnableDl3DForce3DFA(long nativeEffectHandler, boolean enable);

    private native void native_setEnableDebugDraw(long nativeEffectHandler, boolean enable);

    private native void native_setEnableMakeupFaceIdParams(long nativeEffectHandler, boolean enable);

    /**
     * The setters from here on name their parameter disable. sync still passes the field value
     * unchanged.
     */
    private native void native_setDisableBeautyRealTimeSkinMask(long nativeEffectHandler, boolean disable);

    private native void native_setDisableUpdateParamOnDraw(long nativeEffectHandler, boolean disable);

    private native void native_setEnableARDoubleBufferPremultiplyAlpha(long nativeEffectHandler, boolean enable);

    /**
     * Paired with native_isForceDisableSkinMask at the end of the getters, so one switch
     * round-trips through sync and load as the same boolean.
     */
    private native void native_setForceDisableSkinMask(long nativeEffectHandler, boolean disable);

    /**
     * Getters mirror the setters one to one. They are called only from load, and each returns one
     * switch for the given handle.
     */
    private native boolean native_isEnableConfigCompleteness(long nativeEffectHandler);

    private native boolean native_isEnableKeepParams(long nativeEffectHandler);

    private native boolean native_isEnableComplexConfigAR(long nativeEffectHandler);

    private native boolean native_isEnableFaceliftReplace(long nativeEffectHandler);

    private native boolean native_isEnableMakeupReplace(long nativeEffectHandler);

    private native boolean native_isEnableBodyliftReplace(long nativeEffectHandler);

    private native boolean native_isEnableResetEffectWithFaceAppears(long nativeEffectHandler);

    private native boolean native_isEnableResetEffectWithFaceDisappears(long nativeEffectHandler);

    private native boolean native_isEnableResetEffectWithStartRecord(long nativeEffectHandler);

    private native boolean native_isEnableResetBgmWithStartRecord(long nativeEffectHandler);

    private native boolean native_isEnableMakeupAlphaForFaceId(long nativeEffectHandler);

    private native boolean native_isEnableFilterMouthMask(long nativeEffectHandler);

    private native boolean native_isEnableMeimoji(long nativeEffectHandler);

    private native boolean native_isEnableBackgroundRepair(long nativeEffectHandler);

    private native boolean native_isEnableFaceliftRepair(long nativeEffectHandler);

    private native boolean native_isEnableFilterAfterAR(long nativeEffectHandler);

    private native boolean native_isEnableOnlyCustomPartAlpha(long nativeEffectHandler);

    private native boolean native_isEnableForceUseDefaultValue(long nativeEffectHandler);

    /**
     * Getters for disable switches return the disable value itself, which load stores into the
     * same-named field without inversion.
     */
    private native boolean native_isDisableComplexPartAlpha(long nativeEffectHandler);

    private native boolean native_isDisableBeautyEffect(long nativeEffectHandler);

    private native boolean native_isDisableFilterEffect(long nativeEffectHandler);

    private native boolean native_isDisableAREffect(long nativeEffectHandler);

    private native boolean native_isDisableBodylift(long nativeEffectHandler);

    /**
     * The result lands in enableMutexBodyAndBodylift, and load reads it independently of
     * disableBodylift.
     */
    private native boolean native_isEnableMutexBodyAndBodylift(long nativeEffectHandler);

    private native boolean native_isEnableForceMakeupBeforeFacelift(long nativeEffectHandler);

    private native boolean native_isEnableHeadScaleGradualChange(long nativeEffectHandler);

    private native boolean native_isEnableHeadScaleForceGradualChange(long nativeEffectHandler);

    private native boolean native_isEnableMemoryDetect(long nativeEffectHandler);

    private native boolean native_isEnableHeadScaleAdaptive(long nativeEffectHandler);

    private native boolean native_isEnableForceSkinMask(long nativeEffectHandler);

    private native boolean native_isEnableDl3DForce3DFA(long nativeEffectHandler);

    private native boolean native_isEnableDebugDraw(long nativeEffectHandler);

    private native boolean native_isEnableMakeupFaceIdParams(long nativeEffectHandler);

    /**
     * Its result fills disableBeautyRealTimeSkinMask. It is distinct from the two skin-mask force
     * switches, which have their own getters.
     */
    private native boolean native_isDisableBeautyRealTimeSkinMask(long nativeEffectHandler);

    private native boolean native_isDisableUpdateParamOnDraw(long nativeEffectHandler);

    private native boolean native_isEnableARDoubleBufferPremultiplyAlpha(long nativeEffectHandler);

    /**
     * Last getter, paired with native_setForceDisableSkinMask at the end of sync. Adding a switch
     * takes a new field, a getter and setter here, and one line each in load and sync, or that
     * switch silently stays out of the round trip.
     */
    private native boolean native_isForceDisableSkinMask(long nativeEffectHandler);
}
