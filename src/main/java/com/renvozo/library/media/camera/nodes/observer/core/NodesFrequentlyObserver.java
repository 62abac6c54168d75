package com.renvozo.library.media.camera.nodes.observer.core;

import com.renvozo.library.media.camera.nodes.Nodes;

/**
 * A node that is told of per-frame events; the server keeps these apart from the other observers.
 */
public interface NodesFrequentlyObserver extends Nodes {
}
