/*
 * Runs detection on camera YUV frames without drawing. feedYuvData stores the latest frame and its
 * rotation, and prepareDetect supplies the detector, the output frame data, the texture size and
 * the orientations. endFrame fills the frame data, calls the detector and passes the result to the
 * frame callback. Only the newest frame fed before endFrame is detected. stop discards the pending
 * frame until another is fed.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.util.MTSize;

/**
 * Detects on the camera's YUV (NV21) frames: the last frame fed is detected when the producer's
 * frame ends.
 */
public class YuvFrameSource implements FrameSource {
    private FrameCallback frameCallback;
    private FrameDetector detector;
    private DetectFrameData frameData;
    private final MTSize size = new MTSize();
    private int orientation;
    private int rotation;
    private boolean mirrored;
    private volatile byte[] pendingData;
    private volatile int pendingRotation;
    private volatile boolean stopped;

    @Override
    public int getProducerType() {
        return MODE_YUV;
    }

    @Override
    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    @Override
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /** A camera frame of size bytes, turned by rotation degrees. */
    public void feedYuvData(byte[] data, int size, int rotation) {
        // Feeding clears the stopped flag, so frames fed after stop are detected again.
        stopped = false;
        pendingData = data;
        pendingRotation = rotation;
    }

    @Override
    public void prepareDetect(FrameDetector detector, DetectFrameData frameData, int cameraOrientation,
                              MTSize textureSize, boolean backCamera, int deviceOrientation, int rotation,
                              int displayRotation, boolean statisticsEnabled, boolean mirror) {
        this.detector = detector;
        this.frameData = frameData;
        this.size.copyFrom(textureSize);
        this.orientation = cameraOrientation;
        this.rotation = rotation;
    }

    @Override
    public boolean isDrawRequired() {
        return false;
    }

    @Override
    public void endFrame() {
        FrameCallback callback = frameCallback;
        if (callback == null) {
            return;
        }
        byte[] data = pendingData;
        DetectData result = null;
        // Detection is skipped when stopped, before prepareDetect, or when no frame has been fed.
        // The callback still runs, with a null result. pendingData is not cleared here, so without
        // a new feed the same bytes are detected again at the next endFrame.
        if (!stopped && detector != null && frameData != null && data != null) {
            frameData.yuvData.data = data;
            // Width and height come from the texture size given to prepareDetect.
            frameData.yuvData.width = size.width;
            frameData.yuvData.height = size.height;
            frameData.yuvData.orientation = pendingRotation;
            frameData.yuvData.needFlip = mirrored;
            frameData.yuvData.hasData = true;
            frameData.orientation = orientation;
            frameData.rotation = rotation;
            result = detector.detect(frameData);
        }
        callback.onDetectEnd(result, null);
    }

    @Override
    public void stop() {
        stopped = true;
        pendingData = null;
    }

    @Override
    public void release() {
        stop();
        detector = null;
        frameData = null;
    }
}
