// Stand-in for the native AI detection engine's MTFaceOption (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTFaceModule;

public class MTFaceOption extends com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption {
    public static final long MT_FACE_ENABLE_NONE = 0x0;
    public static final long MT_FACE_ENABLE_FACE = 0x1;
    public boolean meshGeneration;
    public int detectorType() { return 1; }
}
