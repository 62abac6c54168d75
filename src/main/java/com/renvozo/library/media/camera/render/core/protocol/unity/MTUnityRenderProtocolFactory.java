/*
 * Narrows the base factory's create() to return the unity protocol; it adds no settings of its
 * own.
 */
package com.renvozo.library.media.camera.render.core.protocol.unity;

import com.renvozo.library.media.camera.render.core.protocol.MTRenderProtocolFactory;

/**
 * Makes the unity renderer protocol.
 */
public abstract class MTUnityRenderProtocolFactory extends MTRenderProtocolFactory {
    @Override
    public abstract MTUnityRenderProtocol create();
}
