/*
 * Renders video onto this view through a GLES20Shader driven from its own thread. When the view's
 * surface becomes available, the wrapped listener starts a RendererThread that builds an EGL
 * context and a window surface on that view surface. The thread then creates a second
 * SurfaceTexture on a shader texture and posts it to the caller's listener on the UI thread. Each
 * new frame, or each lut change, raises frameAvailable; the loop then updates the texture, draws
 * through the shader and swaps to the view at most about 60 times a second. Destroying or
 * replacing the surface sets released, and the thread tears down its own EGL objects.
 */
package com.renvozo.meipaimv.mediaplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

import com.renvozo.meipaimv.mediaplayer.util.VideoPlayerLog;
import com.renvozo.mtplayer.gles.GLES20Shader;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.jetbrains.annotations.Nullable;

public class GLVideoTextureView extends VideoTextureView {
    /**
     * Current render thread; it is replaced on each new surface and set to null when the surface
     * is destroyed. The lut values below are kept here so that a new thread's shader receives
     * them.
     */
    private RendererThread renderer;
    private Bitmap lutImage;
    private float lutPercent = 1f;

    public GLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the image for later threads and, when a thread is running, passes it to that thread's
     * shader and raises frameAvailable so the loop redraws without waiting for a video frame.
     */
    public void setLutImage(Bitmap image) {
        lutImage = image;
        if (renderer != null) {
            renderer.shader.setLutImage(lutImage);
            renderer.frameAvailable.set(true);
        }
    }

    /**
     * Follows the same path as setLutImage: the value is kept for the next thread and forces a
     * redraw on the current one.
     */
    public void setLutPercent(float percent) {
        lutPercent = percent;
        if (renderer != null) {
            renderer.shader.setLutPercent(lutPercent);
            renderer.frameAvailable.set(true);
        }
    }

    @Override
    public void setSurfaceTextureListener(@Nullable final SurfaceTextureListener listener) {
        // A null listener is passed through without a wrapper, so no renderer is created after
        // that; any other listener is wrapped so that the renderer's lifetime follows the view's
        // surface.
        if (listener == null) {
            super.setSurfaceTextureListener(null);
            return;
        }

        super.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Setting released only flags the old thread; it leaves its loop and destroys its
                // own EGL objects on its own thread.
                if (renderer != null) {
                    renderer.released.set(true);
                    renderer = null;
                }
                renderer = new RendererThread(surface, listener);
                // The size is set before start() so that viewWidth and viewHeight are filled by
                // the time the thread posts its texture to the listener.
                renderer.setViewSize(width, height);
                renderer.start();
                renderer.shader.setLutImage(lutImage);
                renderer.shader.setLutPercent(lutPercent);
                // The caller sees the view's own surface here, and later, once the thread has
                // built its texture, a second onSurfaceTextureAvailable call with that texture.
                listener.onSurfaceTextureAvailable(surface, width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                listener.onSurfaceTextureSizeChanged(surface, width, height);
                if (renderer != null) {
                    renderer.setViewSize(width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (renderer != null) {
                    renderer.released.set(true);
                    renderer = null;
                }
                // The caller's return value tells TextureView whether to release the view's
                // surface.
                return listener.onSurfaceTextureDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                listener.onSurfaceTextureUpdated(surface);
            }
        });
    }

    /**
     * Owns the EGL context and the inner SurfaceTexture for one view surface; the EGL objects are
     * created, used and destroyed only inside run(), while released and frameAvailable are the
     * flags other threads use to steer it.
     */
    private class RendererThread extends Thread implements SurfaceTexture.OnFrameAvailableListener {
        AtomicBoolean released = new AtomicBoolean(false);
        private int viewWidth;
        private int viewHeight;
        /**
         * The view's surface, used as the EGL window target; surfaceTexture is the texture that
         * incoming frames are latched into.
         */
        SurfaceTexture inputTexture;
        private SurfaceTexture surfaceTexture;
        GLES20Shader shader;
        private TextureView.SurfaceTextureListener listener;

        public RendererThread(SurfaceTexture inputTexture, TextureView.SurfaceTextureListener listener) {
            this.inputTexture = inputTexture;
            shader = new GLES20Shader();
            this.listener = listener;
        }

        @Override
        public void run() {
            // initTexture must follow initEgl because the texture is created once the context is
            // current. If initEgl gave up, it has set released, so the loop is skipped and
            // releaseEgl runs at once.
            initEgl();
            initTexture();
            while (!released.get()) {
                try {
                    long time = System.currentTimeMillis();
                    // Buffers are swapped only when a new frame was drawn, so an idle pass does
                    // not repost the same image.
                    if (drawFrame()) {
                        egl.eglSwapBuffers(eglDisplay, eglSurface);
                    }
                    time = System.currentTimeMillis() - time;
                    // Frame pacing: with frameTime at 16 ms, a draw taking 5 ms sleeps 11 ms, and
                    // a draw taking more than 16 ms does not sleep.
                    long remaining = frameTime - time;
                    if (remaining > 0) {
                        try {
                            Thread.sleep(remaining);
                        } catch (InterruptedException ignored) {
                        }
                    }
                } catch (Exception ignored) {
                    // Any failure while drawing or swapping ends the loop and leads to releaseEgl.
                    released.set(true);
                }
            }
            releaseEgl();
        }

        /**
         * 1000/60 truncated to 16 ms, the target time for one pass of the loop.
         */
        private long frameTime = (long) (1000f / 60f);
        private float[] transformMatrix = new float[16];

        /**
         * Checks and clears the frame flag under the same lock that onFrameAvailable takes, so a
         * frame signalled during the check is not lost. updateTexImage latches the newest frame,
         * and its transform goes to the shader; the drawing itself happens outside the lock.
         * Returns false before initTexture has made surfaceTexture, or when nothing is new.
         */
        public boolean drawFrame() {
            if (surfaceTexture != null) {
                boolean frameDrawed = false;
                synchronized (this) {
                    if (frameAvailable.get() && !released.get()) {
                        surfaceTexture.updateTexImage();
                        surfaceTexture.getTransformMatrix(transformMatrix);
                        shader.setTransformMatrix(transformMatrix);
                        frameAvailable.set(false);
                        frameDrawed = true;
                    }
                }
                if (frameDrawed) {
                    shader.draw();
                    return true;
                }
            }
            return false;
        }

        private EGL10 egl;
        private EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;
        private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
        private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

        /**
         * Unbinds the context before destroying the context and surface, then terminates the
         * display; it runs on this thread after the loop ends.
         */
        private void releaseEgl() {
            frameAvailable.set(false);
            shader.release();
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            egl.eglTerminate(eglDisplay);
            eglContext = EGL10.EGL_NO_CONTEXT;
            eglSurface = EGL10.EGL_NO_SURFACE;
        }

        private void initEgl() {
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
                throw new RuntimeException("eglGetdisplay failed : " + GLUtils.getEGLErrorString(egl.eglGetError()));
            }

            // eglInitialize writes the major and minor EGL version into this array.
            int[] version = new int[2];
            if (!egl.eglInitialize(eglDisplay, version)) {
                throw new RuntimeException("eglInitialize failed : " + GLUtils.getEGLErrorString(egl.eglGetError()));
            }

            // Asks for an 8-bit-per-channel RGBA config with a 32-bit buffer; only the first
            // matching config is fetched, and it is used for both the context and the surface.
            int[] configAttr = new int[]{
                    EGL10.EGL_BUFFER_SIZE, 32,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, 4,
                    EGL10.EGL_SURFACE_TYPE, 4,
                    EGL10.EGL_NONE
            };
            int[] numConfigs = new int[1];
            EGLConfig[] eglConfigs = new EGLConfig[1];
            if (!egl.eglChooseConfig(eglDisplay, configAttr, eglConfigs, 1, numConfigs)) {
                throw new RuntimeException("eglChooseConfig failed : " + GLUtils.getEGLErrorString(egl.eglGetError()));
            }

            // Requests an OpenGL ES 2 context.
            int[] eglContextAttr = new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE
            };
            eglContext = egl.eglCreateContext(eglDisplay, eglConfigs[0], EGL10.EGL_NO_CONTEXT, eglContextAttr);
            // Display and initialize failures throw, but these failures log and set released, so
            // run() winds down without an exception.
            if (eglContext == EGL10.EGL_NO_CONTEXT) {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.error("GLVideoTextureView", "eglCreateContext failed : " + GLUtils.getEGLErrorString(egl.eglGetError()));
                }
                released.set(true);
                return;
            }

            if (inputTexture == null) {
                released.set(true);
                return;
            }
            // SurfaceTexture.isReleased exists only from Android O, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && inputTexture.isReleased()) {
                released.set(true);
                return;
            }

            // The window surface draws into the view's SurfaceTexture, so each swap appears on
            // screen.
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfigs[0], inputTexture, null);
            if (eglSurface == EGL10.EGL_NO_SURFACE) {
                int errCode = egl.eglGetError();
                if (errCode == EGL10.EGL_BAD_NATIVE_WINDOW && VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.error("GLVideoTextureView", "eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
                }
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.error("GLVideoTextureView", "eglCreateWindowSurface failed : " + GLUtils.getEGLErrorString(errCode));
                }
                released.set(true);
                return;
            }
            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent failed : " + GLUtils.getEGLErrorString(egl.eglGetError()));
            }
        }

        private void initTexture() {
            // Needs the context made current by initEgl; a negative id leaves surfaceTexture null,
            // and drawFrame then never draws.
            int textureId = shader.createTexture(-1, getContext());
            if (textureId < 0) {
                return;
            }
            surfaceTexture = new SurfaceTexture(textureId);
            if (!released.get()) {
                // Posted to the UI thread so the caller receives the inner texture there, together
                // with the size stored by setViewSize.
                GLVideoTextureView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSurfaceTextureAvailable(surfaceTexture, viewWidth, viewHeight);
                    }
                });
            }
            // From here on, each produced frame calls onFrameAvailable, which only raises the flag
            // for the loop.
            surfaceTexture.setOnFrameAvailableListener(this);
        }

        AtomicBoolean frameAvailable = new AtomicBoolean(false);

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            synchronized (this) {
                frameAvailable.set(true);
            }
        }

        /**
         * Called from the UI thread; it also forwards the size to the shader.
         */
        public void setViewSize(int width, int height) {
            viewWidth = width;
            viewHeight = height;
            if (shader != null) {
                shader.setViewSize(width, height);
            }
        }
    }
}
