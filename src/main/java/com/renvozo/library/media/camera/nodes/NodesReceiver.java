package com.renvozo.library.media.camera.nodes;

/**
 * A node that receives data (detections, focus requests) from the hub.
 */
public interface NodesReceiver extends Nodes {
}
