/*
 * Creates one MTCameraZoomer bound to the listeners' zoom listener, passing true as its second
 * argument, and keeps it in a final field.
 */
package com.renvozo.library.media.camera.hub;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.component.MTCameraZoomer;
import com.renvozo.library.media.camera.hub.camera.listener.MTCameraListeners;

/**
 * 缩放节点
 */
public final class ZoomerHolder {
    public final MTCameraZoomer zoomer;

    public ZoomerHolder(@NonNull MTCameraListeners listeners) {
        zoomer = new MTCameraZoomer(listeners.getZoomListener(), true);
    }
}
