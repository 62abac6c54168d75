package com.renvozo.library.media.camera.hub.image;

import com.renvozo.library.media.renderarch.pipeline.framedata.MTPLFrameData;
import com.renvozo.library.media.renderarch.pipeline.processor.MTPLAbsProcessor;

/**
 * Pass-through stage: process returns the same frame object unchanged, and every lifecycle hook is
 * empty.
 */
public final class ImageOutputProcessor
        extends MTPLAbsProcessor {
    @Override
    public void onStart() {

    }

    @Override
    public MTPLFrameData process(MTPLFrameData input) {
        return input;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public String getName() {
        return "MTPLImageOutput";
    }

    @Override
    public void onRelease() {

    }
}
