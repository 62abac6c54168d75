package com.renvozo.library.media.camera.nodes;

/**
 * A node that can be added to any hub.
 */
public interface HubNodes extends Nodes {
}
