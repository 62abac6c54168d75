package com.renvozo.library.media.camera.hub.image;

import com.renvozo.library.media.renderarch.arch.DetectData;

/**
 * The still-image hub: what its state controller hands to the hub's callback with each processed
 * image.
 */
public class ImageHub {
    /** Takes the detection data that came with a processed image. */
    public interface DetectDataCallback extends ImageStateObservers.ImageStateCallback {
        void onDetectData(DetectData data);
    }
}
