package com.renvozo.library.media.camera.render.ee.nodes;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

import java.util.List;

/**
 * A node that fills engine data of its own: it names the data classes it wants and is handed
 * one object of each (in the same order) each frame.
 */
public interface HubNodeNativeDataObserver extends NodesObserver {
    List<Class<?>> getNativeDataClasses();

    void onNativeData(List<Object> nativeData);
}
