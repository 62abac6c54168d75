package com.renvozo.library.media.camera.nodes;

/**
 * A node that can be added to an image hub.
 */
public interface HubImageNodes extends HubNodes {
}
