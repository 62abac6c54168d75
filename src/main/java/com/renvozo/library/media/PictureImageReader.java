/*
 * Pairs the still-capture ImageReader with the handler its listener is registered on, and exposes
 * the reader's surface as a capture target.
 */
package com.renvozo.library.media;

import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

/**
 * The JPEG image reader of still captures, with the handler its images arrive on.
 */
public class PictureImageReader {
    private final ImageReader reader;
    private final Handler handler;

    public PictureImageReader(ImageReader reader, Handler handler) {
        this.reader = reader;
        this.handler = handler;
    }

    public Surface getSurface() {
        return reader.getSurface();
    }

    public void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener) {
        // The stored handler is always used, so images are delivered on its thread.
        reader.setOnImageAvailableListener(listener, handler);
    }

    public ImageReader getReader() {
        return reader;
    }

    public void close() {
        // After this, the surface from getSurface is no longer valid.
        reader.close();
    }
}
