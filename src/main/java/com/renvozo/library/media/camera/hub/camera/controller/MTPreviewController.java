package com.renvozo.library.media.camera.hub.camera.controller;

import com.renvozo.library.media.renderarch.arch.source.BaseController;

/**
 * The hub's preview controller: what the app asks of the preview, registered among the hub's
 * controllers.
 */
public interface MTPreviewController extends BaseController {
}
