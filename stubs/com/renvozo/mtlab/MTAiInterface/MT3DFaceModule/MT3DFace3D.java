// Stand-in for the native AI detection engine's MT3DFace3D (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule;

public class MT3DFace3D {
    public int faceID;
    public com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.attribute.MTFace3DReconstructData face3DReconstructData;
    public float[] vecMeanFace;
    public float[] vecNeuFace;
    public float[] vecPerspectCameraParam;
    public float[] vecPerspectMVP;
}
