// Stand-in for the native AI detection engine's MTFace3DReconstructData (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule.attribute;

public class MTFace3DReconstructData {
    public MTFace3DMesh Mesh3D = new MTFace3DMesh();
    public MTFace3DPosture Posture = new MTFace3DPosture();
}
