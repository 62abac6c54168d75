// Stand-in for the native AI detection engine's MT3DFaceOption (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule;

public class MT3DFaceOption extends com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption {
    public int Reconstruct2DMode;
    public float fovAngle;
    public int detectorType() { return 7; }
}
