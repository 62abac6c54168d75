/*
 * Registers itself on the picture reader at construction. For each image it copies the bytes of
 * the first plane, which holds the whole JPEG, into an array and hands them to the callback on the
 * reader's handler thread.
 */
package com.renvozo.library.media;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;

import java.nio.ByteBuffer;

/**
 * Turns each image of the picture reader into JPEG bytes for its callback.
 */
public class PictureDataHandler implements ImageReader.OnImageAvailableListener {

    public interface PictureCallback {
        void onPictureData(byte[] data);
    }

    private final Handler handler;
    private final PictureCallback callback;

    public PictureDataHandler(Handler handler, PictureImageReader reader, PictureCallback callback) {
        this.handler = handler;
        this.callback = callback;
        reader.setOnImageAvailableListener(this);
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Returns when no image is queued.
        Image image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        try {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            deliver(data);
        } finally {
            // Closed in finally so the reader's buffer is freed even if the callback throws; the
            // delivered array is a copy and stays valid.
            image.close();
        }
    }

    /**
     * Hands JPEG bytes to the callback.
     */
    public void deliver(byte[] data) {
        if (callback != null) {
            callback.onPictureData(data);
        }
    }
}
