/*
 * Lets the caller drive UI lifecycle nodes by hand: start and resume forward straight to the
 * provider's onStarted and onResumed, with no state or call order kept here.
 */
package com.renvozo.library.media.render.hub;

import com.renvozo.library.media.camera.component.MTUILifecycleNodesProvider;
import com.renvozo.library.media.camera.hub.MTManualLifecycleController;

public final class UiLifecycleManualController implements MTManualLifecycleController {

    public final MTUILifecycleNodesProvider uiLifecycleNodes;

    public UiLifecycleManualController(MTUILifecycleNodesProvider uiLifecycleNodes) {
        this.uiLifecycleNodes = uiLifecycleNodes;
    }

    @Override
    public void resume() {
        uiLifecycleNodes.onResumed();
    }

    @Override
    public void start() {
        uiLifecycleNodes.onStarted();
    }
}
