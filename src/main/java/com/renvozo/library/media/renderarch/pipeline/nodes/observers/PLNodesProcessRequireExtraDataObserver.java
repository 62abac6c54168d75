package com.renvozo.library.media.renderarch.pipeline.nodes.observers;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * A node of the image pipeline that needs pixel data of the source image: the source node loads
 * RGBA and YUV data only when some node asks for it.
 */
public interface PLNodesProcessRequireExtraDataObserver extends NodesObserver {
    boolean requireRgbaData();

    boolean requireYuvData();
}
