/*
 * Decides whether the engine gets a CPU or a GPU nevus mask and passes camera frames to a helper
 * that produces it. When the engine sends a new data requirement, an app override set through
 * setNevusRequirement (if there is one) rewrites the requirement's three nevus fields. The
 * resulting CPU and GPU flags are cached, and the shared runtime info is told whether the
 * whole-body segmentation model is needed. feedNevusFrame then hands each frame to the helper with
 * those cached flags, but only while whole body is enabled.
 */
package com.renvozo.library.media.camera.render.ee.component;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.detector.core.camera.NevusMaskProxy;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.mtee.query.MTEEDataRequire;

/**
 * The nevus (mole) mask for whole-body skin: while whole body is enabled, each frame's nevus mask
 * is asked of the mask proxy with the CPU/GPU choice the engine (or the app's requirement) made.
 */
public class EENevusComponent extends BaseEEComponent {
    private final NevusHelper nevusHelper;
    /**
     * Null means no override, so the engine's own requirement is kept; true or false overwrites
     * it.
     */
    private Boolean nevusRequired;
    private boolean nevusPreferGpu;
    private boolean cpuNevusFlag;
    private boolean gpuNevusFlag;
    private boolean wholeBodyEnabled;

    public EENevusComponent(MTNativeDataFactory nativeDataFactory) {
        super(nativeDataFactory);
        nevusHelper = new NevusHelper("EENevusComponent", nativeDataFactory);
    }

    @Override
    protected String getTag() {
        return "EENevusComponent";
    }

    @Override
    protected long onUpdateRequireData(MTEEDataRequire dataRequire) {
        if (nevusRequired != null) {
            dataRequire.requireNevusMask = nevusRequired;
            // When required, exactly one addition flag is set: required=true with preferGpu=false
            // gives GPU false and CPU true, while required=false clears all three fields.
            dataRequire.requireNevusMaskAdditionGPU = nevusRequired && nevusPreferGpu;
            dataRequire.requireNevusMaskAdditionCPU = nevusRequired && !nevusPreferGpu;
        }
        gpuNevusFlag = dataRequire.requireNevusMaskAdditionGPU;
        cpuNevusFlag = dataRequire.requireNevusMaskAdditionCPU;
        // A whole-body nevus mask needs the segmentation's whole-body model.
        if (runtimeInfo != null) {
            runtimeInfo.setNeedWholeBodyModel(wholeBodyEnabled
                    && (dataRequire.requireNevusMask || cpuNevusFlag || gpuNevusFlag));
        }
        return 0L;
    }

    @Override
    public void resetFaceData() {
        super.resetFaceData();
        nevusHelper.reset();
    }

    public void setWholeBodyEnabled(boolean enabled) {
        wholeBodyEnabled = enabled;
    }

    public void setNevusRequirement(@Nullable Boolean required, boolean preferGpu) {
        nevusRequired = required;
        nevusPreferGpu = preferGpu;
    }

    public void setNevusMaskProxy(@NonNull NevusMaskProxy maskProxy) {
        nevusHelper.setMaskProxy(maskProxy);
    }

    public void feedNevusFrame(int stride, int height, int cameraOrientation) {
        if (!wholeBodyEnabled) {
            return;
        }
        nevusHelper.feedFrame(stride, height, cameraOrientation, cpuNevusFlag, gpuNevusFlag);
    }
}
