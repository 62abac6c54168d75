package com.renvozo.library.media.camera.render.ee.arcore;

import android.graphics.Rect;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesUiGestureObserver;

/**
 * Touches for ARCore effects, within the valid (display) area; ARCore is not on this host, so the
 * renderer only makes it where ARCore is supported.
 */
public class EEArCoreTouchEventObserver implements NodesUiGestureObserver {
    private NodesServer nodesServer;
    private final Rect validRect = new Rect();

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public void setValidRect(Rect rect) {
        if (rect == null) {
            validRect.setEmpty();
        } else {
            validRect.set(rect);
        }
    }

    public Rect getValidRect() {
        return validRect;
    }
}
