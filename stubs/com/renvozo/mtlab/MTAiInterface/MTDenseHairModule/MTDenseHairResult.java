// Stand-in for the native AI detection engine's MTDenseHairResult (MTAiInterface): a plain Java holder of
// the values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTDenseHairModule;

public class MTDenseHairResult {
    public int textureID;
    public int textureWidth;
    public int textureHeight;
}
