/*
 * prepare must run before makeCurrent or swapBuffers: it creates the reader, registers the
 * listener on the given handler's thread, then builds a context sharing sharedContext and a window
 * surface on the reader's surface. Each swap queues a frame to the reader; the listener acquires
 * it, wraps its single plane as RGBA data and passes it on with a running index. release tears
 * down in reverse order: surface, context, then reader.
 */
package com.renvozo.library.media.renderarch.arch.consumer;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGLContext;
import android.os.Handler;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.common.imagereader.ImageReaderAutoCloseManager;
import com.renvozo.library.media.renderarch.gles.EglCore;
import com.renvozo.library.media.renderarch.gles.WindowSurface;

/**
 * Reads captured pictures back through an ImageReader: a window surface on the reader's surface
 * (in a context sharing the render context) is drawn to and swapped; each image that arrives is
 * handed over as RGBA data with its number (0 for the first swap, 1 for the second, ...), open
 * until its wrap is closed.
 */
public class ImageReaderHelper {
    private final Callback callback;
    private ImageReader imageReader;
    private EglCore eglCore;
    private WindowSurface windowSurface;
    private int rotation;
    private int imageIndex;

    public ImageReaderHelper(Callback callback) {
        this.callback = callback;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public void prepare(EGLContext sharedContext, Handler handler, int width, int height) {
        // At most two images can be held at once; while both wraps are still open,
        // acquireNextImage throws IllegalStateException.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireNextImage();
                if (image == null) {
                    return;
                }
                // RGBA_8888 has one plane; its row stride can exceed width × 4 through padding
                // (720 pixels need at least 2880 bytes), so both stride fields carry it.
                Image.Plane plane = image.getPlanes()[0];
                MTRgbaData data = new MTRgbaData();
                data.data = plane.getBuffer();
                data.width = image.getWidth();
                data.height = image.getHeight();
                data.stride = plane.getRowStride();
                data.rowStride = plane.getRowStride();
                // rotation is read when the image arrives, on the handler's thread, not when the
                // frame was swapped.
                data.orientation = rotation;
                callback.onImageAvailable(ImageReaderHelper.this, imageIndex++, data,
                        ImageReaderAutoCloseManager.wrap(image));
            }
        }, handler);
        // Sharing sharedContext lets textures made on the render thread be drawn into this
        // surface.
        eglCore = new EglCore(sharedContext, EglCore.FLAG_RECORDABLE);
        windowSurface = new WindowSurface(eglCore, imageReader.getSurface(), false);
    }

    public void makeCurrent() {
        windowSurface.makeCurrent();
    }

    public boolean swapBuffers() {
        return windowSurface.swapBuffers();
    }

    public void destroySurface() {
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
    }

    public void release() {
        destroySurface();
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    public interface Callback {
        void onImageAvailable(ImageReaderHelper helper, int index, MTRgbaData data,
                              ImageReaderAutoCloseManager.ImageAutoCloseWrap wrap);
    }
}
