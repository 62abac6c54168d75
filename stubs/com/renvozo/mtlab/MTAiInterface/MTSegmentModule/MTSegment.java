// Stand-in for the native AI detection engine's MTSegment (MTAiInterface): a plain Java holder of the
// values the engine stand-in and the app put in it.
package com.renvozo.mtlab.MTAiInterface.MTSegmentModule;

public class MTSegment {
    public com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage mask;
    public int textureID;
    public int textureWidth;
    public int textureHeight;
    public byte[] maskData;
    public java.nio.ByteBuffer maskDataBuffer;
    public int width;
    public int height;
}
