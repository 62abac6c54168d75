package com.renvozo.library.media;

import android.graphics.RectF;

import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.FrameTracer;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProvider;
import com.renvozo.library.media.renderarch.util.MTSize;

import java.nio.FloatBuffer;

/**
 * Where the producer's detection pixels come from: an image reader the frame is drawn into (0), the
 * camera's YUV frames (1) or data handed in from outside (2). Each frame: prepareSurface,
 * prepareDetect, optionally render, then endFrame; the source tells the callback when detection
 * ended.
 */
public interface FrameSource {
    int MODE_IMAGE_READER = 0;
    int MODE_YUV = 1;
    int MODE_OUT_DATA = 2;

    /** The source's mode (one of the MODE_ values). */
    int getProducerType();

    default int getMode() {
        return getProducerType();
    }

    void setFrameCallback(FrameCallback frameCallback);

    default void setMirrored(boolean mirrored) {
    }

    default void setTracer(FrameTracer tracer) {
    }

    default void setAdaptive(boolean adaptive) {
    }

    default boolean isAvailable() {
        return true;
    }

    default void onStart() {
    }

    /** Makes the surface frames of this size are drawn into (only the image reader source has one). */
    default void prepareSurface(EglEngineProvider provider, int width, int height, boolean portrait) {
    }

    default void prepareSurface(EglEngineProvider provider, int width, int height, int imageFormat) {
        prepareSurface(provider, width, height, height >= width);
    }

    default void init(FrameDetector frameDetector, DetectFrameData frameData, Size frameSize, Size requestSize,
                      boolean adaptive, int frameRotation, int orientation, RectF cropRect, boolean isDetectData,
                      boolean upsideDown) {
    }

    /**
     * Sets up the detection of the next frame: its detector and data, the texture size and the
     * camera/device orientation; statistics are recorded for the frame when statisticsEnabled.
     */
    default void prepareDetect(FrameDetector detector, DetectFrameData frameData, int cameraOrientation,
                               MTSize textureSize, boolean backCamera, int deviceOrientation, int rotation,
                               int displayRotation, boolean statisticsEnabled, boolean mirror) {
        Size size = new Size(textureSize.width, textureSize.height);
        init(detector, frameData, size, size, true, rotation, cameraOrientation, new RectF(0f, 0f, 1f, 1f),
                statisticsEnabled, false);
    }

    /** Whether the frame must be drawn into the source (render) for detection. */
    default boolean isDrawRequired() {
        return getMode() == MODE_IMAGE_READER;
    }

    default void render(TextureProgram textureProgram, int[] textures, int textureCount, FloatBuffer vertex,
                        float[] matrix, float[] textureCoordinates, Viewport viewport, float ratio, int degrees,
                        boolean flip) {
    }

    /** Ends the frame; a source that detects without drawing detects now. */
    default void endFrame() {
    }

    default void setFaceDestroyTime(long time) {
    }

    default void setActionFadeTime(long time) {
    }

    default void onRgbaData(MTRgbaData rgbaData) {
    }

    default void onYuvData(MTYuvData yuvData) {
    }

    default void setTimeConsumingCollector(TimeConsumingCollector timeCollector) {
    }

    void stop();

    void release();
}
