/*
 * Wraps captured RGBA pixels with their width, height and row stride so a consumer can walk the
 * buffer row by row, and ties them to the image reader's image when they came from one.
 */
package com.renvozo.library.media.camera.common;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.common.imagereader.ImageReaderAutoCloseManager;

import java.nio.ByteBuffer;

/**
 * A captured picture as RGBA pixels in a buffer (4 bytes a pixel, rows of stride bytes); when the
 * pixels live in an ImageReader's image, release closes it.
 */
public class MTCaptureResultByteBufferImage {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;
    private final int stride;
    private final ImageReaderAutoCloseManager.ImageAutoCloseWrap imageWrap;

    public MTCaptureResultByteBufferImage(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        // Rows are taken as tightly packed here: a 1080-pixel-wide picture has a 4320-byte stride.
        this.stride = width * 4;
        this.imageWrap = null;
    }

    public MTCaptureResultByteBufferImage(MTRgbaData data, ImageReaderAutoCloseManager.ImageAutoCloseWrap imageWrap) {
        this.buffer = data.data;
        this.width = data.width;
        this.height = data.height;
        // A stride of zero or less in the data falls back to the packed width times four bytes.
        this.stride = data.stride > 0 ? data.stride : data.width * 4;
        this.imageWrap = imageWrap;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStride() {
        return stride;
    }

    /**
     * Only pictures built from image data hold a wrap to close; for a plain buffer this does
     * nothing.
     */
    public void release() {
        if (imageWrap != null) {
            imageWrap.close();
        }
    }
}
