package com.renvozo.library.media.camera.hub;

import com.renvozo.library.media.camera.component.focusmanager.MTCameraFocusManager;

/**
 * 对焦节点: the focus/exposure component of a camera source, made by the source only when its
 * configuration gives a focus area. The source control and the source's o4 reach its manager.
 */
public final class FocusComponentHolder {
    public final MTCameraFocusManager focusManager;

    public FocusComponentHolder(MTCameraFocusManager focusManager) {
        this.focusManager = focusManager;
    }
}
