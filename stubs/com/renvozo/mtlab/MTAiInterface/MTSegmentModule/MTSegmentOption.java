// Stand-in for the native AI detection engine's MTSegmentOption (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it (enabled segments, and per segment module its mode and
// whether CPU data is wanted).
package com.renvozo.mtlab.MTAiInterface.MTSegmentModule;

import java.util.EnumMap;
import java.util.Map;

public class MTSegmentOption extends com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption {
    public static final long MT_SEGMENT_ENABLE_NONE = 0x0;
    private final Map<MTSegmentModuleMode, Integer> modes = new EnumMap<>(MTSegmentModuleMode.class);
    private final Map<MTSegmentModuleMode, Boolean> cpuDataArray = new EnumMap<>(MTSegmentModuleMode.class);

    public int detectorType() { return 2; }

    public void SetMode(MTSegmentModuleMode module, int mode) {
        modes.put(module, mode);
    }

    public Integer getMode(MTSegmentModuleMode module) {
        return modes.get(module);
    }

    public void setRTNeedCpuDataArray(MTSegmentModuleMode module, boolean need) {
        cpuDataArray.put(module, need);
    }

    public boolean isRTNeedCpuDataArray(MTSegmentModuleMode module) {
        return Boolean.TRUE.equals(cpuDataArray.get(module));
    }

    public enum MTSegmentModuleMode {
        MTSegmentModuleMode_HALF_BODY, MTSegmentModuleMode_WHOLE_BODY, MTSegmentModuleMode_HAIR,
        MTSegmentModuleMode_SKIN, MTSegmentModuleMode_SKY, MTSegmentModuleMode_CLOTH
    }
}
