/*
 * Adds the blur info shared across hubs to the base factory's settings, and narrows create() so
 * callers get the blur protocol without a cast.
 */
package com.renvozo.library.media.camera.render.core.protocol.blurportrait;

import com.renvozo.library.media.camera.render.core.protocol.MTRenderProtocolFactory;
import com.renvozo.library.media.camera.render.core.sharedee.MTSharedBlurRenderInfo;

/**
 * Makes the portrait-blur renderer protocol.
 */
public abstract class MTBlurRenderProtocolFactory extends MTRenderProtocolFactory {
    /**
     * Null until set; it is a separate field from the base class's sharedEERenderInfo.
     */
    private MTSharedBlurRenderInfo sharedBlurRenderInfo;

    public MTSharedBlurRenderInfo getSharedBlurRenderInfo() {
        return sharedBlurRenderInfo;
    }

    public void setSharedBlurRenderInfo(MTSharedBlurRenderInfo sharedBlurRenderInfo) {
        this.sharedBlurRenderInfo = sharedBlurRenderInfo;
    }

    /**
     * Covariant override: the base declares Object, and subclasses must return
     * MTBlurPortraitRenderProtocol.
     */
    @Override
    public abstract MTBlurPortraitRenderProtocol create();
}
