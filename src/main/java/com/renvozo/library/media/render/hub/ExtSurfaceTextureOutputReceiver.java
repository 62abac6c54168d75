/*
 * Draws each processed camera frame onto an app-supplied SurfaceTexture through an EGL window
 * surface, and can read the pixels back for RGBA and YUV observers. setOutputSurfaceTexture swaps
 * the Surface under mLock and raises mSurfaceChanged; makeCurrent then rebuilds the WindowSurface
 * on mEglCore, which onPrepareGLContext must have set first. onOutputTexture sizes the target
 * buffer, draws with a rotation-specific texture matrix, presents, fires first-frame callbacks
 * once and then does any readback. onReleaseGLContext frees the window surface and the rotation
 * FBO.
 */
package com.renvozo.library.media.render.hub;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.renvozo.library.camera.yuvutil.YuvUtils;
import com.renvozo.library.media.camera.hub.observer.HubNodesRgbaDataProducerObserver;
import com.renvozo.library.media.camera.hub.observer.HubNodesYuvDataProducerObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesFrequentlyObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager;
import com.renvozo.library.media.renderarch.arch.output.AbsTextureOutputReceiver;
import com.renvozo.library.media.renderarch.gles.EglCore;
import com.renvozo.library.media.renderarch.gles.WindowSurface;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class ExtSurfaceTextureOutputReceiver extends AbsTextureOutputReceiver {
    public WindowSurface mWindowSurface;
    public EglCore mEglCore;
    public SurfaceTexture mSurfaceTexture;
    public Surface mSurface;
    /**
     * Raised by setOutputSurfaceTexture and cleared by makeCurrent once a WindowSurface exists for
     * the new Surface; volatile so makeCurrent sees it before taking the lock.
     */
    public volatile boolean mSurfaceChanged;
    public boolean mFirstFrameRendered;
    /**
     * Filled by ExtSurfaceOutputNodes.addFirstFrameRenderCallback; each callback whose isEnabled()
     * is true is invoked after the first frame is presented.
     */
    public final ArrayList<AbsRenderManager.FirstFrameRenderCallback> mFirstFrameRenderCallbacks = new ArrayList<>();
    /**
     * Shared by setOutputSurfaceTexture and makeCurrent so the Surface cannot be swapped while a
     * WindowSurface is being built on it.
     */
    public final Object mLock = new Object();
    /**
     * Last size passed to setDefaultBufferSize, together with sh; both are zeroed when the
     * WindowSurface is rebuilt so the next frame sets the buffer size again.
     */
    public int sw;
    public int sh;
    public MTFbo mRotateFbo;
    /**
     * Either flag makes onOutputTexture read the presented frame back; mNeedYuvData feeds YUV
     * observers and mNeedRgbaData RGBA observers.
     */
    public boolean mNeedRgbaData;
    public boolean mNeedYuvData;
    /**
     * Set through ExtSurfaceOutputNodes.setSourceController; while it is null, pixels are still
     * read back but delivered to no one.
     */
    public RenderNodesHolder sourceController;

    @Override
    public String getName() {
        return "ExtSurfaceTextureOutputReceiver";
    }

    /**
     * Returns false without touching EGL until both a Surface and an EglCore exist;
     * onPrepareGLContext supplies the core and setOutputSurfaceTexture the Surface.
     */
    @Override
    public boolean makeCurrent() {
        if (mSurface == null || mEglCore == null) {
            if (Logger.isEnabled()) {
                Logger.log(getName(), "[MTEXTCamera]glMakeCurrent ignore mSurface:" + mSurface + " mEglCore:" + mEglCore);
            }
            return false;
        }
        WindowSurface winSuf = mWindowSurface;
        // The WindowSurface is built on first use and rebuilt after the Surface changes; the old
        // one is released before a new one is created on the current mSurface.
        if (winSuf == null || mSurfaceChanged) {
            synchronized (mLock) {
                if (winSuf != null) {
                    winSuf.release();
                }
                // Zeroing the recorded size forces onOutputTexture to call setDefaultBufferSize
                // again for the new surface.
                sw = 0;
                sh = 0;
                mWindowSurface = new WindowSurface(mEglCore, mSurface, false);
                winSuf = mWindowSurface;
                mSurfaceChanged = false;
                if (Logger.isEnabled()) {
                    Logger.log(getName(), "[MTEXTCamera]create new WindowSurface:" + winSuf + " for surface:" + mSurface + " ,surfaceTexture:" + mSurfaceTexture);
                }
            }

        }
        return winSuf.makeCurrent();
    }


    @Override
    public boolean isSurfaceOutput() {
        return true;
    }

    @Override
    public boolean needMakeCurrent() {
        return true;
    }

    /**
     * When true, inverts the width and height choice made in onOutputTexture.
     */
    public boolean mirrored = false;

    @Override
    public boolean onOutputTexture(RenderTexturePrograms programs, RenderFrameData frameData, int tex) {
        final boolean isBackCamera = !frameData.cameraInfo.isFrontFacing;
        float tm[] = ConstantValues.TEXTURE_MATRIX_DEFAULT;
        int w;
        int h;

        // With a 1280x720 FBO at orientation 90 and mirrored false, w becomes 720 and h 1280; at
        // orientation 0 it stays 1280x720, and mirrored swaps the result in both cases.
        if (frameData.orientation == 90 || frameData.orientation == 270) {
            if (mirrored) {
                w = frameData.fbo.getWidth();
                h = frameData.fbo.getHeight();
            } else {
                h = frameData.fbo.getWidth();
                w = frameData.fbo.getHeight();
            }
        } else {
            if (mirrored) {
                h = frameData.fbo.getWidth();
                w = frameData.fbo.getHeight();
            } else {
                w = frameData.fbo.getWidth();
                h = frameData.fbo.getHeight();
            }
        }

        // The buffer is resized only when w or h differs from the last applied size; the first
        // frame after a rebuild resizes because sw and sh were zeroed.
        if (mSurfaceTexture != null
                && (sw != w || sh != h)) {
            if (Logger.isEnabled()) {
                Logger.debug(getName(), "[MTEXTCamera]setDefaultBufferSize changed:" + w + "-" + h + " win size w-h:" + mWindowSurface.getWidth() + "-" + mWindowSurface.getHeight());
            }
            mSurfaceTexture.setDefaultBufferSize(w, h);
            mWindowSurface.swapBuffers();
            if (Logger.isEnabled()) {
                Logger.debug(getName(), "[MTEXTCamera] swap buffer after, win size w-h:" + mWindowSurface.getWidth() + "-" + mWindowSurface.getHeight());
            }
            sw = w;
            sh = h;
        }

        // Slot 0 of the programs' shared texture array is overwritten with this frame's texture
        // before drawing.
        int texs[] = programs.getTextureIds();
        texs[0] = tex;
        Viewport viewport = new Viewport();
        viewport.set(0, 0, w, h);
        viewport.apply();

        if (Logger.isFrequentEnabled()) {
            Logger.logFrequent(getName(), "[MTEXTCamera]onOutPutTexture :" + viewport + " texs[0]：" + texs[0] + " isBackCamera:" + isBackCamera +
                    " w:" + w + " h:" + h + " o:" + frameData.orientation);
        }

        // Picks the texture matrix by rotation and facing; a front camera at 90, or any rotation
        // other than 0, 90, 180 or 270, keeps TEXTURE_MATRIX_DEFAULT.
        switch (frameData.rotation) {
            case 90:
                tm = isBackCamera ? ConstantValues.TEXTURE_MATRIX_BACK_90 : tm;
                break;
            case 180:
                tm = isBackCamera ? ConstantValues.TEXTURE_MATRIX_BACK_180 : ConstantValues.TEXTURE_MATRIX_FRONT_180;
                break;
            case 270:
                tm = isBackCamera ? ConstantValues.TEXTURE_MATRIX_BACK_270 : ConstantValues.TEXTURE_MATRIX_FRONT_270;
                break;
            case 0:
                tm = isBackCamera ? ConstantValues.TEXTURE_MATRIX_BACK_0 : ConstantValues.TEXTURE_MATRIX_FRONT_0;
                break;
        }

        // Draws into framebuffer 0, the window surface made current by makeCurrent, then stamps
        // the frame timestamp and presents it.
        programs.getTextureProgram().draw(ConstantValues.VERTEX_BUFFER, ConstantValues.TEXTURE_COORD_BUFFER, texs, GLES20.GL_TEXTURE_2D, 0, tm, ConstantValues.MVP_MATRIX);
        mWindowSurface.setPresentationTime(frameData.timestamp);
        mWindowSurface.swapBuffers();

        // Callbacks run once, after the first swap; one whose isEnabled() is false at that moment
        // is skipped and not retried.
        if (!mFirstFrameRendered) {
            mFirstFrameRendered = true;
            final int count = mFirstFrameRenderCallbacks.size();
            for (int i = 0; i < count; ++i) {
                if (mFirstFrameRenderCallbacks.get(i).isEnabled()) {
                    mFirstFrameRenderCallbacks.get(i).onFirstFrameRendered();
                }
            }
        }

        // Readback reuses the matrix tm chosen above, so the upright copy matches what was
        // presented.
        if ((mNeedYuvData || mNeedRgbaData)) {
            TextureProgram program = programs.getTextureProgram();
            MTFbo sourceFbo = frameData.fbo;
            // A rotated frame is redrawn upright into a reusable FBO before readback. The FBO is
            // rebuilt only when w or h changes and is freed in onReleaseGLContext.
            if (frameData.orientation != 0) {
                if (mRotateFbo == null || !mRotateFbo.isSizeMatch(w, h)) {
                    if (mRotateFbo != null) {
                        mRotateFbo.release();
                    }
                    mRotateFbo = MTFboFactory.create(w, h);
                }
                MTFbo targetFbo = mRotateFbo;
                texs[0] = sourceFbo.getTexture().getTextureId();
                program.draw(ConstantValues.VERTEX_BUFFER, ConstantValues.TEXTURE_COORD_BUFFER, texs, GLES20.GL_TEXTURE_2D, targetFbo.getFboId(), tm, ConstantValues.MVP_MATRIX);
                sourceFbo = targetFbo;
            }
            // A 720x1280 frame gives 921,600 pixels: a 3,686,400-byte RGBA buffer, allocated anew
            // each frame, and a 1,382,400-byte YUV array at 1.5 bytes per pixel.
            int px = w * h;
            ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(px * 4);
            pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
            pixelBuffer.rewind();
            pixelBuffer.position(0);
            // Reads from the rotated copy when orientation is not 0, otherwise straight from the
            // source FBO.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, sourceFbo.getFboId());
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            if (mNeedYuvData) {
                // The YUV array is filled from the RGBA pixels, and the buffer is rewound so the
                // RGBA branch can still read it from the start.
                byte[] yuv = new byte[px * 3 / 2];
                YuvUtils.rgbaToYuv(pixelBuffer, yuv, w, h);
                pixelBuffer.rewind();
                RenderNodesHolder sourceController = this.sourceController;
                if (sourceController != null) {
                    ArrayList<NodesFrequentlyObserver> observers = ((ExtSurfaceTextureSourceController) sourceController).getNodesServer().getNodesFrequentlyObservers();
                    // A null observer list counts as empty; only HubNodesYuvDataProducerObserver
                    // instances receive the array.
                    final int count = observers == null ? 0 : observers.size();
                    for (int i = 0; i < count; i++) {
                        if (observers.get(i) instanceof HubNodesYuvDataProducerObserver) {
                            ((HubNodesYuvDataProducerObserver) observers.get(i)).onYuvDataProduced(yuv, w, h);
                        }
                    }
                }
            }
            if (mNeedRgbaData) {
                // RGBA observers receive this same direct buffer, positioned at 0, not a copy.
                pixelBuffer.rewind();
                RenderNodesHolder sourceController = this.sourceController;
                if (sourceController != null) {
                    ArrayList<NodesFrequentlyObserver> observers = ((ExtSurfaceTextureSourceController) sourceController).getNodesServer().getNodesFrequentlyObservers();
                    final int count = observers == null ? 0 : observers.size();
                    for (int i = 0; i < count; i++) {
                        if (observers.get(i) instanceof HubNodesRgbaDataProducerObserver) {
                            ((HubNodesRgbaDataProducerObserver) observers.get(i)).onRgbaDataProduced(pixelBuffer, w, h);
                        }
                    }
                }
            }
        }

        return true;
    }


    @Override
    public void onPrepareGLContext(EglCore eglCore) {
        if (Logger.isEnabled()) {
            Logger.log(getName(), "onPrepareGLContext:" + eglCore);
        }
        // Must run before makeCurrent can succeed, since every WindowSurface is built on this
        // core.
        mEglCore = eglCore;
    }

    @Override
    public void onReleaseGLContext() {
        // Nulling both after release makes makeCurrent build a new WindowSurface and readback
        // allocate a new FBO once a context is prepared again.
        if (mWindowSurface != null) {
            mWindowSurface.release();
            mWindowSurface = null;
        }
        if (mRotateFbo != null) {
            mRotateFbo.release();
            mRotateFbo = null;
        }
    }

    /**
     * A repeat of the current SurfaceTexture returns early; otherwise the old Surface is released,
     * a new one wraps st, and mSurfaceChanged tells the next makeCurrent to rebuild the
     * WindowSurface.
     */
    public final void setOutputSurfaceTexture(SurfaceTexture st) {
        synchronized (mLock) {
            if (mSurfaceTexture == st) {
                return;
            }
            mSurfaceChanged = true;
            mSurfaceTexture = st;
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = new Surface(st);
        }
    }


}
