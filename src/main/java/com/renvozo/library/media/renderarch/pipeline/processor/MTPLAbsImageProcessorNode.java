package com.renvozo.library.media.renderarch.pipeline.processor;

/**
 * A stage of the image pipeline that works on the image itself (its source or its output).
 */
public abstract class MTPLAbsImageProcessorNode extends MTPLAbsProcessor {
}
