package com.renvozo.library.media.camera.hub;

import com.renvozo.library.media.renderarch.arch.source.BaseController;

/**
 * Drives a hub's UI lifecycle by hand, for hosts without an activity or fragment lifecycle.
 */
public interface MTManualLifecycleController extends BaseController {
    void start();

    void resume();
}
