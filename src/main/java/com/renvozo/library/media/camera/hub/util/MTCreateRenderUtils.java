package com.renvozo.library.media.camera.hub.util;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.render.core.protocol.MTRenderProtocolFactory;
import com.renvozo.library.media.camera.render.core.protocol.blurportrait.MTBlurRenderProtocolFactory;
import com.renvozo.library.media.camera.render.core.protocol.unity.MTUnityRenderProtocolFactory;

/**
 * Makes the factories of the renderers a hub can carry; a renderer this app has no implementation
 * of gives null.
 */
public final class MTCreateRenderUtils {

    private MTCreateRenderUtils() {
    }

    public static MTRenderProtocolFactory createEERenderProtocolFactory() {
        return new MTRenderProtocolFactory() {
            @Override
            public Object create() {
                // The effects renderer is an optional module: made by name, null when absent.
                try {
                    return Class.forName("com.renvozo.library.media.camera.render.ee.MTEERender")
                            .getConstructor(MTRenderProtocolFactory.class).newInstance(this);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        };
    }

    @Nullable
    public static MTBlurRenderProtocolFactory createBlurRenderProtocolFactory() {
        return null;
    }

    @Nullable
    public static MTUnityRenderProtocolFactory createUnityRenderProtocolFactory() {
        return null;
    }
}
