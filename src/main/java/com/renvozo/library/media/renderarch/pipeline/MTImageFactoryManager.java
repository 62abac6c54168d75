package com.renvozo.library.media.renderarch.pipeline;

import com.renvozo.library.media.renderarch.pipeline.framedata.image.MTImageFactory;
import com.renvozo.library.media.renderarch.pipeline.framedata.image.MTImageFrame;

import java.util.HashMap;
import java.util.Map;

/**
 * The image factories of the image pipeline by image type; bitmaps are loaded through the image
 * input's data.
 */
public class MTImageFactoryManager {
    private static final MTImageFactoryManager INSTANCE = new MTImageFactoryManager();

    private final Map<String, MTImageFactory> factories = new HashMap<>();

    private MTImageFactoryManager() {
        factories.put(MTImageFrame.TYPE_BITMAP,
                (image, width, height) -> image.getInputData().loadRgbaThumb(width, height));
    }

    public static MTImageFactoryManager getInstance() {
        return INSTANCE;
    }

    public synchronized MTImageFactory getFactory(String type) {
        return factories.get(type);
    }
}
