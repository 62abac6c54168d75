package com.renvozo.library.media.camera.nodes.observer.core;

import com.renvozo.library.media.camera.nodes.Nodes;

/**
 * A node that is told of the hub's events; the server lists it among its observers.
 */
public interface NodesObserver extends Nodes {
}
