package com.renvozo.library.media.renderarch.arch.input.camerainput;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The frame rates of a pipeline: the camera's preview frames and the frames the render chain
 * finished, each counted per second and told to its listeners; the results (average fps of the
 * run) when the preview stops.
 */
public class MTRenderFpsManager {
    private static final long WINDOW_MS = 1000;
    private final CopyOnWriteArrayList<OnFpsUpdateListener> fpsListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnFpsUpdateListener> renderFpsListeners = new CopyOnWriteArrayList<>();
    private final FpsSampler cameraSampler = new FpsSampler(WINDOW_MS);
    private final FpsSampler renderSampler = new FpsSampler(WINDOW_MS);
    private final int maxFps;
    private long cameraFpsSum;
    private long cameraFpsCount;
    private long renderFpsSum;
    private long renderFpsCount;
    private boolean released;

    protected MTRenderFpsManager(Builder builder) {
        this.maxFps = builder.maxFps;
        if (builder.fpsListener != null) {
            fpsListeners.add(builder.fpsListener);
        }
        if (builder.renderFpsListener != null) {
            renderFpsListeners.add(builder.renderFpsListener);
        }
    }

    /** The rate inputs hold their frames to (0: as the camera gives them). */
    public int getMaxFps() {
        return maxFps;
    }

    public void setFpsListener(OnFpsUpdateListener listener) {
        if (listener != null && !fpsListeners.contains(listener)) {
            fpsListeners.add(listener);
        }
    }

    public void setRenderFpsListener(OnFpsUpdateListener listener) {
        if (listener != null && !renderFpsListeners.contains(listener)) {
            renderFpsListeners.add(listener);
        }
    }

    /** A preview frame came from the camera. */
    public synchronized void onPreviewFrameUpdate() {
        if (released) {
            return;
        }
        long fps = cameraSampler.sample();
        if (fps >= 0) {
            cameraFpsSum += fps;
            cameraFpsCount++;
            Map<String, FpsSampler.AnalysisEntity> entities = cameraSampler.takeEntities();
            for (OnFpsUpdateListener listener : fpsListeners) {
                listener.onFpsUpdate(fps, entities);
            }
        }
    }

    /** The chain finished rendering the frame of frameTime. */
    public synchronized void onFrameRendered(long frameTime) {
        if (released) {
            return;
        }
        long fps = renderSampler.sample();
        if (fps >= 0) {
            renderFpsSum += fps;
            renderFpsCount++;
            for (OnFpsUpdateListener listener : renderFpsListeners) {
                listener.onFpsUpdate(fps, null);
            }
        }
    }

    /** The preview stopped: the averages of the run go to the listeners, and counting starts again. */
    public synchronized void onPreviewFrameStopped() {
        if (cameraFpsCount > 0 || renderFpsCount > 0) {
            Map<String, Long> results = new HashMap<>();
            results.put("camera_fps", cameraFpsCount == 0 ? 0 : cameraFpsSum / cameraFpsCount);
            results.put("render_fps", renderFpsCount == 0 ? 0 : renderFpsSum / renderFpsCount);
            for (OnFpsUpdateListener listener : fpsListeners) {
                listener.onFpsResults(results);
            }
        }
        reset();
    }

    /** Forgets the samples (a new first frame is awaited). */
    public synchronized void reset() {
        cameraSampler.reset();
        renderSampler.reset();
        cameraFpsSum = cameraFpsCount = renderFpsSum = renderFpsCount = 0;
    }

    public synchronized void release() {
        released = true;
        fpsListeners.clear();
        renderFpsListeners.clear();
    }

    public interface OnFpsUpdateListener {
        void onFpsUpdate(long fps, @Nullable Map<String, FpsSampler.AnalysisEntity> map);

        default void onFpsResults(@Nullable Map<String, Long> results) {
        }
    }

    public static class Builder {
        private OnFpsUpdateListener fpsListener;
        private OnFpsUpdateListener renderFpsListener;
        private int maxFps;

        public Builder setFpsListener(OnFpsUpdateListener listener) {
            this.fpsListener = listener;
            return this;
        }

        public Builder setRenderFpsListener(OnFpsUpdateListener listener) {
            this.renderFpsListener = listener;
            return this;
        }

        public Builder setMaxFps(int maxFps) {
            this.maxFps = maxFps;
            return this;
        }

        public MTRenderFpsManager build() {
            return new MTRenderFpsManager(this);
        }
    }
}
