/*
 * Draws each rendered frame's texture onto a window surface, placing it inside a display rectangle
 * with a scaled, centered viewport and a scissor clip, then swaps buffers. The window surface is
 * built once both a surface (attachSurface) and an EglCore (onPrepareGLContext) are present. It is
 * released by onReleaseGLContext or detachSurface; those paths, makeCurrent and swapDisplaySurface
 * all lock on this object. RenderStateHolder keeps the first-frame flag, the expected first-frame
 * rectangle and the target surface size, which decide whether a frame is drawn and whether
 * first-frame callbacks fire. drawCachedFrameToScreen redraws a frame given as fbo, DrawInfo and
 * program, such as those held by CachedTextureOutputReceiver.
 */
package com.renvozo.library.media.camera.component.preview;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.MainThread;

import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.util.LifecycleLogger;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTTexture;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager;
import com.renvozo.library.media.renderarch.arch.output.AbsTextureOutputReceiver;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.media.renderarch.gles.EglCore;
import com.renvozo.library.media.renderarch.gles.GlUtil;
import com.renvozo.library.media.renderarch.gles.WindowSurface;
import com.renvozo.library.media.renderarch.util.FrameMatrixHelper;
import com.renvozo.library.media.renderarch.util.PhoneAdaptUtils;
import com.renvozo.library.media.renderarch.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ScreenTextureOutputReceiver extends AbsTextureOutputReceiver {
    /**
     * Single-element array reused on every draw, because TextureProgram.draw takes texture ids as
     * an array.
     */
    private int[] textureIds = new int[1];
    private final Viewport mViewport = new Viewport();
    /**
     * Identity until the first draw, then rebuilt from mRotation and the frame's orientation on
     * every draw.
     */
    private float[] mTransformMatrix = ConstantValues.IDENTITY_TEXTURE_MATRIX;
    private int mRotation = 1;
    /**
     * Counts frames cleared on devices where PhoneAdaptUtils.needClearScreen is true. It is reset
     * to 0 when a window surface is created and by setDisplayRect, so the next two frames are
     * drawn over a cleared surface.
     */
    private int clearFrameCount;
    /**
     * Frames that reached onOutputTexture before the first frame was reported; recorded once as a
     * statistic.
     */
    private int unreportedFrameCount;
    /**
     * Time of the last swapped frame, or null so that the next swapped frame only starts timing
     * and no interval is measured.
     */
    private Long lastFrameTime;

    /**
     * Resets the render-state first-frame flag to false before calling the enabled callbacks. As a
     * result, shouldRenderFrame reports false for later frames until the flag is set true again,
     * so each time it is set true yields one round of callbacks.
     */
    private void notifyFirstFrameCallbacks() {
        updateFirstFrameStatus(false);
        int size = this.firstFrameCallbacks.size();
        for(int i = 0; i < size; i++){
            if(this.firstFrameCallbacks.get(i).isEnabled()){
                this.firstFrameCallbacks.get(i).onFirstFrameRendered();
            }
        }
    }
    void updateFirstFrameStatus(boolean rendered){
        this.renderState.updateFirstFrameRenderStatus(rendered);
    }
    private void updateTextureMatrix(int orientation){
        mTransformMatrix = FrameMatrixHelper.getTextureMatrix(mRotation,orientation);
    }
    /**
     * Runs under the object lock from both attachSurface and onPrepareGLContext, so whichever of
     * the two arrives second builds the window surface; an existing window surface is kept.
     */
    private void tryInitWindowSurface() {
        if (surface == null || eglCore == null) {
            if (LifecycleLogger.isEnabled()) {
                LifecycleLogger.log("ScreenTextureOutputReceiver", "tryIniWindowSurface but not all params ready", true);
            }
            return;
        }

        if (LifecycleLogger.isEnabled()) {
            LifecycleLogger.log("ScreenTextureOutputReceiver", "tryIniWindowSurface", true);
        }

        if (displaySurface == null) {
            displaySurface = new WindowSurface(eglCore, surface, false);
            renderState.setWindowSurface(displaySurface);
            displaySurface.makeCurrent();
            // A new window surface starts again with two cleared frames.
            clearFrameCount = 0;
        }

        if (LifecycleLogger.isEnabled()) {
            LifecycleLogger.log("ScreenTextureOutputReceiver", "preview prepare end prepare preview step(3/4)", true);
        }
        // Arms the one-time active pipeline end log, which is written with the next round of
        // first-frame callbacks.
        activePipelineLogPending = true;
    }

    // Scale that fits content of the given size into the view
    private float computeScale(int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        // Content scales up to fit and down to cover. View 1000x500 with content 500x400 gives
        // min(2.0, 1.25) = 1.25, so 625x500 fits inside. View 500x500 with content 1000x800 gives
        // max(0.5, 0.625) = 0.625, so 625x500 overflows the width. With one axis larger and one
        // smaller, the other axis's scale wins: view 800x500 with content 600x1000 gives 800/600 ≈
        // 1.33.
        float widthScale = viewWidth * 1.0f / contentWidth;
        float heightScale = viewHeight * 1.0f / contentHeight;
        if (viewWidth >= contentWidth && viewHeight >= contentHeight) {
            return Math.min(widthScale, heightScale);
        }
        if (viewWidth < contentWidth && viewHeight < contentHeight) {
            return Math.max(widthScale, heightScale);
        }
        if (viewWidth < contentWidth) {
            return heightScale;
        }
        return widthScale;
    }

    /**
     * Rounds up so a fractional product still covers the last pixel, e.g. 1.5 * 721 = 1081.5
     * becomes 1082.
     */
    private int scaleCeil(float scale, int value) {
        return (int) Math.ceil(scale * value);
    }

    /**
     * forceRotate90 replaces every frame's rotation with forceRotateDegree, which is 90.
     */
    private int resolveRotation(int rotation) {
        return forceRotate90 ? forceRotateDegree : rotation;
    }

    /**
     * Works in GL window coordinates, whose y axis grows upward, so y is the screen height minus
     * the rect's bottom: on a 1920-tall screen a rect with bottom 1540 gives y = 380.
     */
    private void updateViewport(Rect displayRect, boolean textureCut, int rotation, RectF contentRect, int textureWidth, int textureHeight) {
        Size size = this.screenSize;
        // Texture-cut frames fill the display rect exactly, with no scaling.
        if (textureCut) {
            this.mViewport.width = displayRect.width();
            this.mViewport.height = displayRect.height();
            this.mViewport.x = displayRect.left;
            this.mViewport.y = size.height - displayRect.bottom;
        } else {
            float width;
            float height;
            // For rotation 0 or 180 the content rect's width and height and the texture's
            // dimensions are swapped before sizing; any other rotation uses them as given.
            if (rotation != 0 && rotation != 180) {
                width = contentRect.width();
                height = contentRect.height();
            } else {
                width = contentRect.height();
                height = contentRect.width();
                int temp = textureHeight;
                textureHeight = textureWidth;
                textureWidth = temp;
            }
            // The content rect's width and height multiply the texture size to give the content
            // that is fitted into the display rect, while the viewport itself is sized from the
            // whole texture and centered. Example: rotation 90, texture 720x1280, content rect
            // 1x1, display rect 1080x1920 at left 0 gives content 720x1280, scale 1.5, viewport
            // 1080x1920 with offsets 0.
            int contentWidth = scaleCeil(width, textureWidth);
            int contentHeight = scaleCeil(height, textureHeight);
            float scale = computeScale(displayRect.width(), displayRect.height(), contentWidth, contentHeight);
            this.mViewport.width = scaleCeil(scale, textureWidth);
            this.mViewport.height = scaleCeil(scale, textureHeight);
            int offsetX = (displayRect.width() - this.mViewport.width) / 2;
            int offsetY = (displayRect.height() - this.mViewport.height) / 2;
            this.mViewport.x = displayRect.left + offsetX;
            this.mViewport.y = size.height - displayRect.bottom + offsetY;
        }
    }

    // Waits until the window surface matches the requested size; clears and swaps while it does not
    private boolean prepareDrawSurface() {
        boolean forceSwap;
        boolean ready;
        // Size sync is requested by setSurfaceSize and dropped by detachSurface. The first frame
        // after the surface matches the target clears and swaps once, then is drawn. Each frame
        // before that only clears and swaps, and returns false so the caller skips drawing.
        if (this.needSizeSync) {
            if (this.renderState.isSurfaceSizeMatched()) {
                this.needSizeSync = false;
                ready = true;
                forceSwap = true;
            } else {
                ready = false;
                forceSwap = false;
            }
        } else {
            ready = true;
            forceSwap = false;
        }
        if (forceSwap) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ScreenTextureOutputReceiver", "force swap buffer");
            }
            // Binding 0 targets the window surface rather than any bound FBO.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(Color.red(clearColor) / 255f, Color.green(clearColor) / 255f, Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            swapDisplaySurface();
        }
        if (!ready) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(Color.red(clearColor) / 255f, Color.green(clearColor) / 255f, Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            swapDisplaySurface();
        }
        return ready;
    }

    /**
     * Volatile so that values written by the setters are seen by the render thread on the next
     * frame.
     */
    private volatile boolean enableRenderToScreen = true;
    private volatile boolean useDisplayRect = true;
    /**
     * Used instead of each frame's display rect when useDisplayRect is false; null until
     * setCustomDisplayRect copies one in.
     */
    private volatile Rect customDisplayRect = null;
    private volatile Size screenSize = new Size();
    private List<AbsRenderManager.FirstFrameRenderCallback> firstFrameCallbacks = new ArrayList<>();
    private final RenderStateHolder renderState = new RenderStateHolder();
    private volatile boolean skipFirstFrameCallback = false;
    /**
     * Set by setSurfaceSize and acted on only while checkSurfaceSize is true; see
     * prepareDrawSurface.
     */
    private volatile boolean needSizeSync = false;
    private volatile boolean checkSurfaceSize = false;
    /**
     * Opaque black by default. Its channels are divided by 255 for glClearColor.
     */
    private volatile int clearColor = Color.BLACK;
    private volatile boolean forceRotate90 = false;
    private final int forceRotateDegree = 90;

    private Object surface;
    private WindowSurface displaySurface;
    private EglCore eglCore;

    private boolean activePipelineLogPending = false;
    /**
     * Set once, by the first frame that fires callbacks; from then on unreportedFrameCount stops
     * growing.
     */
    private boolean firstFrameRendered = false;

	@Override
	public String getName() {
        return "ScreenTextureOutputReceiver";
    }
    @Override
    public void onPrepareGLContext(EglCore context){
        synchronized(this){
            eglCore = context;
            if(LifecycleLogger.isEnabled()){
                LifecycleLogger.log("ScreenTextureOutputReceiver", "onPrepareGLContext eglCore:" + (eglCore != null) + ",surface:" + (surface != null), true);
            }
            if(Logger.isInfoEnabled()){
                Logger.info("ScreenTextureOutputReceiver", "onPrepareGLContext:" + (eglCore != null));
            }
            tryInitWindowSurface();
        }
    }

    /** Makes current under the lock that the surface is released with; false once it is gone. */
    @Override
    public synchronized boolean makeCurrent(){
        if(displaySurface != null){
            return displaySurface.makeCurrent();
        }else {
            return false;
        }
    }
    @Override
    public boolean isScreenOutput(){
        return true;
    }
    @Override
    public boolean isAvailable(){
        return true;
    }
    @Override
    public void onReleaseGLContext() {
        if (LifecycleLogger.isEnabled()) {
            LifecycleLogger.log("ScreenTextureOutputReceiver", "onReleaseGLContext", true);
        }
        synchronized (this) {
            if (this.displaySurface != null) {
                if (LifecycleLogger.isEnabled()) {
                    LifecycleLogger.log("ScreenTextureOutputReceiver", "onReleaseGLContext release surface success stop preview step(3/4)", true);
                }
                this.displaySurface.release();
                this.displaySurface = null;
            }
            this.eglCore = null;
            this.unreportedFrameCount = 0;
        }
    }
    @Override
    public boolean onOutputTexture(RenderTexturePrograms programs,RenderFrameData frameData,int textureId){
        OnlineLogHelper.beginTrace("pt_before_swap_buffer", 2);
        // Counted before the enable and surface checks, so frames that are skipped also count
        // toward the number recorded before the first frame.
        if(!this.firstFrameRendered){
            this.unreportedFrameCount++;
        }
        if(!this.enableRenderToScreen){
            return false;
        }
        if(this.displaySurface == null){
            if(Logger.isDebugEnabled()){
                Logger.debug("ScreenTextureOutputReceiver", "onOutPutTexture: mDisplaySurface is null!");
            }
            return false;
        }
        // A frame carrying CPU pixels has them uploaded into its fbo's texture, at the fbo's size,
        // before anything is drawn.
        if (frameData.pixelBuffer != null) {
            GlUtil.uploadBufferToTexture(frameData.fbo.getTexture().getTextureId(), frameData.pixelBuffer, frameData.fbo.getWidth(), frameData.fbo.getHeight());
        }
        // Decided before drawing. It is true only when the render-state first-frame flag is set
        // and, if a target size was ever requested, the window surface matches it.
        boolean firstFrameReady = this.renderState.shouldRenderFrame(frameData);
        boolean needClear = PhoneAdaptUtils.needClearScreen();
        // Only the first two frames after a reset are cleared, and only on devices where
        // needClearScreen is true.
        if (this.clearFrameCount < 2 && needClear) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(Color.red(clearColor) / 255f, Color.green(clearColor) / 255f, Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            this.clearFrameCount++;
        }
        // This one rect drives the viewport, the scissor and, for the frame's own rect, the
        // first-frame check.
        Rect rect = this.useDisplayRect ? frameData.displayRect : this.customDisplayRect;
        updateViewport(rect, frameData.isTextureCut, resolveRotation(frameData.rotation), frameData.contentRect, frameData.fbo.getWidth(), frameData.fbo.getHeight());
        this.mViewport.apply();
        // While waiting for the size, true is returned although nothing new was drawn; only the
        // clear and swap in prepareDrawSurface reach the screen.
        if (this.checkSurfaceSize && !prepareDrawSurface()) {
            if(Logger.isDebugEnabled()){
                Logger.debug("ScreenTextureOutputReceiver", "isDrawNeedForceViewSurfaceSizeEqual false");
            }
            return true;
        }
        // A frame is drawn only when its display rect equals the rect in the RectHolder given to
        // setFirstFrameRenderStatus; with no holder set, every frame stops here.
        if (this.useDisplayRect && !this.renderState.isInFirstFrameRect(frameData)) {
            return false;
        }
        updateTextureMatrix(frameData.orientation);
        float[] textureMatrix = this.mTransformMatrix;
        textureIds[0] = textureId;
        TextureProgram textureProgram = programs.getDefaultProgram();
        // The scaled viewport can extend past the display rect, so the scissor limits drawing to
        // that rect, using the same y flip as the viewport. It is disabled afterwards so later
        // clears cover the whole surface.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        Size size = this.screenSize;
        GLES20.glScissor(rect.left, size.height - rect.bottom, rect.width(), rect.height());//裁剪展示区域
        textureProgram.draw(ConstantValues.DEFAULT_VERTEX_BUFFER, ConstantValues.DEFAULT_TEXTURE_BUFFER, textureIds, GLES20.GL_TEXTURE_2D, 0, ConstantValues.MVP_MATRIX, textureMatrix);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        OnlineLogHelper.endTrace("pt_before_swap_buffer", 2);
        OnlineLogHelper.beginTrace("pt_swap_buffer", 2);
        // False only when the window surface was released meanwhile, so no first-frame or timing
        // work follows.
        if (!swapDisplaySurface()) {//通知系统显示纹理
            OnlineLogHelper.endTrace("pt_swap_buffer", 2);
            return false;
        }
        OnlineLogHelper.endTrace("pt_swap_buffer", 2);
        OnlineLogHelper.beginTrace("pt_after_swap_buffer", 2);
        // skipFirstFrameCallback suppresses the statistics, the pipeline log and the callbacks. It
        // also leaves the render-state flag set, because notifyFirstFrameCallbacks is what clears
        // it.
        if (firstFrameReady && !this.skipFirstFrameCallback) {
            if (!this.firstFrameRendered) {
                this.firstFrameRendered = true;
                // Recorded once per instance: the frames seen up to the first frame that fired
                // callbacks.
                EventsStatisticsManager.getInstance().getPreviewStatistics().recordFramesBeforeFirstFrame(this.unreportedFrameCount);
                this.unreportedFrameCount = 0;
            }
            EventsStatisticsManager.getInstance().getPreviewStatistics().markStage("handle_first_frame");
            if (this.activePipelineLogPending && LifecycleLogger.isEnabled()) {
                LifecycleLogger.log("ScreenTextureOutputReceiver", "-------------------------active pipeline end-------------------------", true);
                this.activePipelineLogPending = false;
            }

            notifyFirstFrameCallbacks();
        }

        Long previousFrameTime = this.lastFrameTime;
        if (previousFrameTime == null) {
            this.lastFrameTime = TimeUtils.now();
        } else {
            long previous = previousFrameTime.longValue();
            frameData.timeCollector.begin("frame_render_interval", previous);
            long now = TimeUtils.now();
            // An interval between swapped frames longer than 200 ms, after conversion to
            // milliseconds, is also recorded as a stuck_frame span; frames 250 ms apart would be.
            if (frameData.timeCollector.end("frame_render_interval", now) != null && ScreenTextureOutputReceiver.isIntervalStuck((long) TimeUtils.toMillis(now - previous))) {
                frameData.timeCollector.begin("stuck_frame", previous);
                frameData.timeCollector.end("stuck_frame", now);
            }
            if (this.lastFrameTime != null) {
                this.lastFrameTime = Long.valueOf(now);
            }
        }
        OnlineLogHelper.endTrace("pt_after_swap_buffer", 2);
        return true;
    }
    /**
     * After this, the next swapped frame only records its time, so the gap before it is neither
     * measured nor counted as stuck.
     */
    public void resetLastFrameTime() {
        this.lastFrameTime = null;
    }

    /**
     * The screen height flips rect coordinates into GL's bottom-up y; a copy also goes to the
     * render state under its lock.
     */
    public void setScreenSize(int width, int height) {
        this.screenSize = new Size(width, height);
        this.renderState.setScreenSize(this.screenSize);
    }
    public static boolean isIntervalStuck(long interval) {
        return interval > 200;
    }


    /**
     * Updates the held first-frame rect only if setFirstFrameRenderStatus has already supplied a
     * holder, and re-arms the two initial clears.
     */
    @RenderThread
    public void setDisplayRect(Rect rect) {
        this.renderState.setFirstFrameRect(rect);
        this.clearFrameCount = 0;
    }

    public void setContentRect(RectF rectF) {
        this.renderState.setContentRect(rectF);
    }

    @RenderThread
    public void attachSurface(Object surface) {
        synchronized (this) {
            this.surface = surface;
            if (LifecycleLogger.isEnabled()) {
                LifecycleLogger.log("ScreenTextureOutputReceiver", "onPrepareGLContext eglCore:" + (this.eglCore != null) + ",surface:" + (this.surface != null), true);
            }
            if (Logger.isInfoEnabled()) {
                Logger.info("ScreenTextureOutputReceiver", "onPrepareSurface:" + (this.surface != null));
            }
            tryInitWindowSurface();
        }
    }

    /**
     * The surface is forgotten only if it is the one attached, so detaching a stale surface leaves
     * a newer one in place. The window surface is released only when releaseWindowSurface is
     * true. The target size is reset to 0x0 and size sync is dropped.
     */
    @MainThread
    public void detachSurface(Object surface, boolean releaseWindowSurface) {
        synchronized (this) {
            if (releaseWindowSurface && this.displaySurface != null) {
                if (LifecycleLogger.isEnabled()) {
                    LifecycleLogger.log("ScreenTextureOutputReceiver", "onDestroySurface release surface success ， stop preview step(3/4)", true);
                }
                this.displaySurface.release();
                this.displaySurface = null;
            }
            if (this.surface == surface) {
                this.surface = null;
            }
            this.renderState.resetTargetSize();
            this.needSizeSync = false;
        }
    }

    public void setSkipFirstFrameCallback(boolean skip){
        this.skipFirstFrameCallback = skip;
    }

    /**
     * Replaces the holder and the first-frame flag together under the render lock; passing true
     * arms the next round of first-frame callbacks.
     */
    public void setFirstFrameRenderStatus(boolean rendered,RectHolder rectHolder){
        this.renderState.updateFirstFrameRect(rendered,rectHolder);
    }

    /**
     * Redraws a frame from outside the pipeline, such as the fbo, DrawInfo and program exposed by
     * CachedTextureOutputReceiver. Unlike onOutputTexture, it makes the surface current itself and
     * clears the whole surface to clearColor first. It also skips the size sync and first-frame
     * checks and returns the swap result.
     */
    @RenderThread
    public boolean drawCachedFrameToScreen(MTFbo fbo, DrawInfo drawInfo, TextureProgram program) {
        if(!this.enableRenderToScreen) {
            if(Logger.isDebugEnabled()){
                Logger.debug("ScreenTextureOutputReceiver", "drawCachedFrameToScreen: enableRenderToScreen is false!");
            }
            return false;
        }
        if(this.displaySurface == null){
            if(Logger.isDebugEnabled()){
                Logger.debug("ScreenTextureOutputReceiver","drawCachedFrameToScreen: mDisplaySurface is null!");
            }
            return false;
        }
        MTTexture texture = null;
        if(fbo != null){
            texture = fbo.getTexture();
        }
        // valid is false until a cached frame fills the DrawInfo, and becomes false again when
        // that cache is released.
        if(!drawInfo.valid){
            if(Logger.isDebugEnabled()){
                Logger.debug("ScreenTextureOutputReceiver","drawCachedFrameToScreen: drawInfo is invalid!");
            }
            return false;
        }
        if(!makeCurrent()){
            if(Logger.isDebugEnabled()){
                Logger.debug("ScreenTextureOutputReceiver","drawCachedFrameToScreen: glMakeCurrent error!");
            }
            return false;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(Color.red(this.clearColor) / 255f, Color.green(this.clearColor) / 255f, Color.blue(this.clearColor) / 255f, Color.alpha(this.clearColor) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Rect displayRect = this.useDisplayRect ? drawInfo.displayRect : this.customDisplayRect;
        if (displayRect == null || displayRect.width() == 0 || displayRect.height() == 0) {
            Logger.error("ScreenTextureOutputReceiver", "displayRect error!! value:" + displayRect);
        }
        updateViewport(displayRect, drawInfo.textureCut, resolveRotation(drawInfo.rotation),drawInfo.contentRect,texture.getWidth(),texture.getHeight());
        this.mViewport.apply();
        updateTextureMatrix(drawInfo.orientation);
        float[] textureMatrix = this.mTransformMatrix;
        this.textureIds[0] = texture.getTextureId();
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        Size size = this.screenSize;
        if (Logger.isDebugEnabled()) {
            Logger.debug("ScreenTextureOutputReceiver", "drawCachedFrameToScreen screenSize:" + size + " displayRect:" + drawInfo.displayRect + " isTextureCut:" + drawInfo.textureCut);
        }
        GLES20.glScissor(displayRect.left, size.height - displayRect.bottom, displayRect.width(), displayRect.height());//裁剪展示区域
        program.draw(ConstantValues.DEFAULT_VERTEX_BUFFER, ConstantValues.DEFAULT_TEXTURE_BUFFER, this.textureIds, GLES20.GL_TEXTURE_2D, 0, ConstantValues.MVP_MATRIX, textureMatrix);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        return swapDisplaySurface();
    }

    /** Swaps under the lock that the surface is released with; false once it is gone. */
    private synchronized boolean swapDisplaySurface() {
        if (this.displaySurface == null) {
            return false;
        }
        this.displaySurface.swapBuffers();
        return true;
    }

    /**
     * Callbacks are called in the order they were added; one added twice is called twice per
     * round.
     */
    public void addFirstFrameRenderCallback(AbsRenderManager.FirstFrameRenderCallback firstFrameRenderCallback){
        this.firstFrameCallbacks.add(firstFrameRenderCallback);
    }

    /**
     * Combined with each frame's orientation by FrameMatrixHelper when the texture matrix is
     * rebuilt, so it takes effect on the next draw.
     */
    public void setRotation(int rotation) {
        this.mRotation = rotation;
    }

    /**
     * Records the size the window surface is expected to reach. While checkSurfaceSize is on,
     * frames are held back until it matches. Through sizeChanged, first-frame readiness waits for
     * the match whether or not checkSurfaceSize is on.
     */
    public void setSurfaceSize(int width, int height) {
        this.renderState.setTargetSize(width, height);
        this.needSizeSync = true;
    }

    /**
     * Copies the rect, so later changes to the caller's Rect do not affect drawing.
     */
    public void setCustomDisplayRect(Rect rect) {
        this.customDisplayRect = new Rect(rect);
    }

    public void setEnableRenderToScreen(boolean enable) {
        this.enableRenderToScreen = enable;
    }

    /**
     * Clears to transparent black rather than clearColor, and swaps while holding the lock so the
     * surface cannot be released between the clear and the swap.
     */
    @RenderThread
    public void clearDisplaySurface() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("ScreenTextureOutputReceiver", "handleGlClear display surface:" + this.displaySurface);
        }
        synchronized (this) {
            if (this.displaySurface != null) {
                makeCurrent();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                this.displaySurface.swapBuffers();
            }
        }
    }

    public void setClearColor(int color) {
        this.clearColor = color;
    }

    public void setForceRotate90(boolean force) {
        this.forceRotate90 = force;
    }

    public void setCheckSurfaceSize(boolean check) {
        this.checkSurfaceSize = check;
    }

    public void setUseDisplayRect(boolean use) {
        this.useDisplayRect = use;
    }
    /**
     * Holds the rect that a frame's display rect must equal for the frame to be drawn; setRect
     * copies into its own Rect, creating one if it started null.
     */
    public static class RectHolder {
        private Rect rect;

        public RectHolder(Rect rect) {
            this.rect = rect;
        }

        public void setRect(Rect rect) {
            if (this.rect == null) {
                this.rect = new Rect();
            }
            this.rect.set(rect);
        }

        /**
         * False when either rect is null; otherwise Rect.equals compares the four edges.
         */
        public boolean isSameRect(Rect rect) {
            Rect current = this.rect;
            return current != null && rect != null && current.equals(rect);
        }
    }

    /**
     * The geometry needed to redraw a frame outside the pipeline; valid gates
     * drawCachedFrameToScreen.
     */
    public static class DrawInfo{
        public boolean valid;
        public boolean textureCut;
        public int rotation;
        public int orientation;
        public Rect displayRect = new Rect();
        public final RectF contentRect = new RectF();
    }

    /**
     * 用于保存Surface以及Egl的绘制逻辑
     */
    private class RenderStateHolder {
        private volatile boolean firstFrameRendered;

        private volatile RectHolder firstFrameRect;

        /**
         * Set when the window surface is created; isSurfaceSizeMatched reads its size, so it must
         * be set before any size check runs.
         */
        private WindowSurface windowSurface;
        private ReadWriteLock renderLock = new ReentrantReadWriteLock();

        private final RectF contentRect = new RectF();

        private final Size screenSize = new Size();
        private ReadWriteLock screenSizeLock = new ReentrantReadWriteLock();
        private ReadWriteLock contentRectLock = new ReentrantReadWriteLock();

        // windowSurface目标大小
        private volatile Size targetSize = new Size();
        // 是否状态发生改变了
        private AtomicBoolean sizeChanged = new AtomicBoolean();

        private boolean isFirstFrameRendered() {
            this.renderLock.readLock().lock();
            try {
                return this.firstFrameRendered;
            } finally {
                this.renderLock.readLock().unlock();
            }
        }

        /**
         * Mutates the current Size in place to 0x0, whereas setTargetSize installs a new Size and
         * raises sizeChanged.
         */
        private void resetTargetSize() {
            this.targetSize.set(0, 0);
        }

        public void setTargetSize(int width, int height) {
            this.targetSize = new Size(width, height);
            // sizeChanged is only ever set to true, so after the first setTargetSize every
            // shouldRenderFrame call compares sizes.
            this.sizeChanged.set(true);
        }

        /**
         * Has no effect until updateFirstFrameRect has installed a holder.
         */
        public void setFirstFrameRect(Rect rect) {
            this.renderLock.writeLock().lock();
            if (this.firstFrameRect != null) {
                this.firstFrameRect.setRect(rect);
            }
            this.renderLock.writeLock().unlock();
        }

        public void setContentRect(RectF rectF) {
            this.contentRectLock.writeLock().lock();
            this.contentRect.set(rectF);
            this.contentRectLock.writeLock().unlock();
        }

        public void setWindowSurface(WindowSurface windowSurface) {
            this.windowSurface = windowSurface;
        }

        public void updateFirstFrameRenderStatus(boolean rendered) {
            this.renderLock.writeLock().lock();
            this.firstFrameRendered = rendered;
            if (Logger.isDebugEnabled()) {
                Logger.debug("ScreenTextureOutputReceiver", "updateFirstFrameRenderStatus:" + this.firstFrameRendered);
            }
            this.renderLock.writeLock().unlock();
        }

        public void updateFirstFrameRect(boolean rendered, RectHolder rectHolder) {
            this.renderLock.writeLock().lock();
            this.firstFrameRect = rectHolder;
            this.firstFrameRendered = rendered;
            if (Logger.isDebugEnabled()) {
                Logger.debug("ScreenTextureOutputReceiver", "updateFirstFrameRenderStatus:" + this.firstFrameRendered);
            }
            this.renderLock.writeLock().unlock();
        }

        /**
         * False when no holder is set or when the frame's display rect differs from the held one.
         */
        public boolean isInFirstFrameRect(RenderFrameData renderFrameData) {
            boolean inRect = false;
            this.renderLock.readLock().lock();
            RectHolder holder = this.firstFrameRect;
            if (holder != null) {
                try {
                    if (holder.isSameRect(renderFrameData.displayRect)) {
                        inRect = true;
                    }
                } catch (Throwable th) {
                    this.renderLock.readLock().unlock();
                    throw th;
                }
            }
            this.renderLock.readLock().unlock();
            return inRect;
        }

        public void setScreenSize(Size size) {
            this.screenSizeLock.writeLock().lock();
            this.screenSize.copyFrom(size);
            if (Logger.isDebugEnabled()) {
                Logger.debug("ScreenTextureOutputReceiver", "setScreenSize,size:" + size.toString());
            }
            this.screenSizeLock.writeLock().unlock();
        }

        public boolean isSurfaceSizeMatched() {
            return this.targetSize.matches(this.windowSurface.getWidth(), this.windowSurface.getHeight());
        }

        public boolean shouldRenderFrame(RenderFrameData renderFrameData) {
            boolean shouldRender = true;
            boolean sizeMismatch = false;
            if (this.sizeChanged.get() && !isSurfaceSizeMatched()) {
                if (Logger.isDebugEnabled()) {
                    Logger.error("ScreenTextureOutputReceiver", "SurfaceView surface size changed or not yet,mTargetSize:" + this.targetSize.width + "x" + this.targetSize.height + "mWindowSurface:" + this.windowSurface.getWidth() + "x" + this.windowSurface.getHeight());
                }
                sizeMismatch = true;
            }
            if (sizeMismatch || !isFirstFrameRendered()) {
                shouldRender = false;
            }
            return shouldRender;
        }
    }

}
