package com.renvozo.library.media.camera.hub.util;

import com.renvozo.library.media.camera.render.core.protocol.MTRenderProtocolFactory;
import com.renvozo.library.media.camera.render.core.protocol.blurportrait.MTBlurRenderProtocolFactory;
import com.renvozo.library.media.camera.render.core.protocol.unity.MTUnityRenderProtocolFactory;
import com.renvozo.library.media.camera.render.ee.MTEERender;

/**
 * Hands the hub the factories of its renderers. The effects renderer is MTEERender; this app carries
 * no portrait-blur or unity renderer, so those factories are null and the hub goes on without them.
 */
public class MTCreateRenderUtils {

    public static MTRenderProtocolFactory createEERenderProtocolFactory() {
        return new MTRenderProtocolFactory() {
            @Override
            public Object create() {
                return new MTEERender(this);
            }
        };
    }

    public static MTBlurRenderProtocolFactory createBlurRenderProtocolFactory() {
        return null;
    }

    public static MTUnityRenderProtocolFactory createUnityRenderProtocolFactory() {
        return null;
    }
}
