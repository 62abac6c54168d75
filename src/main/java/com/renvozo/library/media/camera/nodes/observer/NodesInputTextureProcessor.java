package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesFrequentlyObserver;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.InputTextureProcessResultData;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.InputTextureProcessSrcData;

/**
 * A node that draws the input texture of the sources it claims into the producer's frame.
 */
public interface NodesInputTextureProcessor extends NodesFrequentlyObserver {
    boolean canProcess(int sourceType);

    /** Draws the source into the result; true when it did. */
    boolean processTexture(InputTextureProcessSrcData srcData, InputTextureProcessResultData resultData);
}
