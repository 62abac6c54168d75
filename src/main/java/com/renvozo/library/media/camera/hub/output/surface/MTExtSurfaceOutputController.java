package com.renvozo.library.media.camera.hub.output.surface;

import android.graphics.SurfaceTexture;

import com.renvozo.library.media.renderarch.arch.source.BaseController;

/**
 * The hub's controller for showing its output on a surface texture given from outside.
 */
public interface MTExtSurfaceOutputController extends BaseController {
    void setOutputSurfaceTexture(SurfaceTexture surfaceTexture);
}
