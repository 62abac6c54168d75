package com.renvozo.library.media.renderarch.pipeline.processor;

/**
 * A stage of the image pipeline that works on the frame's image itself (loading or changing it).
 */
public abstract class MTPLAbsImageProcessorNode extends MTPLAbsProcessor {
}
