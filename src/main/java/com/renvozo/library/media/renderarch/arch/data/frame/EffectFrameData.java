package com.renvozo.library.media.renderarch.arch.data.frame;

/**
 * What an effect-stage listener is told of the frame just drawn.
 */
public class EffectFrameData {
    public int textureId;
    public int fboId;
    public int width;
    public int height;
    public int rotation;
    public long frameId;
    public boolean matchStream;
    public MTYuvData yuvData;
    public final FrameExtraData extraData = new FrameExtraData();
    public final FrameInfo inputFrameInfo = new FrameInfo();
    public final FrameInfo sourceFrameInfo = new FrameInfo();
}
