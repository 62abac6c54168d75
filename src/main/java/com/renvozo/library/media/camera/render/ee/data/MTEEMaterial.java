package com.renvozo.library.media.camera.render.ee.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A material to load into the render engine: configuration files by effect type, background files by
 * index, whether to reload even unchanged files, where it comes from, and its load timing.
 */
public class MTEEMaterial {
    private String id = UUID.randomUUID().toString();
    private String source = "";
    private final Map<Integer, String> configPaths = new LinkedHashMap<>();
    private final Map<Integer, String> backgroundPaths = new LinkedHashMap<>();
    private boolean forceReload;
    private final TimeRecorder timeRecorder = new TimeRecorder();

    public String getId() {
        return id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    /** Sets the configuration of an effect type; null or "" asks to clear that type. */
    public void setConfigPath(int type, String path) {
        configPaths.put(type, path == null ? "" : path);
    }

    public Map<Integer, String> getConfigPaths() {
        return configPaths;
    }

    public void setBackgroundPath(int index, String path) {
        backgroundPaths.put(index, path == null ? "" : path);
    }

    public Map<Integer, String> getBackgroundPaths() {
        return backgroundPaths;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public boolean isForceReload() {
        return forceReload;
    }

    public boolean isEmpty() {
        return configPaths.isEmpty() && backgroundPaths.isEmpty();
    }

    public void copyFrom(MTEEMaterial other) {
        clear();
        configPaths.putAll(other.configPaths);
        backgroundPaths.putAll(other.backgroundPaths);
        forceReload = other.forceReload;
    }

    /** Gives the material a new id before it is loaded. */
    public void prepare() {
        id = UUID.randomUUID().toString();
    }

    public void clear() {
        configPaths.clear();
        backgroundPaths.clear();
        forceReload = false;
    }

    public TimeRecorder getTimeRecorder() {
        return timeRecorder;
    }

    /** How long the material took from load request to first applied frame. */
    public static class TimeRecorder {
        private int loadType;
        private boolean imageMode;
        private long startTime;
        private long cost = -1;

        public void setLoadType(int loadType) {
            this.loadType = loadType;
        }

        public void setImageMode(boolean imageMode) {
            this.imageMode = imageMode;
        }

        public void start() {
            startTime = android.os.SystemClock.elapsedRealtime();
            cost = -1;
        }

        public void end() {
            if (startTime > 0 && cost < 0) {
                cost = android.os.SystemClock.elapsedRealtime() - startTime;
            }
        }

        public long getCost() {
            return cost;
        }

        public int getLoadType() {
            return loadType;
        }

        public boolean isImageMode() {
            return imageMode;
        }
    }
}
