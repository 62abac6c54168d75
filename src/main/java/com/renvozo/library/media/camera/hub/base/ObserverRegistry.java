/*
 * Holds two public, mutable lists of hubs, one active and one pending, with no methods or
 * synchronization of its own.
 */
package com.renvozo.library.media.camera.hub.base;

import com.renvozo.library.media.camera.hub.MTBaseMediaHub;

import java.util.ArrayList;

/**
 * 与CameraContainer有关的监听注册
 */
public final class ObserverRegistry {
    public final ArrayList<MTBaseMediaHub> activeHubs = new ArrayList<>();
    public final ArrayList<MTBaseMediaHub> pendingHubs = new ArrayList<>();
}
