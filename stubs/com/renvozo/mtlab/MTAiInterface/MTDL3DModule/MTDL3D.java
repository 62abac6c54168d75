// Stand-in for the native AI detection engine's MTDL3D (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTDL3DModule;

public class MTDL3D {
    public int nFaceID;
    public float[] dl3dMeshResult;
    public float[] dl3dNetResult;
}
