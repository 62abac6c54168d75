package com.renvozo.library.media.renderarch.arch.input.camerainput;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts frames over a window of time: each full window gives the frames per second, and the named
 * stages sampled in it their count and average cost.
 */
public class FpsSampler {
    private final long windowMs;
    private long windowStart = -1;
    private long frames;
    private final Map<String, AnalysisEntity> entities = new HashMap<>();

    public FpsSampler(long windowMs) {
        this.windowMs = windowMs;
    }

    /**
     * Counts one frame at now (ms). Returns the frames per second of the window that this frame
     * closes, or -1 while the window is still open.
     */
    public long sample(long now) {
        if (windowStart < 0) {
            windowStart = now;
        }
        frames++;
        long elapsed = now - windowStart;
        if (elapsed < windowMs) {
            return -1;
        }
        long fps = elapsed == 0 ? frames : frames * 1000 / elapsed;
        windowStart = now;
        frames = 0;
        return fps;
    }

    public long sample() {
        return sample(SystemClock.elapsedRealtime());
    }

    /** Adds the cost (ms) of a named stage to this window. */
    public void record(String name, long costMs) {
        AnalysisEntity entity = entities.get(name);
        if (entity == null) {
            entity = new AnalysisEntity();
            entities.put(name, entity);
        }
        entity.count++;
        entity.totalTime += costMs;
    }

    /** The stages of the window, then a fresh window of stages. */
    public Map<String, AnalysisEntity> takeEntities() {
        if (entities.isEmpty()) {
            return null;
        }
        Map<String, AnalysisEntity> result = new HashMap<>(entities);
        entities.clear();
        return result;
    }

    public void reset() {
        windowStart = -1;
        frames = 0;
        entities.clear();
    }

    /** One stage's samples in a window. */
    public static class AnalysisEntity {
        public long count;
        public long totalTime;

        public long getAverage() {
            return count == 0 ? 0 : totalTime / count;
        }
    }
}
