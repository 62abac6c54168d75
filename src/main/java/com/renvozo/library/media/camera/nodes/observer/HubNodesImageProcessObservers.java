/*
 * Unlike most observers here, all three methods lack defaults, so every implementer must supply
 * each one.
 */
package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageBitmapOutputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageFboOutputData;

/** The app's side of the image pipeline: each processed image (framebuffer or bitmap) or failure. */
public interface HubNodesImageProcessObservers extends NodesObserver {
    /**
     * The two onImageProcessed overloads share a name and are chosen at compile time by the output
     * type: framebuffer here, bitmap below.
     */
    void onImageProcessed(MTImageInputData inputData, MTImageFboOutputData outputData);

    void onImageProcessed(MTImageInputData inputData, MTImageBitmapOutputData outputData);

    void onImageProcessedError(MTImageInputData inputData, String errorCode, String errorMsg);
}
