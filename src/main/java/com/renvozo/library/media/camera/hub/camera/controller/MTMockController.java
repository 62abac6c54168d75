package com.renvozo.library.media.camera.hub.camera.controller;

import com.renvozo.library.media.renderarch.arch.source.BaseController;

/**
 * The hub's mock controller: what the app asks of the mock source that stands in for the camera,
 * registered among the hub's controllers.
 */
public interface MTMockController extends BaseController {

    /** Feeds the still picture at path into the pipeline in place of the camera's frames. */
    void setMockImagePath(String path);
}
