// Stand-in for the native AI detection engine's MTCgStyle (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTCgStyleModule;

public class MTCgStyle {
    public int textureID;
    public int textureWidth;
    public int textureHeight;
}
