// Stand-in for the native AI detection engine's MTAiEngineFrame (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.common;

public class MTAiEngineFrame {
    public MTAiEngineImage colorImage;
    public MTAiEngineImage grayImage;
    public int frameTextureID;
    public int frameTextureWidth;
    public int frameTextureHeight;
}
