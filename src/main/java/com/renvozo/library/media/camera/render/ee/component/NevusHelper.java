package com.renvozo.library.media.camera.render.ee.component;

import com.renvozo.library.media.camera.detector.core.camera.NevusMaskProxy;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.attribute.MTNevus;

/**
 * Keeps the last nevus spots and faces detected and hands them, with each frame, to the nevus mask
 * proxy.
 */
public class NevusHelper {
    private final String tag;
    private final MTNativeDataFactory factory;
    private volatile MTNevus[] nevus;
    private volatile MTFaceResult faces;
    private volatile NevusMaskProxy maskProxy;

    public NevusHelper(String tag, MTNativeDataFactory factory) {
        this.tag = tag;
        this.factory = factory;
    }

    public void setNevusResult(MTNevus[] nevus) {
        this.nevus = nevus;
    }

    public void setFaceResult(MTFaceResult faces) {
        this.faces = faces;
    }

    public void setMaskProxy(NevusMaskProxy maskProxy) {
        this.maskProxy = maskProxy;
    }

    /** Hands the frame's mask request to the proxy (nothing without a proxy or nevus). */
    public void feedFrame(int stride, int height, int cameraOrientation, boolean cpuMask, boolean gpuMask) {
        NevusMaskProxy proxy = maskProxy;
        MTNevus[] current = nevus;
        if (proxy == null || current == null || (!cpuMask && !gpuMask)) {
            return;
        }
        proxy.onNevusFrame(current, faces, stride, height, cameraOrientation, cpuMask, gpuMask);
    }

    public void reset() {
        nevus = null;
        faces = null;
    }
}
