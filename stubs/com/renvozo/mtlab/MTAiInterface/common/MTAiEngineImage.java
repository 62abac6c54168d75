// Stand-in for the native AI detection engine's image: the pixels (array or buffer), size, format,
// orientation and stride it was made from.
package com.renvozo.mtlab.MTAiInterface.common;

import java.nio.ByteBuffer;

public class MTAiEngineImage {
    public static final int PIXEL_FORMAT_RGBA = 1;
    public static final int PIXEL_FORMAT_GRAY = 2;
    public static final int PIXEL_FORMAT_NV21 = 4;

    private final int width;
    private final int height;
    private final int pixelFormat;
    private final int orientation;
    private final int stride;
    private final byte[] imageByte;
    private final ByteBuffer imageByteBuffer;

    private MTAiEngineImage(int width, int height, byte[] bytes, ByteBuffer buffer, int pixelFormat, int orientation,
                            int stride) {
        this.width = width;
        this.height = height;
        this.imageByte = bytes;
        this.imageByteBuffer = buffer;
        this.pixelFormat = pixelFormat;
        this.orientation = orientation;
        this.stride = stride;
    }

    public static MTAiEngineImage createImageFromFormatByteBuffer(int width, int height, ByteBuffer buffer,
                                                                  int pixelFormat, int orientation, int stride) {
        return new MTAiEngineImage(width, height, null, buffer, pixelFormat, orientation, stride);
    }

    public static MTAiEngineImage createImageFromFormatByteArray(int width, int height, byte[] bytes,
                                                                 int pixelFormat, int orientation, int stride) {
        return new MTAiEngineImage(width, height, bytes, null, pixelFormat, orientation, stride);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getStride() {
        return stride;
    }

    public byte[] getImageByte() {
        if (imageByte == null && imageByteBuffer != null) {
            byte[] copy = new byte[imageByteBuffer.remaining()];
            imageByteBuffer.duplicate().get(copy);
            return copy;
        }
        return imageByte;
    }

    public ByteBuffer getImageByteBuffer() {
        return imageByteBuffer != null ? imageByteBuffer : (imageByte == null ? null : ByteBuffer.wrap(imageByte));
    }

    /** No native image stands behind this one. */
    public long getNativeInstance() {
        return 0;
    }
}
