package com.renvozo.library.media.renderarch.common.imagereader;

import android.media.Image;

/**
 * Images read from an ImageReader stay open while their pixels are in use: each is wrapped, and the
 * wrap closes it once, when its user is done.
 */
public final class ImageReaderAutoCloseManager {
    private ImageReaderAutoCloseManager() {
    }

    public static ImageAutoCloseWrap wrap(Image image) {
        return new ImageAutoCloseWrap(image);
    }

    public static final class ImageAutoCloseWrap {
        private Image image;

        public ImageAutoCloseWrap(Image image) {
            this.image = image;
        }

        public synchronized boolean isClosed() {
            return image == null;
        }

        public synchronized void close() {
            if (image != null) {
                image.close();
                image = null;
            }
        }
    }
}
