/*
 * Defines how a caller obtains the camera Image that belongs to a given CaptureResult, with an
 * ImageMatcher deciding which image matches, and how images are handed back and the source is shut
 * down.
 */
package com.renvozo.library.media;

import android.hardware.camera2.CaptureResult;
import android.media.Image;

import androidx.annotation.RequiresApi;

@RequiresApi
public interface ImageAcquirer {

    interface ImageMatcher {
        boolean matches(CaptureResult result, Image image);
    }

    Image acquireImage(CaptureResult result, ImageMatcher matcher);

    void releaseImage(Image image);

    void close();

    class TimestampMatcher implements ImageMatcher {

        @Override
        public boolean matches(CaptureResult result, Image image) {
            Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
            // Matches only when the result carries a sensor timestamp equal to the image's
            // timestamp; a missing key gives false rather than unboxing null.
            return timestamp != null && timestamp == image.getTimestamp();
        }
    }

    class ImageClosedException extends RuntimeException {
        public ImageClosedException() {
            super("ImageBuffer has been closed.");
        }
    }
}
