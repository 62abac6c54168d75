package com.renvozo.library.media.camera.nodes.observer.core;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.nodes.Nodes;

import java.util.List;

/**
 * A node that brings further nodes: when it joins a server, the nodes it adds to the list join too.
 */
public interface NodesGroupObserver extends NodesObserver {
    void addNodes(@NonNull List<Nodes> nodesList);
}
