/*
 * Controls the nevus mask: it rewrites the nevus fields of each MTEEDataRequire from
 * setNevusRequirement, records the resulting CPU/GPU flags, and asks for option bit 2 and face
 * option bit 1 while whole body is enabled. The nevus from each skin result and every face result
 * go to a NevusHelper. feedNevusFrame forwards the frame size and orientation to that helper
 * together with the recorded flags. resetFaceData clears the helper along with the base state.
 */
package com.renvozo.library.media.camera.render.ee.component;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.core.camera.NevusMaskProxy;
import com.renvozo.library.media.camera.detector.face.camera.MTFaceNodesReceiver;
import com.renvozo.library.media.camera.detector.skin.camera.MTSkinNodesReceiver;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinOption;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinResult;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.attribute.MTNevus;

public class EESkinComponent extends BaseEEComponent implements MTSkinNodesReceiver, MTFaceNodesReceiver {

    private final NevusHelper nevusHelper;

    /**
     * A Boolean rather than a boolean so that null can mean leave the require's nevus fields as
     * they arrive.
     */
    private Boolean nevusRequired;
    private boolean nevusPreferGpu;

    /**
     * Captured in each onUpdateRequireData call and read later by feedNevusFrame.
     */
    private boolean cpuNevusFlag;
    private boolean gpuNevusFlag;

    private boolean wholeBodyEnabled = false;

    public EESkinComponent(MTNativeDataFactory factory) {
        super(factory);
        nevusHelper = new NevusHelper("EESkinComponent", factory);
    }

    @Override
    public boolean isFaceOptionEnabled() {
        return wholeBodyEnabled;
    }

    @Override
    public void configureFaceOption(@NonNull MTFaceOption faceOptionParam, @NonNull MTCameraDetectorFrameData cameraDetectorFrameData) {
        // The face option bit is added only while whole body is enabled, which matches
        // isFaceOptionEnabled.
        if (!wholeBodyEnabled) {
            return;
        }
        faceOptionParam.option |= 1L;
    }

    @Override
    public boolean isSkinEnabled() {
        return getDetectOptionFlags() != 0;
    }

    @Override
    public void configureSkinOption(@NonNull MTSkinOption skinOption, @NonNull MTCameraDetectorFrameData cameraDetectorFrameData) {
        skinOption.option |= getDetectOptionFlags();
    }

    @Override
    public void onSkinDetected(@Nullable MTSkinResult skinResult) {
        // A null or empty result returns without touching the helper, so it keeps the previous
        // nevus result.
        if (skinResult == null || skinResult.skins == null || skinResult.skins.length <= 0) {
            return;
        }
        MTNevus[] nevuss = new MTNevus[skinResult.skins.length];
        // Entries are taken one per skin in order. A skin with no nevus leaves a null slot rather
        // than shortening the array.
        for (int i = 0; i < nevuss.length; i++) {
            nevuss[i] = skinResult.skins[i].nevus;
        }
        nevusHelper.setNevusResult(nevuss);
    }

    @Override
    protected String getTag() {
        return "EESkinComponent";
    }

    @Override
    protected long onUpdateRequireData(MTEEDataRequire dataRequire) {
        long option = 0;
        // The passed require is changed in place, so later readers of it see these overrides.
        // Example: required true with preferGpu false sets requireNevusMask and CPU on and GPU
        // off, and with whole body enabled the method then returns 2.
        if (nevusRequired != null) {
            if (nevusRequired) {
                dataRequire.requireNevusMask = true;
                if (!nevusPreferGpu) {
                    dataRequire.requireNevusMaskAdditionGPU = false;
                    dataRequire.requireNevusMaskAdditionCPU = true;
                } else {
                    dataRequire.requireNevusMaskAdditionGPU = true;
                    dataRequire.requireNevusMaskAdditionCPU = false;
                }
            } else {
                dataRequire.requireNevusMask = false;
                dataRequire.requireNevusMaskAdditionGPU = false;
                dataRequire.requireNevusMaskAdditionCPU = false;
            }
        }
        // Read after any override, so the flags reflect what the require finally asks for,
        // including values it arrived with when nevusRequired is null.
        gpuNevusFlag = dataRequire.requireNevusMaskAdditionGPU;
        cpuNevusFlag = dataRequire.requireNevusMaskAdditionCPU;

        // The only bit this component requests is 2, and only while whole body is enabled and some
        // nevus output is wanted; otherwise it returns 0.
        if (wholeBodyEnabled && (dataRequire.requireNevusMask || cpuNevusFlag || gpuNevusFlag)) {
            option |= 2L;
            if (Logger.isEnabled()) {
                logMessage("[AIEngine]aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_WHOLE_BODY");
            }
        }
        return option;
    }


    @Override
    public void resetFaceData() {
        super.resetFaceData();
        nevusHelper.reset();
    }

    /**
     * Takes effect for the option bits on the next onUpdateRequireData call, but immediately for
     * configureFaceOption and feedNevusFrame.
     */
    public void setWholeBodyEnabled(boolean enabled) {
        wholeBodyEnabled = enabled;
    }

    /**
     * Only stored here; the require is rewritten on the next onUpdateRequireData call.
     */
    public void setNevusRequirement(@Nullable Boolean required, boolean preferGpu) {
        nevusRequired = required;
        nevusPreferGpu = preferGpu;
    }

    public void setNevusMaskProxy(@NonNull NevusMaskProxy nevusBuffer) {
        nevusHelper.setMaskProxy(nevusBuffer);
    }

    public void feedNevusFrame(int stride, int height, int cameraOrientation) {
        // No-op unless whole body is enabled; the flags are those from the last onUpdateRequireData call.
        if (!wholeBodyEnabled) {
            return;
        }
        nevusHelper.feedFrame(stride, height, cameraOrientation, cpuNevusFlag, gpuNevusFlag);
    }

    @Override
    public void onFaceDetected(@Nullable MTFaceResult result) {
        // Every face result is passed on, null included, whether or not whole body is enabled.
        nevusHelper.setFaceResult(result);
    }
}
