package com.renvozo.library.media.renderarch.arch.producer.sourceprocessor;

import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;

/**
 * Where an input texture processor draws the source.
 */
public class InputTextureProcessResultData {
    public MTFbo fbo;
}
