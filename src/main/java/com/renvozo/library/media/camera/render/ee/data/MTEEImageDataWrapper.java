package com.renvozo.library.media.camera.render.ee.data;

import com.renvozo.mtee.data.MTEEImageData;

import java.nio.ByteBuffer;

/**
 * The engine's image data of one frame, filled image by image: each pushed image (gray, RGBA or
 * a one-channel mask) gets an index, under which its type and valid area are then set.
 */
public class MTEEImageDataWrapper extends MTEEImageData {
    private int count;

    /** A gray (one-channel) image given as bytes; returns its index. */
    public int pushGrayImageByteArray(byte[] data, int width, int height, int stride, int orientation) {
        if (data == null || width <= 0 || height <= 0) {
            return -1;
        }
        putIndexed("GrayImage", count, data, width, height, stride, orientation);
        return count++;
    }

    /** A one-channel image given as a buffer (copied when copy is true); returns its index. */
    public int pushGrayImageByteBuffer(ByteBuffer data, int width, int height, int stride, int orientation, boolean copy) {
        if (data == null || width <= 0 || height <= 0) {
            return -1;
        }
        putIndexed("GrayImage", count, copy ? copyOf(data) : data, width, height, stride, orientation);
        return count++;
    }

    /** An RGBA image; returns its index. */
    public int pushRGBAImageByteBuffer(ByteBuffer data, int width, int height, int stride, int orientation) {
        if (data == null || width <= 0 || height <= 0) {
            return -1;
        }
        putIndexed("RGBAImage", count, data, width, height, stride, orientation);
        return count++;
    }

    public void setImageType(int index, int type) {
        if (index >= 0 && index < count) {
            putIndexed("ImageType", index, type);
        }
    }

    public void setImageValidRect(int index, int left, int top, int width, int height) {
        if (index >= 0 && index < count) {
            putIndexed("ImageValidRect", index, left, top, width, height);
        }
    }

    public boolean hasData() {
        return count > 0;
    }

    public int getImageCount() {
        return count;
    }

    @Override
    public void reset() {
        super.reset();
        count = 0;
    }

    private static ByteBuffer copyOf(ByteBuffer data) {
        ByteBuffer source = data.duplicate();
        source.rewind();
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source);
        copy.rewind();
        return copy;
    }
}
