package com.renvozo.library.media.renderarch.pipeline.nodes.observers;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * A node of the image pipeline that needs the frame's pixels besides its image (the source node
 * loads them when one asks).
 */
public interface PLNodesProcessRequireExtraDataObserver extends NodesObserver {
    boolean isRequireRgbaData();

    boolean isRequireYuvData();
}
