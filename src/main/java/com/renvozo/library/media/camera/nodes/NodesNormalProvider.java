package com.renvozo.library.media.camera.nodes;

/**
 * A node that provides something to the hub's pipeline (detections, textures) on request; the
 * server keeps its providers in joining order.
 */
public interface NodesNormalProvider extends Nodes {
    /** A key naming this provider in logs and time statistics. */
    String getProviderKey();
}
