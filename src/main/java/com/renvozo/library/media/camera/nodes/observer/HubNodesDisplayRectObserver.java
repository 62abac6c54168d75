package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.HubCameraNodes;

/**
 * Hub observer of the valid display rect.
 */
public interface HubNodesDisplayRectObserver extends NodesDisplayRectObserver, HubCameraNodes {
}
