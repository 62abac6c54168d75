// Stand-in for the native AI detection engine's MTFaceDL3D (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute;

public class MTFaceDL3D {
    public float[] fEuler;
    public float[] fModel;
    public float[] fMvp;
    public float[] fProjection;
    public float[] fTranslation;
    public float[] fView;
    public float scale;
    public float[] idCoefData;
    public float[] expCoefData;
    public float[] meshData;
    public float[] normalData;
}
