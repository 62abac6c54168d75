package com.renvozo.library.media.camera.nodes.observer.core;

import com.renvozo.library.media.camera.nodes.Nodes;

/**
 * A node that the camera lets act only while display-rect changes cross cameras are allowed.
 */
public interface CrossCameraNodes extends Nodes {
}
