// Stand-in for the native AI detection engine's MTCgStyleResult (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTCgStyleModule;

public class MTCgStyleResult {
    public MTCgStyle cgImage;
    public float[] cgMatrix;
}
