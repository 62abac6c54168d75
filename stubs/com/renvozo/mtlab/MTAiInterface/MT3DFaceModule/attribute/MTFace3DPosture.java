// Stand-in for the native AI detection engine's MTFace3DPosture (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.attribute;

public class MTFace3DPosture {
    public float[] vecCameraParam;
    public float[] vecMatToNDC;
    public float[] vecRotation;
    public float[] vecTranslation;
}
