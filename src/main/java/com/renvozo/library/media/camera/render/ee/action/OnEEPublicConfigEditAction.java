package com.renvozo.library.media.camera.render.ee.action;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.render.ee.data.PublicConfig;

/**
 * Edits the render engine's public configuration on the render thread (null when the engine is not ready).
 */
public interface OnEEPublicConfigEditAction {
    void onEditPublicConfig(@Nullable PublicConfig value);
}
