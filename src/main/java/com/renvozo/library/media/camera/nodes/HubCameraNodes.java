package com.renvozo.library.media.camera.nodes;

/**
 * A node that can be added to a camera hub.
 */
public interface HubCameraNodes extends HubNodes {
}
