// Stand-in for the native AI detection engine's MTSegmentOption (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTSegmentModule;

public class MTSegmentOption extends com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption {
    public static final long MT_SEGMENT_ENABLE_NONE = 0x0;
    public int MTSegmentModuleMode;
    public int detectorType() { return 2; }
    public static class MTSegmentModuleMode { public static final int MT_SEGMENT_MODULE_VIDEO = 0;
    public static final int MT_SEGMENT_MODULE_PHOTO = 1; }
}
