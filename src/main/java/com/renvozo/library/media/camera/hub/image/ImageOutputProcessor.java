package com.renvozo.library.media.camera.hub.image;

import com.renvozo.library.media.renderarch.pipeline.framedata.MTPLFrameData;
import com.renvozo.library.media.renderarch.pipeline.processor.MTPLAbsProcessor;

/**
 * Pass-through stage: y0 returns the same frame object unchanged, and every lifecycle hook is
 * empty.
 */
public final class ImageOutputProcessor
        extends MTPLAbsProcessor {
    @Override
    public void u0() {

    }

    @Override
    public MTPLFrameData y0(MTPLFrameData input) {
        return input;
    }

    @Override
    public void r0() {

    }

    @Override
    public void A0() {

    }

    @Override
    public String d() {
        return "MTPLImageOutput";
    }

    @Override
    public void o0() {

    }
}
