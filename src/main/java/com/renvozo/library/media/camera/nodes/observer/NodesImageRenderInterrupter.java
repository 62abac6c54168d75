package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.input.BaseInput;

/**
 * Told by the image input before it renders the image again, and when a frame of it is packaged and
 * about to be sent on.
 */
public interface NodesImageRenderInterrupter extends NodesObserver {
    void onImageRenderPrepare(BaseInput.BaseFrameInfoManager frameInfo);

    void onImageStageDataReady(StageDataContainer container);
}
