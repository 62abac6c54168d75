package com.renvozo.library.media.camera.nodes;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;

/** Told when the image pipeline's input data changes (null when it was removed). */
public interface InternalNodesImageInputDataStateObserver extends NodesObserver {
    void onImageInputDataUpdate(MTImageInputData inputData);
}
