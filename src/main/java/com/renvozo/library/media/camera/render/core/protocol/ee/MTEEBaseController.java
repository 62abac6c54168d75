package com.renvozo.library.media.camera.render.core.protocol.ee;

import com.renvozo.library.media.renderarch.arch.source.BaseController;

/**
 * The controller an effects (MTEE) renderer hands to the app.
 */
public interface MTEEBaseController extends BaseController {
}
