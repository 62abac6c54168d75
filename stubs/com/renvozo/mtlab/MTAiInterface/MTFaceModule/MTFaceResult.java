// Stand-in for the native AI detection engine's MTFaceResult (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTFaceModule;

public class MTFaceResult {
    public MTFace[] faces;
    public com.renvozo.mtlab.MTAiInterface.common.MTAiEngineSize size;
    public int orientation;
    public float[] trglListData;
    public float[] txtrCrdntData;
    public boolean normalize;
}
