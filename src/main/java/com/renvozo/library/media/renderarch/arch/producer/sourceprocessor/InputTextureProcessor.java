package com.renvozo.library.media.renderarch.arch.producer.sourceprocessor;

/**
 * Draws a producer's input texture into its frame.
 */
public interface InputTextureProcessor {
    /** true when a node processor drew the source (false after the default draw). */
    boolean processTexture(InputTextureProcessSrcData srcData, InputTextureProcessResultData resultData);
}
