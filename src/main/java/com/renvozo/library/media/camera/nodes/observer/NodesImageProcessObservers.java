package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageBitmapOutputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageFboOutputData;

/**
 * Told when the image pipeline has processed an image (as a framebuffer or as a bitmap, with the
 * detection it used) or failed to.
 */
public interface NodesImageProcessObservers extends NodesObserver {
    void onImageProcessed(MTImageInputData inputData, MTImageFboOutputData outputData, DetectData data);

    void onImageProcessed(MTImageInputData inputData, MTImageBitmapOutputData outputData, DetectData data);

    void onImageProcessedError(MTImageInputData inputData, String errorCode, String errorMsg);
}
