package com.renvozo.library.media.camera.nodes.observer;

/**
 * Hub observer of the valid display rect.
 */
public interface HubNodesDisplayRectObserver extends NodesDisplayRectObserver {
}
