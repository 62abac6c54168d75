package com.renvozo.library.media.camera.detector.core.camera;

import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.attribute.MTNevus;

/**
 * Makes the nevus (mole) mask of a frame from the nevus spots and faces found on it; the mask is
 * made on the CPU, the GPU or both as asked.
 */
public interface NevusMaskProxy {
    void onNevusFrame(MTNevus[] nevus, MTFaceResult faces, int stride, int height, int cameraOrientation,
                      boolean cpuMask, boolean gpuMask);
}
