package com.renvozo.library.media.camera.detector.core.camera;

import com.renvozo.library.media.renderarch.arch.data.frame.FrameInfo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;

/**
 * The frame a detection pass runs on, as the detection receivers see it when they set their
 * options: its pixels, size, orientation, time and whether it is a capture.
 */
public class MTCameraDetectorFrameData {
    public MTRgbaData rgbaData;
    public MTYuvData yuvData;
    public int width;
    public int height;
    public int orientation;
    public long frameTime;
    public boolean isCapture;
    public boolean isFrontCamera;

    /** Takes the size and orientation of the frame as it entered detection. */
    public void setFrameInfo(FrameInfo frameInfo) {
        width = frameInfo.width;
        height = frameInfo.height;
        orientation = frameInfo.orientation;
    }

    public void reset() {
        rgbaData = null;
        yuvData = null;
        width = height = orientation = 0;
        frameTime = 0;
        isCapture = false;
        isFrontCamera = false;
    }
}
