package com.renvozo.library.media.camera.hub.camera.controller;

/**
 * What the confirm step may do to its hub: make it the active hub again or leave it.
 */
public interface HubOptProxy {
    boolean active();

    boolean deactivate();
}
