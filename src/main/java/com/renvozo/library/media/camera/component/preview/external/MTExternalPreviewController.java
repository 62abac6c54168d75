package com.renvozo.library.media.camera.component.preview.external;

import com.renvozo.library.media.renderarch.arch.source.BaseController;

/**
 * Lets the app show the camera's frames on a surface of its own (besides the camera screen).
 */
public interface MTExternalPreviewController extends BaseController {
    /** The surface (a Surface or SurfaceTexture) of width x height the frames are shown on; null to stop. */
    void setPreviewSurface(Object surface, int width, int height);

    boolean isPreviewing();
}
