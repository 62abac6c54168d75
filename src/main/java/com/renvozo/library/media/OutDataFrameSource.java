/*
 * Stores the detector and frame data from prepareDetect and the latest RGBA or YUV data handed in.
 * In endFrame it copies that data into the frame data, runs the detector and reports the result
 * with a null rect. It never needs the frame drawn, so render is not used.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.renderarch.util.MTSize;

/**
 * Detects on pixels handed in from outside (onRgbaData/onYuvData) when the producer's frame ends;
 * frames without such data end with no detection.
 */
public class OutDataFrameSource implements FrameSource {
    private FrameCallback frameCallback;
    private FrameDetector detector;
    private DetectFrameData frameData;
    /**
     * Volatile because onRgbaData and onYuvData may be called from a thread other than the one
     * ending frames.
     */
    private volatile MTRgbaData rgbaData;
    private volatile MTYuvData yuvData;

    @Override
    public int getProducerType() {
        return MODE_OUT_DATA;
    }

    @Override
    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    @Override
    public void prepareDetect(FrameDetector detector, DetectFrameData frameData, int cameraOrientation,
                              MTSize textureSize, boolean backCamera, int deviceOrientation, int rotation,
                              int displayRotation, boolean statisticsEnabled, boolean mirror) {
        this.detector = detector;
        this.frameData = frameData;
    }

    @Override
    public void onRgbaData(MTRgbaData rgbaData) {
        this.rgbaData = rgbaData;
    }

    @Override
    public void onYuvData(MTYuvData yuvData) {
        this.yuvData = yuvData;
    }

    @Override
    public boolean isDrawRequired() {
        return false;
    }

    @Override
    public void endFrame() {
        // With no callback the frame ends at once, and the handed-in data stays for the next
        // frame.
        FrameCallback callback = frameCallback;
        if (callback == null) {
            return;
        }
        DetectData result = null;
        // Each volatile field is read once into a local, so a value set during the checks is not
        // mixed with an older one.
        MTRgbaData rgba = rgbaData;
        MTYuvData yuv = yuvData;
        if (detector != null && frameData != null && (rgba != null || yuv != null)) {
            if (rgba != null) {
                // Both kinds are copied when both were handed in; if only YUV came,
                // frameData.rgbaData keeps its previous content.
                frameData.rgbaData.copyFrom(rgba);
            }
            if (yuv != null) {
                frameData.yuvData.copyFrom(yuv);
            }
            result = detector.detect(frameData);
        }
        // Cleared so each handed-in frame is detected at most once; a frame end without new data
        // reports a null result.
        rgbaData = null;
        yuvData = null;
        callback.onDetectEnd(result, null);
    }

    @Override
    public void stop() {
        rgbaData = null;
        yuvData = null;
    }

    @Override
    public void release() {
        stop();
        detector = null;
        frameData = null;
    }
}
