/*
 * Joins the image-process, pipeline-status and input-update observer interfaces into one type for
 * the image state controllers.
 */
package com.renvozo.library.media.camera.hub.image;

import com.renvozo.library.media.camera.nodes.InternalNodesImageInputDataStateObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesActiveStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesImageProcessObservers;

/**
 * 图片流程状态监听
 */
public interface ImageStateObservers
        extends NodesImageProcessObservers, NodesActiveStatusObserver, InternalNodesImageInputDataStateObserver {
    /**
     * ImageStateController casts an instance of this empty interface to
     * ImageHub.DetectDataCallback before use.
     */
    interface ImageStateCallback {
    }
}
