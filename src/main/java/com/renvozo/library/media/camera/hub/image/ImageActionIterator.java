/*
 * Casts each object passed to a to ExtFrameInputEngine and calls its c, so an object of any other
 * type makes a throw ClassCastException.
 */
package com.renvozo.library.media.camera.hub.image;

import com.renvozo.library.media.renderarch.pipeline.framedata.image.MTImageFrame;
import com.renvozo.library.media.renderarch.util.ArrayActionIterator;

public final class ImageActionIterator
        implements ArrayActionIterator {

    public ImageActionIterator(MTImageFrame f, String logContext) {

    }

    @Override
    public void a(Object o) {
        ((ExtFrameInputEngine) o).c();
    }
}
