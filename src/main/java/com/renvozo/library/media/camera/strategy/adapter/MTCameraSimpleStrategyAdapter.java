/*
 * Reads typed values from the RemoteConfigInfo that MTCameraStrategyManager holds at the moment of
 * each call. Nothing is cached, so a configuration loaded later is seen by the next call. value
 * fetches the raw entry, booleanValue and longValue convert it, and each public getter maps one
 * key through them. The switch getters turn a missing value into false.
 */
package com.renvozo.library.media.camera.strategy.adapter;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.strategy.MTCameraStrategyManager;
import com.renvozo.remote.config.RemoteConfigInfo;

/**
 * The simple switches and numbers of the camera's remote strategy (MTCameraStrategyManager's
 * configuration), by key: "fps_sampling", "online_log_switch", "online_log_config",
 * "device_info_collect", "extend_id", "capture_strategy", "hardware_encode", "async_encode",
 * "drop_frame", "max_pending_record_count". A value not configured is null (or false for the
 * switches), and the caller keeps its own default.
 */
public class MTCameraSimpleStrategyAdapter {

    /**
     * Created once at class load. It holds no state, since every read goes to the manager.
     */
    private static final MTCameraSimpleStrategyAdapter INSTANCE = new MTCameraSimpleStrategyAdapter();

    public static MTCameraSimpleStrategyAdapter getInstance() {
        return INSTANCE;
    }

    @Nullable
    private Object value(String key) {
        RemoteConfigInfo config = MTCameraStrategyManager.getInstance().getConfig();
        // Null until the manager has loaded a configuration, so every getter then gives null or
        // false.
        return config == null ? null : config.get(key);
    }

    @Nullable
    private Boolean booleanValue(String key) {
        Object v = value(key);
        // A Boolean is used as it is. A number is true when its int part is nonzero: 2 is true,
        // while 0 and 0.5 are false.
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        if (v instanceof String) {
            // Only "true" in any case, or "1", is true. Any other string is false rather than
            // null.
            return "true".equalsIgnoreCase((String) v) || "1".equals(v);
        }
        // Values of other types count as not configured.
        return null;
    }

    @Nullable
    private Long longValue(String key) {
        Object v = value(key);
        if (v instanceof Number) {
            // Numbers are truncated, so 2.9 gives 2.
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            try {
                // "30" gives 30, while "3.0" or " 30" fail to parse and give null.
                return Long.parseLong((String) v);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Every how many frames the fps statistics take a sample. */
    @Nullable
    public Long getFpsSampling() {
        return longValue("fps_sampling");
    }

    public boolean getOnlineLogSwitch() {
        // Boolean.TRUE.equals turns a null or unparsed value into false.
        return Boolean.TRUE.equals(booleanValue("online_log_switch"));
    }

    @Nullable
    public Object getOnlineLogConfig() {
        return value("online_log_config");
    }

    public boolean isDeviceInfoCollectEnabled() {
        return Boolean.TRUE.equals(booleanValue("device_info_collect"));
    }

    public boolean isExtendIdEnabled() {
        return Boolean.TRUE.equals(booleanValue("extend_id"));
    }

    @Nullable
    public String getCaptureStrategy() {
        Object v = value("capture_strategy");
        // Any non-null value is turned into its string form, whatever its type.
        return v == null ? null : String.valueOf(v);
    }

    @Nullable
    public Boolean getHardwareEncodeEnabled() {
        return booleanValue("hardware_encode");
    }

    @Nullable
    public Boolean getAsyncEncodeEnabled() {
        return booleanValue("async_encode");
    }

    @Nullable
    public Boolean getDropFrameEnabled() {
        return booleanValue("drop_frame");
    }

    @Nullable
    public Long getMaxPendingRecordCount() {
        return longValue("max_pending_record_count");
    }
}
