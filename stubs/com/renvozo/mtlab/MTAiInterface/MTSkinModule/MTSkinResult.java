// Stand-in for the native AI detection engine's MTSkinResult (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTSkinModule;

public class MTSkinResult {
    public MTSkin[] skins;
    public static class MTSkin { public int faceID;
    public com.renvozo.mtlab.MTAiInterface.MTSkinModule.attribute.MTNevus nevus; }
}
