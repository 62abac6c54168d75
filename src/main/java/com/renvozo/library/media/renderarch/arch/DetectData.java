package com.renvozo.library.media.renderarch.arch;

/**
 * A detection result travelling with a frame: the detector's data and the frame it was made from.
 */
public class DetectData {
    /** What the detector returned (for the camera pipeline a Detector.DetectedDataWrapper). */
    public Object detectedData;
    public Object data;
    public int rotation;
    public long frameTime;

    public DetectData() {
    }

    public DetectData(Object detectedData) {
        this.detectedData = detectedData;
        this.data = detectedData;
    }
}
