/*
 * Turns the camera's preview stream into input frames for the render pipeline, with all GL work on
 * the primary thread. onEngineCreated makes the OES texture and SurfaceTexture, and the
 * SurfaceTexture's frame callback only calls requestRender. handleRefresh latches the image and
 * copies its transform into the shared FrameInfoManager, then, unless paused or sizeless, fills a
 * fresh StageDataContainer through packageStageData and sends it. The size, orientation, mirror,
 * rect and scene callbacks only store values that the next packaging reads. The framebuffer each
 * container takes goes back in onStageDataRendered.
 */
package com.renvozo.library.media.renderarch.arch.input.camerainput;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.AbsRenderPartner;
import com.renvozo.library.media.renderarch.arch.annotation.PrimaryThread;
import com.renvozo.library.media.renderarch.arch.data.frame.MTDrawScene;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.InputStageData;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.TextureInputData;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.input.BaseInput;
import com.renvozo.library.media.renderarch.util.GLUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera's input stage: on the primary thread it owns an OES texture and the SurfaceTexture
 * the camera draws its preview into. Each frame the camera posts is latched (updateTexImage) and
 * packaged with its transform, the camera's sizes and the process orientation, and sent on to the
 * producer, which draws it into the framebuffer the container carries.
 */
public class CameraInputEngine extends BaseInput<CameraInputEngine.FrameInfoManager> {
    private static final String TAG = "CameraInputEngine";
    /**
     * A copy-on-write list, so listeners can be added or removed from any thread while the primary
     * thread iterates it.
     */
    private final CopyOnWriteArrayList<SurfaceTextureListener> surfaceTextureListeners = new CopyOnWriteArrayList<>();
    /**
     * These three are volatile because they are set from callers' threads and read on the primary
     * thread while a frame is packaged.
     */
    private volatile boolean paused;
    private volatile int processOrientation;
    private volatile boolean mirror;
    /**
     * Normalized content rect, the whole 0..1 square until onDisplayRectChanged gives a base.
     */
    private final RectF displayRect = new RectF(0f, 0f, 1f, 1f);
    private final Rect viewPort = new Rect();
    /**
     * Only ever replaced whole, never mutated here, so each container keeps the scene that was
     * current when it was packaged.
     */
    private volatile MTDrawScene drawScene = new MTDrawScene();

    public CameraInputEngine(EglEngineProviderInternal eglEngineProvider, int dispatcherId) {
        super(eglEngineProvider, dispatcherId, new FrameInfoManager(), 0);
        // The input id is the dispatcher id, so every frame's inputId names the dispatcher this
        // input was made for.
        frameInfoManager.inputId = dispatcherId;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public void addSurfaceTextureListener(SurfaceTextureListener listener) {
        if (listener != null && !surfaceTextureListeners.contains(listener)) {
            surfaceTextureListeners.add(listener);
            // A listener added after the texture exists is told at once. One added before is told
            // in onEngineCreated.
            SurfaceTexture texture = frameInfoManager.surfaceTexture;
            if (texture != null) {
                listener.onSurfaceTextureCreated(texture);
            }
        }
    }

    public void removeSurfaceTextureListener(SurfaceTextureListener listener) {
        // Removal does not call onSurfaceTextureDestroyed on the removed listener.
        surfaceTextureListeners.remove(listener);
    }

    public SurfaceTexture getSurfaceTexture() {
        // Null before onEngineCreated and after FrameInfoManager.clear.
        return frameInfoManager.surfaceTexture;
    }

    /** Frames the camera posts are latched but not sent on while paused. */
    public void pauseInput() {
        paused = true;
    }

    public void resumeInput() {
        paused = false;
    }

    /** The texture and its SurfaceTexture are made on the primary thread when it starts. */
    @Override
    protected void onEngineCreated() {
        final FrameInfoManager manager = frameInfoManager;
        int[] ids = new int[1];
        GLUtils.createOesTextures(ids);
        manager.oesTextureId = ids[0];
        SurfaceTexture texture = new SurfaceTexture(manager.oesTextureId);
        // With no surface size yet, the buffer size is left as is. onSurfaceSizeChanged sets it
        // once a size arrives.
        if (surfaceSize.width > 0 && surfaceSize.height > 0) {
            texture.setDefaultBufferSize(surfaceSize.width, surfaceSize.height);
        }
        // The frame callback may come on another thread, so it does no GL work and only asks for a
        // render. The latch happens in handleRefresh.
        texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                requestRender();
            }
        });
        // Stored before the listeners are told, so getSurfaceTexture already returns it inside
        // their callback.
        manager.surfaceTexture = texture;
        for (SurfaceTextureListener listener : surfaceTextureListeners) {
            listener.onSurfaceTextureCreated(texture);
        }
    }

    @Override
    protected void onEngineStopped() {
        // Listeners hear of destruction only if a texture was made. The texture itself is released
        // in FrameInfoManager.clear.
        if (frameInfoManager.surfaceTexture != null) {
            for (SurfaceTextureListener listener : surfaceTextureListeners) {
                listener.onSurfaceTextureDestroyed();
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    /** Latches the camera's frame and sends it on, unless paused or stopping. */
    @PrimaryThread
    @Override
    protected void handleRefresh() {
        FrameInfoManager manager = frameInfoManager;
        SurfaceTexture texture = manager.surfaceTexture;
        // With the constant first, a null state just fails the check.
        if (texture == null || !AbsRenderPartner.STATE_PREPARE_FINISH.equals(state) || isStopping) {
            return;
        }
        // The image is latched even while paused or sizeless, so the texture always holds the
        // camera's newest image when sending resumes.
        texture.updateTexImage();
        texture.getTransformMatrix(manager.transformMatrix);
        // In these cases nothing is packaged and no framebuffer is taken from the cache.
        if (paused || surfaceSize.width <= 0 || surfaceSize.height <= 0) {
            return;
        }
        StageDataContainer container = new StageDataContainer();
        packageStageData(container);
        // Camera frame listeners see the filled container before it is sent on.
        for (AbsRenderPartner.FrameFlowListener listener : getFrameFlowListeners()) {
            if (listener instanceof CameraInputFrameFlowListener) {
                ((CameraInputFrameFlowListener) listener).onFrameAvailable(container);
            }
        }
        sendFrame(FRAME_TYPE_INPUT, container);
    }

    @Override
    protected void packageStageData(StageDataContainer container) {
        FrameInfoManager manager = frameInfoManager;
        int width = surfaceSize.width;
        int height = surfaceSize.height;
        InputStageData inputData = container.inputData;
        inputData.inputId = manager.inputId;
        inputData.streamId = outputStreamDataId;
        // Pre-increment, so the first frame after a reset or clear (index 0) gets 1.
        inputData.frameIndex = ++manager.frameIndex;
        inputData.inputType = "camera";
        inputData.isCameraInput = true;
        // The latched image's SurfaceTexture timestamp in nanoseconds. It serves as frame, capture
        // and preview time.
        long timestamp = manager.surfaceTexture.getTimestamp();
        inputData.frameTime = timestamp;
        inputData.captureTime = timestamp;
        inputData.orientation = processOrientation;
        inputData.rotation = processOrientation;
        // The mirror flag fills both front-camera fields.
        inputData.cameraInfo.isFrontFacing = mirror;
        inputData.cameraInfo.isFrontCamera = mirror;
        // Until onCameraSizeChanged runs, the sizes are null and the container's own defaults
        // stay.
        if (manager.previewSize != null) {
            inputData.cameraInfo.previewSize.set(manager.previewSize.width, manager.previewSize.height);
        }
        if (manager.pictureSize != null) {
            inputData.cameraInfo.pictureSize.set(manager.pictureSize.width, manager.pictureSize.height);
        }
        // contentRect gets the normalized rect, displayRect gets the viewport in pixels, and
        // surfaceRect gets the whole surface.
        inputData.contentRect.set(displayRect);
        inputData.displayRect.set(viewPort);
        inputData.surfaceRect.set(0, 0, width, height);

        TextureInputData textureData = inputData.textureData;
        textureData.textureIds = new int[]{manager.oesTextureId};
        textureData.textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        textureData.textureSize.set(width, height);
        textureData.viewport.set(0, 0, width, height);
        // Cloned because the next updateTexImage overwrites the shared matrix while this frame may
        // still be in flight.
        textureData.textureMatrix = manager.transformMatrix.clone();
        textureData.cameraOrientation = processOrientation;
        textureData.rotation = processOrientation;
        textureData.mirror = mirror;
        textureData.previewTime = timestamp;

        // The producer draws the camera frame into this framebuffer; the consumer reads it from
        // there. It comes back to the cache in onStageDataRendered.
        MTFbo fbo = getFboCache().obtain(width, height);
        container.outputFbo = fbo;
        // The same framebuffer is both the output and the frame buffer of the container.
        container.fbo = fbo;
        container.drawScene = drawScene;
        // The flag is consumed here. Only the first frame after a size change, a reset or the
        // start (its initial value is true) carries clearCache.
        container.inputData.clearCache = manager.clearCacheOnNextFrame;
        manager.clearCacheOnNextFrame = false;
    }

    @Override
    public void onStageDataRendered(StageDataContainer container) {
        // Gives the container's framebuffer back to the cache after the producer and consumer are
        // done with it.
        recycleFrameFbo(container);
    }

    @Override
    public void onCameraSizeChanged(PreviewSize previewSize, PictureSize pictureSize, float scale) {
        // Only stored, and read at the next packaging. The scale is not used.
        frameInfoManager.previewSize = previewSize;
        frameInfoManager.pictureSize = pictureSize;
    }

    @Override
    public void onSurfaceSizeChanged(final int width, final int height) {
        surfaceSize.set(width, height);
        final SurfaceTexture texture = frameInfoManager.surfaceTexture;
        if (texture != null) {
            // Keeps the camera's buffers at the surface size. Before the texture exists,
            // onEngineCreated applies surfaceSize instead.
            texture.setDefaultBufferSize(width, height);
        }
        // Marks the next frame to clear the cache.
        frameInfoManager.clearCacheOnNextFrame = true;
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        // The input size is handled exactly as a surface size.
        onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onInputReset() {
        // Frame indexes restart at 1 and the next frame carries clearCache.
        frameInfoManager.frameIndex = 0;
        frameInfoManager.clearCacheOnNextFrame = true;
    }

    @Override
    public void onDrawSceneChanged(MTDrawScene drawScene) {
        // A null scene is ignored and the previous one stays.
        if (drawScene != null) {
            this.drawScene = drawScene;
        }
    }

    @Override
    public void onDisplayRectChanged(RectF base, Rect viewPort, AspectRatio ratio) {
        // Each null argument leaves its value unchanged. The ratio is not used.
        if (base != null) {
            displayRect.set(base);
        }
        if (viewPort != null) {
            this.viewPort.set(viewPort);
        }
    }

    @Override
    public void onMirrorChanged(boolean needFlip) {
        // Feeds both the texture's mirror flag and the front-camera fields.
        mirror = needFlip;
    }

    @Override
    public boolean onProcessOrientationChanged(int orientation) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "process orientation:" + orientation);
        }
        // Always accepted, and the method always returns true.
        processOrientation = orientation;
        return true;
    }

    /** Told when the camera's SurfaceTexture is there and when it goes (on the primary thread). */
    public interface SurfaceTextureListener {
        @PrimaryThread
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        @PrimaryThread
        void onSurfaceTextureDestroyed();
    }

    /** The pipeline's listener of the camera input's frames. */
    public interface CameraInputFrameFlowListener extends AbsRenderPartner.FrameFlowListener {
        /** A camera frame was latched and is about to be packaged. */
        @PrimaryThread
        default void onFrameAvailable(StageDataContainer container) {
        }
    }

    /** The camera input's texture, SurfaceTexture and the camera's sizes. */
    public static class FrameInfoManager extends BaseInput.BaseFrameInfoManager {
        /**
         * Volatile because it is written on the primary thread but read by callers of
         * getSurfaceTexture and addSurfaceTextureListener.
         */
        public volatile SurfaceTexture surfaceTexture;
        public int oesTextureId;
        /**
         * A 4x4 matrix that getTransformMatrix fills on each latch and packageStageData clones.
         */
        public final float[] transformMatrix = new float[16];
        public volatile PreviewSize previewSize;
        public volatile PictureSize pictureSize;
        /**
         * Starts true, so the very first frame asks for a cleared cache.
         */
        public volatile boolean clearCacheOnNextFrame = true;

        @Override
        protected void clear() {
            SurfaceTexture texture = surfaceTexture;
            // Cleared before release, so handleRefresh and getSurfaceTexture see null rather than
            // a released texture.
            surfaceTexture = null;
            if (texture != null) {
                // Detached first, so a late frame callback cannot request a render for a released
                // texture.
                texture.setOnFrameAvailableListener(null);
                texture.release();
            }
            if (oesTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{oesTextureId}, 0);
                // Zeroed so a second clear deletes nothing.
                oesTextureId = 0;
            }
            frameIndex = 0;
        }
    }
}
