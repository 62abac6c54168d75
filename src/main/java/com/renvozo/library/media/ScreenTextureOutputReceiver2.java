/*
 * Draws each rendered frame texture onto a window surface, optionally passing it first through an
 * offscreen FBO with mipmaps, and fits it centred inside a display rectangle. The lifecycle calls
 * f, setSurface, g and destroySurface build and release the WindowSurface under the object's
 * monitor, and tryIniWindowSurface creates it once both an EglCore and a surface object are
 * present. For each frame, e clears the window framebuffer, computes a letterboxed viewport,
 * scissors to the display rect, draws with the frame's program and matrix, and swaps. It then
 * fires first-frame callbacks and records frame-interval and stuck-frame timing. The inner
 * RenderState holds the lock-guarded readiness data: the first-frame flag, the rect holder, and
 * the target and window sizes.
 */
package com.renvozo.library.media;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.MainThread;

import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.component.preview.ScreenTextureOutputReceiver;
import com.renvozo.library.media.camera.util.LifecycleLogger;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager;
import com.renvozo.library.media.renderarch.arch.output.AbsTextureOutputReceiver;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.media.renderarch.gles.EglCore;
import com.renvozo.library.media.renderarch.gles.GlUtil;
import com.renvozo.library.media.renderarch.gles.WindowSurface;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;
import com.renvozo.library.media.renderarch.util.FrameMatrixHelper;
import com.renvozo.library.media.renderarch.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ScreenTextureOutputReceiver2 extends AbsTextureOutputReceiver {

    private static final String TAG = "ScreenTextureOutputReceiver";
    private static final String TAG_RENDER_BEFORE_SWAP_BUFFER = "pt_before_swap_buffer";
    private static final String TAG_RENDER_SWAP_BUFFER = "pt_swap_buffer";
    private static final String TAG_RENDER_AFTER_SWAP_BUFFER = "pt_after_swap_buffer";
    private static final String TAG_FIRST_FRAME = "handle_first_frame";
    private static final String FRAME_RENDER_INTERVAL = "frame_render_interval";
    private static final String STUCK_FRAME = "stuck_frame";

    /**
     * Single-slot array handed to the screen draw; each frame it holds either the incoming texture
     * id or the offscreen FBO's texture.
     */
    private int[] textureIds = new int[1];

    /**
     * Counts cleared frames; it is reset to zero when a window surface is created and when the
     * display rect changes.
     */
    private int frameCounter;
    /**
     * Null means no frame has been timed yet, so the next frame only records a start time;
     * resetLastFrameTime restores this state.
     */
    private Long lastFrameTime;

    private final RenderState state = new RenderState();

    //EGL上下文
    private EglCore eglCore;

    /**
     * Platform surface object handed to WindowSurface; every shown read and write of it happens
     * under the object's monitor.
     */
    private Object surface;
    /**
     * When false, e returns false at once without touching GL.
     */
    private volatile boolean enabled = true;
    private WindowSurface displaySurface;

    /**
     * Used as the draw area only when useScreenRect is false.
     */
    private volatile Rect displayRect = null;
    private volatile Size screenSize = new Size();


    //出画布区域
    private final Viewport onscreenViewport = new Viewport();
    private float[] textureMatrix = ConstantValues.s;

    /**
     * Combined with each frame's own rotation value in updateTextureMatrix.
     */
    private int rotation = 1;

    private List<AbsRenderManager.FirstFrameRenderCallback> firstFrameCallbacks = new ArrayList<>();

    //目标尺寸已设置，等待窗口 surface 尺寸一致
    private volatile boolean targetSizePending = false;

    /**
     * When true, e defers drawing to tryForceSwapBuffer until the window surface matches the
     * pending target size.
     */
    private volatile boolean forceSurfaceSizeEqual = false;

    /**
     * ARGB int unpacked per channel and divided by 255 to give GL's 0..1 clear colour; for the
     * default black that is 0, 0, 0, 1.
     */
    private volatile int clearColor = Color.BLACK;

    public void setUseFixedRotation(boolean useFixedRotation) {
        this.useFixedRotation = useFixedRotation;
    }

    /**
     * When true, the frame's own rect (data.s) is the draw area and the first-frame rect match is
     * enforced; when false, the stored displayRect is used and that check is skipped.
     */
    private volatile boolean useScreenRect = true;

    private volatile boolean useFixedRotation = false;

    /**
     * Replaces the frame rotation for the viewport when useFixedRotation is set; 90 is neither 0
     * nor 180, so the input dimensions are not swapped.
     */
    private final int fixedRotationDegrees = 90;


    /**
     * Set when a window surface is prepared, and cleared after the first ready frame logs the end
     * marker, so with lifecycle logging on the marker appears once per preparation.
     */
    private boolean pipelineActive = false;

    //离屏 FBO
    private MTFbo offscreenFbo;
    /**
     * Created lazily on the first FBO pass and reused; its bounds are reset to the FBO's
     * dimensions every frame.
     */
    private Viewport fboViewport;
    private volatile boolean useOffscreenFbo = false;
    /**
     * Single-slot array for the FBO pass, holding the incoming texture id.
     */
    private int[] inputTextureIds = new int[1];

    public void setForceSurfaceSizeEqual(boolean forceSurfaceSizeEqual) {
        this.forceSurfaceSizeEqual = forceSurfaceSizeEqual;
    }

    public void setUseScreenRect(boolean useScreenRect) {
        this.useScreenRect = useScreenRect;
    }

    void setFirstFrameRendered(boolean firstFrameRendered) {
        state.setFirstFrameRendered(firstFrameRendered);
    }

    /**
     * Clears the first-frame flag before notifying, so isFrameReady stays false until the flag is
     * set again. Only callbacks whose f() returns true get d() called, and the list size is read
     * once before the loop.
     */
    private void dispatchFirstFrameCallbacks() {
        setFirstFrameRendered(false);
        int size = firstFrameCallbacks.size();
        for (int i = 0; i < size; i++) {
            if (firstFrameCallbacks.get(i).f()) {
                firstFrameCallbacks.get(i).d();
            }
        }
    }

    /**
     * 根据图像方向更新输出贴图矩阵
     */
    private void updateTextureMatrix(int rotation) {
        // Derives the matrix from both the rotation stored by setRotation and the per-frame value
        // passed in.
        textureMatrix = FrameMatrixHelper.a(this.rotation, rotation);
    }

    @Override
    public String a() {
        return TAG;
    }

    /** Makes current under the lock that the surface is released with; false once it is gone. */
    @Override
    public synchronized boolean b() {
        return displaySurface != null && displaySurface.e();
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public boolean d() {
        return true;
    }

    @Override
    public boolean e(RenderTexturePrograms porgram, final RenderFrameData data,
            int texId) {
        // Opens the before-swap timing span; it is closed just before the swap section starts.
        OnlineLogHelper.i(TAG_RENDER_BEFORE_SWAP_BUFFER, 2);

        if (!enabled) return false;

        if (displaySurface == null) {
            if (Logger.h()) Logger.a(TAG, "onOutPutTexture: mDisplaySurface is null!");
            return false;
        }

        if (data.x != null) {
            GlUtil.c(data.x,
                    data.e.c().d(),
                    data.e.e(),
                    data.e.d());
        }
        //============= 离屏 FBO =============

        if (useOffscreenFbo) {
            // The FBO is rebuilt when it is absent or when either dimension differs from data.e's
            // e()/d(); the old one is released first through h().
            if (offscreenFbo == null ||
                    (offscreenFbo.e() != data.e.e() || offscreenFbo.d() != data.e.d())) {
                //释放老的离屏FBO
                if (offscreenFbo != null) {
                    offscreenFbo.h();
                }
                //构建离屏fbo
                offscreenFbo = MTFboFactory.b(data.e.e(), data.e.d());
            }

            inputTextureIds[0] = texId;
            if (fboViewport == null) {
                fboViewport = new Viewport();
            }
            // The viewport covers the whole FBO, so the input fills it regardless of the screen
            // layout.
            fboViewport.b(0, 0, offscreenFbo.e(), offscreenFbo.d());
            fboViewport.a();
            // First pass draws texId through the frame's program with ConstantValues.r, passing
            // offscreenFbo.f() where the screen pass passes 0.
            porgram.a().a(
                    ConstantValues.d,
                    ConstantValues.e,
                    inputTextureIds,
                    GLES20.GL_TEXTURE_2D,
                    offscreenFbo.f(),
                    ConstantValues.i,
                    ConstantValues.r);
            GLES20.glBindTexture(3553, offscreenFbo.c().d());
            // Selects trilinear minification and regenerates the mipmap chain of the FBO texture
            // each frame, so the screen pass can shrink it smoothly.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }

        // Readiness is sampled before drawing; after the swap it decides whether the first-frame
        // event and callbacks fire.
        boolean isReady = state.isFrameReady(data);

        // Binds the window framebuffer (0), so the clear and the draw target the window rather
        // than any framebuffer bound earlier.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glClearColor(Color.red(clearColor) / 255f,
                Color.green(clearColor) / 255f,
                Color.blue(clearColor) / 255f,
                Color.alpha(clearColor) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        frameCounter++;

        Rect sourceDisplayRect;
        if (useScreenRect) {
            sourceDisplayRect = data.s;
        } else {
            // With useScreenRect off and no stored rect, the empty Rect sends
            // updateOnscreenViewport to its -1, -1, 1, 1 fallback.
            sourceDisplayRect = displayRect != null ? displayRect : new Rect();
        }
        // This rotation only shapes the viewport; the texture matrix uses data.l separately.
        int finalRotation = applyFixedRotation(data.k);
        updateOnscreenViewport(sourceDisplayRect, data.o,
                finalRotation, data.r,
                data.e.e(), data.e.d());
        onscreenViewport.a();

        // When size sync is forced and the window is not yet at target size, tryForceSwapBuffer
        // has already cleared and swapped, so the frame counts as handled (true) without drawing.
        if (forceSurfaceSizeEqual && !tryForceSwapBuffer()) {
            if (Logger.h()) Logger.a(TAG, "isDrawNeedForceViewSurfaceSizeEqual false");
            return true;
        }
        // Until the rect holder reports the same rect as data.s, nothing is drawn and false is
        // returned; the screen has been cleared but not swapped.
        if (useScreenRect && !state.isFirstFrameReady(data)) {
            return false;
        }
        //更新旋转角度
        updateTextureMatrix(data.l);
        float[] textureMatrix = this.textureMatrix;

        // The screen pass samples the mipmapped FBO texture when the FBO is enabled, otherwise the
        // incoming texture directly.
        if (useOffscreenFbo) {
            textureIds[0] = offscreenFbo.c().d();
        } else {
            textureIds[0] = texId;
        }

        TextureProgram program = porgram.a();
        // The scissor confines the draw to the display rect; the vertical start is screenSize.b
        // minus the rect bottom, because GL window coordinates count from the bottom while Rect
        // counts from the top.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(sourceDisplayRect.left, screenSize.b - sourceDisplayRect.bottom, sourceDisplayRect.width(), sourceDisplayRect.height());
        program.a(
                ConstantValues.d,
                ConstantValues.e,
                textureIds,
                GLES20.GL_TEXTURE_2D,
                0,
                ConstantValues.i,
                textureMatrix);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        OnlineLogHelper.h(TAG_RENDER_BEFORE_SWAP_BUFFER, 2);

        OnlineLogHelper.i(TAG_RENDER_SWAP_BUFFER, 2);

        // The swap runs under the monitor; if g or destroySurface released the surface meanwhile,
        // the frame is reported as not output.
        if (!swapDisplaySurface()) {
            OnlineLogHelper.h(TAG_RENDER_SWAP_BUFFER, 2);
            return false;
        }

        OnlineLogHelper.h(TAG_RENDER_SWAP_BUFFER, 2);

        OnlineLogHelper.i(TAG_RENDER_AFTER_SWAP_BUFFER, 2);
        // Only a frame that was ready before drawing fires the first-frame event and callbacks,
        // and only after a successful swap.
        if (isReady) {
            EventsStatisticsManager.a().p().s(TAG_FIRST_FRAME);
            if (pipelineActive && LifecycleLogger.g()) {
                LifecycleLogger.c(TAG, "-------------------------active pipeline end-------------------------", Boolean.TRUE);
                pipelineActive = false;
            }
            dispatchFirstFrameCallbacks();
        }

        // The first timed frame only stores its time; each later frame measures from the previous
        // one.
        if (lastFrameTime == null) {
            lastFrameTime = TimeUtils.a();
        } else {
            //获取上一帧渲染的时间戳
            long lastTime = lastFrameTime;
            data.n.g(FRAME_RENDER_INTERVAL, lastTime);
            long currentTime = TimeUtils.a();
            // The previous time goes to data.n.g and the current time to data.n.b under
            // FRAME_RENDER_INTERVAL. When b returns non-null and TimeUtils.c of the gap exceeds
            // 200, the same pair is also recorded under STUCK_FRAME; a gap of 250 counts as stuck,
            // 200 does not.
            if (data.n.b(FRAME_RENDER_INTERVAL, currentTime) != null && isStuckInterval(TimeUtils.c(currentTime - lastTime))) {
                data.n.g(STUCK_FRAME, lastTime);
                data.n.b(STUCK_FRAME, currentTime);
            }
            if (lastFrameTime != null) {
                // The current time becomes the start of the next interval.
                lastFrameTime = currentTime;
            }
        }

        OnlineLogHelper.h(TAG_RENDER_AFTER_SWAP_BUFFER, 2);
        return true;
    }

    /**
     * Strictly greater: an interval of exactly 200 is not stuck, 201 is.
     */
    public static boolean isStuckInterval(long interval) {
        return interval > 200;
    }

    /**
     * Returns a scale that fits the input inside the display rect; in each branch the result
     * equals the smaller of the width and height ratios. Example: a 1080x1440 display with
     * 720x1280 input gives min(1.5, 1.125) = 1.125, and a 600x1000 display with 800x900 input
     * takes the width branch, 0.75.
     */
    private float calcFitScale(int srcW, int srcH, int dstW, int dstH) {
        float srcRatio = srcW * 1.0f / dstW;
        float dstRatio = srcH * 1.0f / dstH;
        if (srcW >= dstW && srcH >= dstH) {
            return Math.min(srcRatio, dstRatio);
        } else if (srcW < dstW && srcH < dstH) {
            return Math.min(srcRatio, dstRatio);
        } else if (srcW < dstW) {
            return srcRatio;
        } else {
            return dstRatio;
        }
    }

    /**
     * Rounds up so the scaled size is never a fraction short, e.g. 1.125 × 720 = 810 and 0.75 ×
     * 900 = 675.
     */
    private int ceilScaled(float scale, int original) {
        return (int) Math.ceil(scale * original);
    }

    private int applyFixedRotation(int dataRotation) {
        return useFixedRotation ? fixedRotationDegrees : dataRotation;
    }

    private void updateOnscreenViewport(Rect displayRect, boolean flip, int dataRotation,
            RectF clipRect, int dataWidth, int dataHeight) {
        // A missing or empty rect sets the viewport with b(-1, -1, 1, 1) and skips fitting.
        if (displayRect == null || displayRect.width() == 0 || displayRect.height() == 0) {
            if (Logger.h())
                Logger.a(TAG, "updateOnscreenViewport screenDisplayRect:" + displayRect);
            onscreenViewport.b(-1, -1, 1, 1);
            return;
        }

        Size screen = screenSize;
        int inputWidth = dataWidth;
        int inputHeight = dataHeight;
        // At 0 or 180 the input's width and height swap before fitting; other values, such as 90,
        // use them as given.
        if ((dataRotation == 0
                || dataRotation == 180)) {
            inputWidth = dataHeight;
            inputHeight = dataWidth;
        }

        float scaleFactor = calcFitScale(displayRect.width(), displayRect.height(),
                inputWidth, inputHeight);
        // Continuing the example, the viewport becomes 810x1440 inside the 1080x1440 rect.
        onscreenViewport.c = ceilScaled(scaleFactor, inputWidth);
        onscreenViewport.d = ceilScaled(scaleFactor, inputHeight);

        //居中显示
        int deltaWidth = (displayRect.width() - onscreenViewport.c) / 2;
        // Centring gives (1080 − 810) / 2 = 135 horizontally and 0 vertically; integer division
        // drops an odd leftover pixel.
        int deltaHeight = (displayRect.height() - onscreenViewport.d) / 2;

        onscreenViewport.a = displayRect.left + deltaWidth;
        // The vertical origin is flipped as in the scissor: screenSize.b minus the rect bottom,
        // plus the centring offset.
        onscreenViewport.b = screen.b - displayRect.bottom +
                deltaHeight;
    }

    @Override
    public void f(EglCore core) {
        // Either f or setSurface may arrive last; whichever supplies the second piece creates the
        // window surface.
        synchronized (this) {
            eglCore = core;
            if (LifecycleLogger.g()) {
                LifecycleLogger.c(TAG, "onPrepareGLContext eglCore:" + (eglCore != null) + ",surface:" + (surface != null), Boolean.TRUE);
            }
            tryIniWindowSurface();
        }
    }

    @Override
    public void g() {
        if (LifecycleLogger.g()) {
            LifecycleLogger.c(TAG, "onReleaseGLContext", Boolean.TRUE);
        }
        // Surface release and the eglCore reset share the monitor with swapDisplaySurface and b,
        // so those see either the live surface or null.
        synchronized (this) {
            if (displaySurface != null) {
                if (LifecycleLogger.g()) {
                    LifecycleLogger.c(TAG, "onReleaseGLContext release surface success stop preview step(3/4)", Boolean.TRUE);
                }
                displaySurface.i();
                displaySurface = null;
            }
            eglCore = null;
        }
        // The offscreen FBO is released outside the monitor; being null afterwards, it is rebuilt
        // on the next FBO pass.
        if (offscreenFbo != null) {
            offscreenFbo.h();
            offscreenFbo = null;
        }
    }

    private void tryIniWindowSurface() {
        // Both the platform surface and the EglCore are needed; with either missing this only
        // logs.
        if (surface != null && eglCore != null) {
            if (LifecycleLogger.g()) {
                LifecycleLogger.c(TAG, "tryIniWindowSurface", Boolean.TRUE);
            }
            // An existing window surface is kept, so repeated calls do not create a second one;
            // pipelineActive is set either way.
            if (displaySurface == null) {
                displaySurface = new WindowSurface(eglCore, surface, false);
                state.setWindowSurface(displaySurface);
                //先设置渲染上下文
                displaySurface.e();
                frameCounter = 0;
            }
            if (LifecycleLogger.g()) {
                LifecycleLogger.c(TAG, "preview prepare end prepare preview step(3/4)", Boolean.TRUE);
            }
            pipelineActive = true;
        } else {
            if (LifecycleLogger.g()) {
                LifecycleLogger.c(TAG, "tryIniWindowSurface but not all params ready", Boolean.TRUE);
            }
        }
    }

    /**
     * Three outcomes are possible. With no pending target it returns true and does nothing else;
     * pending and matched clears the flag, clears, calls swapDisplaySurface and returns true so
     * drawing continues; pending and unmatched clears, swaps and returns false.
     */
    private boolean tryForceSwapBuffer() {
        boolean willSwapBuffer = false;
        boolean forceSwap = false;
        // The volatile flag is read once into a local, so the check and the reset act on one
        // value.
        boolean pendingLocal = this.targetSizePending;
        if (pendingLocal) {
            if (state.isWindowSizeMatched()) {
                this.targetSizePending = false;
                willSwapBuffer = true;
                forceSwap = true;
            }
        } else {
            willSwapBuffer = true;
        }
        if (!willSwapBuffer) {
            //直接用背景色填充  清空
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(Color.red(clearColor) / 255f,
                    Color.green(clearColor) / 255f,
                    Color.blue(clearColor) / 255f,
                    Color.alpha(clearColor) / 255f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            swapDisplaySurface();
        } else if (forceSwap) {
            if (Logger.h()) {
                Logger.a(TAG, "force swap buffer");
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(Color.red(clearColor) / 255f,
                    Color.green(clearColor) / 255f,
                    Color.blue(clearColor) / 255f,
                    Color.alpha(clearColor) / 255f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            swapDisplaySurface();
        }

        return willSwapBuffer;
    }

    /** Swaps under the lock that the surface is released with; false once it is gone. */
    private synchronized boolean swapDisplaySurface() {
        if (displaySurface == null) {
            return false;
        }
        displaySurface.h();
        return true;
    }

    public void resetLastFrameTime() {
        lastFrameTime = null;
    }

    public void setScreenSize(int width, int height) {
        // A fresh Size is published to the volatile field and also handed to RenderState, which
        // keeps its own object under sizeLock.
        screenSize = new Size(width, height);
        //同步到绘制状态机
        state.setScreenSize(screenSize);
    }

    @RenderThread
    public void onDisplayRectChanged(final Rect rect) {
        // The rect goes to the registered rect holder, if any, for the first-frame rect check.
        state.setDisplayRect(rect);
        frameCounter = 0;
    }

    public void setClipRect(RectF clipRect) {
        state.setClipRect(clipRect);
    }

    @RenderThread
    public void setSurface(Object s) {
        synchronized (this) {
            surface = s;
            if (LifecycleLogger.g()) {
                LifecycleLogger.c(TAG, "onPrepareGLContext eglCore:" + (eglCore != null) + ",surface:" + (surface != null), Boolean.TRUE);
            }
            tryIniWindowSurface();
        }
    }

    @MainThread
    public void destroySurface(Object oldSurfaceData, boolean isCanPost) {
        synchronized (this) {
            // Without isCanPost the window surface is left in place here.
            if (isCanPost) {
                if (displaySurface != null) {
                    if (LifecycleLogger.g()) {
                        LifecycleLogger.c(TAG, "onDestroySurface release surface success \uff0c stop preview step(3/4)", Boolean.TRUE);
                    }
                    displaySurface.i();
                    displaySurface = null;
                }
            }

            // Clears the surface only if it is the one being destroyed, so a newer surface set
            // meanwhile survives.
            if (surface == oldSurfaceData) {
                surface = null;
            }
            //恢复状态
            state.resetTargetSize();
            // With the pending flag false, tryForceSwapBuffer passes straight through for the next
            // surface.
            targetSizePending = false;
        }
    }

    public void setFirstFrameRenderState(boolean firstFrameRendered,
            ScreenTextureOutputReceiver.RectHolder rectHolder) {
        state.setFirstFrameRenderState(firstFrameRendered, rectHolder);
    }

    public void addFirstFrameRenderCallback(AbsRenderManager.FirstFrameRenderCallback callback) {
        firstFrameCallbacks.add(callback);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Marks the target pending and sets RenderState's dirty flag, so both forced swapping and
     * isFrameReady wait for the window surface to reach this size.
     */
    public void setTargetSize(int width, int height) {
        state.setTargetSize(width, height);
        targetSizePending = true;
    }

    public void setDisplayRect(Rect r) {
        // Stores a copy, so later changes to the caller's Rect do not affect drawing.
        this.displayRect = new Rect(r);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 用透明色清空屏幕
     */
    @RenderThread
    public void handleGlClear() {
        synchronized (this) {
            if (Logger.h())
                Logger.a(TAG, "handleGlClear display surface:" + displaySurface);
            if (displaySurface != null) {
                // Calls b() before clearing; this clear ignores clearColor and uses 0, 0, 0, 0.
                b();

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                displaySurface.h();
            }
        }
    }

    public void setClearColor(int clearColor) {
        this.clearColor = clearColor;
    }


    /**
     * Readiness state read on the render thread and written by the setters: stateLock guards the
     * rect holder and first-frame flag, sizeLock the screen size, and rectLock the clip rect.
     */
    private class RenderState {
        private volatile ScreenTextureOutputReceiver.RectHolder delegate;

        /**
         * Set when the WindowSurface is created; isWindowSizeMatched needs it non-null, or the
         * call throws NullPointerException.
         */
        private WindowSurface windowSurface;

        private volatile boolean firstFrameRendered;

        private ReadWriteLock stateLock = new ReentrantReadWriteLock();

        private final RectF clipRect = new RectF();

        private final Size screenSize = new Size();

        private ReadWriteLock sizeLock = new ReentrantReadWriteLock();
        private ReadWriteLock rectLock = new ReentrantReadWriteLock();

        private volatile Size targetSize = new Size();
        /**
         * After the first setTargetSize, every isFrameReady call checks the window size.
         */
        private AtomicBoolean targetSizeDirty = new AtomicBoolean();

        private boolean isFirstFrameRendered() {
            boolean flag = false;
            stateLock.readLock().lock();
            try {
                flag = firstFrameRendered;
            } finally {
                stateLock.readLock().unlock();
            }
            return flag;
        }

        private void resetTargetSize() {
            targetSize.b(0, 0);
        }

        public void setTargetSize(int width, int height) {
            // The volatile reference is replaced rather than edited, so the render thread sees the
            // new pair through it.
            targetSize = new Size(width, height);
            targetSizeDirty.set(true);
        }

        public void setDisplayRect(Rect rect) {
            stateLock.writeLock().lock();
            // Without a rect holder the rect is dropped.
            if (delegate != null) {
                delegate.setRect(rect);
            }
            stateLock.writeLock().unlock();
        }

        public void setClipRect(RectF r) {
            rectLock.writeLock().lock();
            clipRect.set(r);
            rectLock.writeLock().unlock();
        }

        public void setScreenSize(Size screenSize) {
            sizeLock.writeLock().lock();
            this.screenSize.c(screenSize);
            if (Logger.h())
                Logger.a(TAG,
                        "setScreenSize,size:" + screenSize.toString());
            sizeLock.writeLock().unlock();
        }

        public void setWindowSurface(WindowSurface windowSurface) {
            this.windowSurface = windowSurface;
        }

        public void setFirstFrameRendered(boolean firstFrameRendered) {
            stateLock.writeLock().lock();
            this.firstFrameRendered = firstFrameRendered;
            if (Logger.h())
                Logger.a(TAG,
                        "updateFirstFrameRenderStatus:" + this.firstFrameRendered);
            stateLock.writeLock().unlock();
        }

        public void setFirstFrameRenderState(boolean firstFrameRendered,
                ScreenTextureOutputReceiver.RectHolder rectHolder) {
            stateLock.writeLock().lock();
            this.delegate = rectHolder;
            this.firstFrameRendered = firstFrameRendered;
            if (Logger.h())
                Logger.a(TAG,
                        "updateFirstFrameRenderStatus:" + this.firstFrameRendered);
            stateLock.writeLock().unlock();

        }

        /**
         * True only when a rect holder exists and reports data.s as the same rect.
         */
        public boolean isFirstFrameReady(RenderFrameData data) {
            stateLock.readLock().lock();
            try {
                return delegate != null && delegate.isSameRect(data.s);
            } finally {
                stateLock.readLock().unlock();
            }
        }

        public boolean isWindowSizeMatched() {
            // Compares the target against the window surface's d() and c() values through
            // targetSize.a.
            return targetSize.a(windowSurface.d(), windowSurface.c());
        }

        /**
         * There are two gates: if a target size was ever set the window must match it, and the
         * first-frame flag must be true. A mismatched window returns false whatever the flag.
         */
        public boolean isFrameReady(RenderFrameData data) {
            boolean sizeMatch = true;
            boolean sizeChanged = targetSizeDirty.get();
            if (sizeChanged) {
                if (!isWindowSizeMatched()) {
                    if (Logger.h()) {
                        Logger.d(TAG, "SurfaceView surface size changed or not yet," +
                                "mTargetSize:" + targetSize.a + "x" + targetSize.b +
                                "mWindowSurface:" + windowSurface.d() + "x" + windowSurface.c());
                    }
                    sizeMatch = false;
                }
            }
            if (!sizeMatch) {
                return false;
            }
            //等第一帧渲染完成后才能进入
            return isFirstFrameRendered();
        }

    }
}
