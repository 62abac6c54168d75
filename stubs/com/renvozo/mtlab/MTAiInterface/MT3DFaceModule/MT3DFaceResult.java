// Stand-in for the native AI detection engine's MT3DFaceResult (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MT3DFaceModule;

public class MT3DFaceResult {
    public MT3DFace2D[] threeDFace25Ds_V1;
    public MT3DFace2D[] threeDFace25Ds_V2;
    public MT3DFace2D[] threeDFace2DBackGrounds;
    public MT3DFace3D[] threeDFace3Ds;
}
