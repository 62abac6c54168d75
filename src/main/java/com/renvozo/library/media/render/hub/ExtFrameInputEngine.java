/*
 * Feeds camera-style frames into a render pipeline through an external OES texture that a
 * SurfaceTexture is built on. onEngineCreated makes the texture and SurfaceTexture and tells the
 * registered listeners; each frame the SurfaceTexture reports then leads to requestRender. For
 * each frame, latchFrame refreshes the texture image and transform matrix, and packageStageData
 * turns the shared preview state into stage data. That work covers source size, crop rect, texture
 * and reader matrices, timestamps and a cached framebuffer, which onStageDataRendered hands back
 * afterwards. The setters post tasks that write the single FramePreviewInfoManager.
 * onEngineStopped tells the listeners and frees the GL objects.
 */
package com.renvozo.library.media.render.hub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.util.LifecycleLogger;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.annotation.PrimaryThread;
import com.renvozo.library.media.renderarch.arch.data.frame.CameraInfo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTDrawScene;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.InputStageData;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.TextureInputData;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.input.BaseInput;
import com.renvozo.library.media.renderarch.gles.WindowSurface;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;
import com.renvozo.library.media.renderarch.util.FrameMatrixHelper;
import com.renvozo.library.media.renderarch.util.GLUtils;
import com.renvozo.library.media.renderarch.util.ProcessPipelineRotationUtil;
import com.renvozo.library.media.renderarch.util.TimeUtils;
import com.renvozo.library.media.utils.dump.MTMediaDumpControl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Input stage that receives frames through a SurfaceTexture bound to an external OES texture and
 * fills the stage data for each frame in packageStageData.
 */
public final class ExtFrameInputEngine extends BaseInput<ExtFrameInputEngine.ExtFrameInfoManager> {
    private static final String LOG_TAG = "ExtFrameInputEngine";

    /**
     * Guarded by its own monitor: addSurfaceTextureListener adds under it, and onEngineCreated and
     * onEngineStopped loop over it under it, so no listener is added while a notification loop
     * runs.
     */
    public final ArrayList<TextureListener> textureListeners = new ArrayList<>();//lock:textureListeners
    /**
     * Created lazily by drawDebugFrames on the looper of the EGL engine provider's handler, so
     * every debug draw runs on that looper's thread.
     */
    public Handler handler;
    /**
     * Written by onEngineCreated and onEngineStopped and read in packageStageData, latchFrame and
     * the debug runnable; volatile, so a read from another thread sees the latest assignment,
     * including the null left after release.
     */
    public volatile SurfaceTexture surfaceTexture;
    /**
     * One-element array whose only entry is the OES texture name made in onEngineCreated;
     * packageStageData hands that name on each frame and onEngineStopped deletes it with
     * glDeleteTextures.
     */
    public int[] textureIds;
    /**
     * 4x4 matrix of 16 floats refilled by SurfaceTexture.getTransformMatrix in latchFrame; this
     * one instance is handed to every frame's texture data.
     */
    public final float[] transformMatrix = new float[16];

    /**
     * Set to true by onEngineStopped and to false by the trace block of onEngineCreated; the debug
     * runnable checks it before each draw and stops rescheduling once it is true.
     */
    public boolean released;//仅用于Handler中，不考虑同步问题
    /**
     * Made by the debug runnable around surfaceTexture at previewFbo's size on its first run, then
     * reused; onEngineStopped releases it and sets it to null.
     */
    public WindowSurface windowSurface;//仅用于Handler中，不考虑同步问题
    /**
     * Built as a 2D program on the first debug draw and kept for every later draw.
     */
    public TextureProgram textureProgram;//仅用于Handler中，不考虑同步问题
    /**
     * Holds the 1280x720 bitmap texture uploaded by the trace block of onEngineCreated; the debug
     * runnable draws this texture.
     */
    public MTFbo previewFbo;//仅用于Handler中，不考虑同步问题

    /**
     * Nothing in this class sets it back to true, so the first-frame log line is written once per
     * engine object.
     */
    public boolean waitingFirstFrame = true;

    public ExtFrameInputEngine(EglEngineProviderInternal provider) {
        // The new ExtFrameInfoManager becomes frameInfoManager, whose previewInfo every posted
        // task and packageStageData read and write.
        super(provider, 1, new ExtFrameInfoManager(), 2);
    }

    /** Adds a listener told when the input's SurfaceTexture is made and released. */
    public final void addSurfaceTextureListener(TextureListener listener) {
        // A listener added after onEngineCreated has made the SurfaceTexture gets no
        // onTextureCreated for it, since creation notifies only the listeners present at that
        // moment.
        synchronized (textureListeners) {
            textureListeners.add(listener);
        }
    }

    /** The engine's frame state, for the tasks of this package that change it. */
    static BaseInput.BaseFrameInfoManager getInfoManager(ExtFrameInputEngine engine) {
        // Returns the same object that the engine's tasks change, typed as the base manager, so
        // callers in this package need a cast to reach previewInfo.
        return engine.frameInfoManager;
    }

    @Override
    public final String getTag() {
        return "ExtFrameInputEngine";
    }

    @Override
    public final void onCameraSizeChanged(final PreviewSize previewSize, PictureSize pictureSize, float ratio) {
        // The pictureSize and ratio arguments are not read: frameInfo.pictureSize and
        // frameInfo.previewSize both take previewSize's dimensions, so a 1920x1080 preview also
        // sets a 1920x1080 picture size.
        postTask(new NamedRunnable("setPreviewSize") {
            @Override
            public void execute() {
                FramePreviewInfoManager frameInfo = frameInfoManager.previewInfo;
                frameInfo.pictureSize.width = previewSize.width;
                frameInfo.pictureSize.height = previewSize.height;
                if (Logger.isEnabled()) {
                    Logger.debug("FramePreviewInfoManager", "setPreviewTextureSize width:" + previewSize.width + " height:" + previewSize.height);
                }
                frameInfo.previewSize.width = previewSize.width;
                frameInfo.previewSize.height = previewSize.height;
            }
        });
    }

    @Override
    public final void onSurfaceSizeChanged(final int width, final int height) {
        // Only previewSize is overwritten here; pictureSize keeps what onCameraSizeChanged last
        // set. packageStageData derives the source size from previewSize, so whichever of these
        // two tasks ran last decides the frame size.
        postTask(new NamedRunnable("setPreviewTextureSize") {
            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug(LOG_TAG, "setPreviewTextureSize w,h:" + width + "," + height);
                }
                FramePreviewInfoManager frameInfo = frameInfoManager.previewInfo;
                if (Logger.isEnabled()) {
                    Logger.debug("FramePreviewInfoManager", "setPreviewTextureSize width:" + width + " height:" + height);
                }
                frameInfo.previewSize.width = width;
                frameInfo.previewSize.height = height;
            }
        });
    }

    @Override
    public final void onDisplayRectChanged(RectF maxPreviewRect, Rect roundMaxPreviewRect, AspectRatio ratio) {
        //do nothing
    }

    @Override
    public final void onMirrorChanged(boolean mirrorPreview) {
        //do nothing
    }

    @Override
    public final boolean onProcessOrientationChanged(final int orientation) {
        if (Logger.isEnabled()) {
            Logger.debug(LOG_TAG, "new processOrientation:" + orientation);
        }
        // Returns what postTask reports about posting the task, not whether the angle changed;
        // inside the task the write and updateTextureOrientation happen only for a new value, so
        // repeating an angle does no work.
        return postTask(new NamedRunnable("setDeviceOrientation") {
            @Override
            public void execute() {
                FramePreviewInfoManager frameInfo = frameInfoManager.previewInfo;
                if (frameInfo.sensorOrientation != orientation) {
                    if (Logger.isEnabled()) {
                        Logger.debug("FramePreviewInfoManager", "new processOrientation:" + orientation);
                    }
                    frameInfo.sensorOrientation = orientation;
                    frameInfo.updateTextureOrientation();
                }
            }
        });
    }

    @Override
    @PrimaryThread
    protected final void packageStageData(StageDataContainer container) {
        FramePreviewInfoManager frameInfo = frameInfoManager.previewInfo;
        // A rect with zero width or height is replaced by the full unit rect 0..1, so an unset
        // rect crops nothing; the write goes into previewInfo, so later frames keep it.
        if (frameInfo.normalizedRect.width() == 0 || frameInfo.normalizedRect.height() == 0) {
            frameInfo.normalizedRect.left = 0f;
            frameInfo.normalizedRect.right = 1f;
            frameInfo.normalizedRect.top = 0f;
            frameInfo.normalizedRect.bottom = 1f;
        }

        //计算当前纹理尺寸
        final int deviceOrientation = frameInfo.sensorOrientation;//传感器旋转角度
        final RectF sourceRect = frameInfo.normalizedRect;
        final Size previewSize = frameInfo.previewSize;
        int sourceWidth;
        int sourceHeight;
        // At 90 or 270 the preview's sides are swapped: a 1280x720 preview at sensorOrientation 90
        // gives sourceWidth 720 and sourceHeight 1280, while at 0 or 180 it stays 1280x720.
        final boolean isPortrait = deviceOrientation == 270 || deviceOrientation == 90;
        if (isPortrait) {
            sourceWidth = previewSize.height;
            sourceHeight = previewSize.width;
        } else {
            sourceWidth = previewSize.width;
            sourceHeight = previewSize.height;
        }

        float cropRectLeft = 0f;
        float cropRectTop = 0f;
        float cropRectRight = 1f;
        float cropRectBottom = 1f;
        // an invalid orientation leaves source size, viewport and crop rect untouched
        boolean validOrientation = true;

        // In defaultMode 2, angle 0 copies the rect unchanged. Every other mode is shifted by a
        // quarter turn: its 90 case copies the rect, its 0 case uses mode 2's 270 formulas, its
        // 180 case mode 2's 90, and its 270 case mode 2's 180.
        if (frameInfo.defaultMode == 2) {
            switch (deviceOrientation) {
                case 0:
                    cropRectLeft = sourceRect.left;
                    cropRectTop = sourceRect.top;
                    cropRectRight = sourceRect.right;
                    cropRectBottom = sourceRect.bottom;
                    break;
                case 90:
                    // Quarter-turn mapping: left 0.1, top 0.2, right 0.7, bottom 0.9 gives crop
                    // left 0.1, top 0.1, right 0.8, bottom 0.7, so the 0.6-wide by 0.7-high rect
                    // becomes 0.7 wide by 0.6 high.
                    cropRectLeft = 1f - sourceRect.bottom;
                    cropRectTop = sourceRect.left;
                    cropRectRight = 1f - sourceRect.top;
                    cropRectBottom = sourceRect.right;
                    break;
                case 180:
                    // Both axes are flipped: left 0.1 and right 0.7 become left 0.3 and right 0.9,
                    // and top and bottom are mirrored the same way.
                    cropRectLeft = 1f - sourceRect.right;
                    cropRectTop = 1f - sourceRect.bottom;
                    cropRectRight = 1f - sourceRect.left;
                    cropRectBottom = 1f - sourceRect.top;
                    break;
                case 270:
                    // The quarter turn the other way: left 0.1, top 0.2, right 0.7, bottom 0.9
                    // gives crop left 0.2, top 0.3, right 0.9, bottom 0.9.
                    cropRectLeft = sourceRect.top;
                    cropRectTop = 1f - sourceRect.right;
                    cropRectRight = sourceRect.bottom;
                    cropRectBottom = 1f - sourceRect.left;
                    break;
                default:
                    validOrientation = false;
                    if (Logger.isEnabled()) {
                        Logger.warn("FramePreviewInfoManager", "invalid orientation");
                    }
                    break;
            }
        } else {
            switch (deviceOrientation) {
                case 0:
                    cropRectLeft = sourceRect.top;
                    cropRectTop = 1f - sourceRect.right;
                    cropRectRight = sourceRect.bottom;
                    cropRectBottom = 1f - sourceRect.left;
                    break;
                case 90:
                    cropRectLeft = sourceRect.left;
                    cropRectTop = sourceRect.top;
                    cropRectRight = sourceRect.right;
                    cropRectBottom = sourceRect.bottom;
                    break;
                case 180:
                    cropRectLeft = 1f - sourceRect.bottom;
                    cropRectTop = sourceRect.left;
                    cropRectRight = 1f - sourceRect.top;
                    cropRectBottom = sourceRect.right;
                    break;
                case 270:
                    cropRectLeft = 1f - sourceRect.right;
                    cropRectTop = 1f - sourceRect.bottom;
                    cropRectRight = 1f - sourceRect.left;
                    cropRectBottom = 1f - sourceRect.top;
                    break;
                default:
                    validOrientation = false;
                    if (Logger.isEnabled()) {
                        Logger.warn("FramePreviewInfoManager", "invalid orientation");
                    }
                    break;
            }
        }

        if (validOrientation) {
            frameInfo.sourceWidth = sourceWidth;
            frameInfo.sourceHeight = sourceHeight;
            // The viewport starts at 0,0 and spans the whole source, matching the pixel
            // surfaceRect set further down.
            Viewport viewport = frameInfo.viewport;
            viewport.x = 0;
            viewport.y = 0;
            frameInfo.cropRect.set(cropRectLeft, cropRectTop, cropRectRight, cropRectBottom);
            viewport.width = sourceWidth;
            viewport.height = sourceHeight;
        }

        // Modes 2 to 5 pick from fixed tables, first by mode and then by sensor angle; at some
        // angles the mirror flag makes no difference. An unknown angle in these modes leaves
        // textureMatrix null, and that null is stored as is.
        final int adapterMode = frameInfo.orientationMode;
        // Mirroring is on if either mirrorX or rotated is set; setPreviewMirror writes rotated.
        final boolean mirror = frameInfo.mirrorX || frameInfo.rotated;
        float[] textureMatrix = null;
        switch (adapterMode) {
            case 2:
                switch (deviceOrientation) {
                    case 0:
                        // Mode 2 looks at the mirror flag only at 0 and 180; at 90 and 270 it
                        // takes a fixed front matrix.
                        textureMatrix = mirror ? ConstantValues.TEXTURE_MATRIX_FRONT_0 : ConstantValues.TEXTURE_MATRIX_BACK_0;
                        break;
                    case 90:
                        textureMatrix = ConstantValues.TEXTURE_MATRIX_FRONT_270;
                        break;
                    case 180:
                        textureMatrix = mirror ? ConstantValues.TEXTURE_MATRIX_FRONT_180 : ConstantValues.TEXTURE_MATRIX_FRONT_0;
                        break;
                    case 270:
                        textureMatrix = ConstantValues.TEXTURE_MATRIX_FRONT_90;
                        break;
                    default:
                        if (Logger.isEnabled()) {
                            Logger.warn("MTExtFrameOESToTexRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            case 3:
                switch (deviceOrientation) {
                    case 0:
                        // Mode 3 also looks at the mirror flag only at 0 and 180, using the
                        // matrices a quarter turn away from mode 2's choices.
                        textureMatrix = mirror ? ConstantValues.TEXTURE_MATRIX_FRONT_90 : ConstantValues.TEXTURE_MATRIX_BACK_270;
                        break;
                    case 90:
                        textureMatrix = ConstantValues.TEXTURE_MATRIX_FRONT_0;
                        break;
                    case 180:
                        textureMatrix = mirror ? ConstantValues.TEXTURE_MATRIX_FRONT_270 : ConstantValues.TEXTURE_MATRIX_FRONT_90;
                        break;
                    case 270:
                        textureMatrix = ConstantValues.TEXTURE_MATRIX_FRONT_180;
                        break;
                    default:
                        if (Logger.isEnabled()) {
                            Logger.warn("MTExtFrameOESToTexRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            case 4:
                switch (deviceOrientation) {
                    case 0:
                        // Mode 4 pairs each angle with its own front and back matrix, FRONT when
                        // mirrored and BACK otherwise.
                        textureMatrix = mirror ? ConstantValues.TEXTURE_MATRIX_FRONT_0 : ConstantValues.TEXTURE_MATRIX_BACK_0;
                        break;
                    case 90:
                        textureMatrix = mirror ? ConstantValues.TEXTURE_MATRIX_FRONT_90 : ConstantValues.TEXTURE_MATRIX_BACK_90;
                        break;
                    case 180:
                        textureMatrix = mirror ? ConstantValues.TEXTURE_MATRIX_FRONT_180 : ConstantValues.TEXTURE_MATRIX_BACK_180;
                        break;
                    case 270:
                        textureMatrix = mirror ? ConstantValues.TEXTURE_MATRIX_FRONT_270 : ConstantValues.TEXTURE_MATRIX_BACK_270;
                        break;
                    default:
                        if (Logger.isEnabled()) {
                            Logger.warn("MTExtFrameOESToTexRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            case 5:
                switch (deviceOrientation) {
                    case 0:
                        // Mode 5 looks at the mirror flag at 0, 90 and 270; only 180 takes a fixed
                        // matrix.
                        textureMatrix = mirror ? ConstantValues.TEXTURE_MATRIX_FRONT_90 : ConstantValues.TEXTURE_MATRIX_BACK_90;
                        break;
                    case 90:
                        textureMatrix = mirror ? ConstantValues.TEXTURE_MATRIX_FRONT_0 : ConstantValues.TEXTURE_MATRIX_FRONT_180;
                        break;
                    case 180:
                        textureMatrix = ConstantValues.TEXTURE_MATRIX_FRONT_270;
                        break;
                    case 270:
                        textureMatrix = mirror ? ConstantValues.TEXTURE_MATRIX_FRONT_180 : ConstantValues.TEXTURE_MATRIX_DEFAULT;
                        break;
                    default:
                        if (Logger.isEnabled()) {
                            Logger.warn("MTExtFrameOESToTexRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            default:
                // Any mode outside 2 to 5 gets its matrix from FrameMatrixHelper, keyed on the
                // same angle and mirror flag.
                textureMatrix = FrameMatrixHelper.getTextureMatrix(deviceOrientation, mirror);
                break;
        }
        // Kept on previewInfo; it reaches the stage further down as data.cameraTextureCoords.
        frameInfo.textureMatrix = textureMatrix;

        //计算数据
        frameInfo = frameInfoManager.previewInfo;
        // Read back from previewInfo rather than from the locals, so for an invalid angle these
        // are the sizes stored by an earlier frame.
        sourceWidth = frameInfo.sourceWidth;
        sourceHeight = frameInfo.sourceHeight;
        // The cache is looked up for both (w,h) and (h,w), so a turn between 0/180 and 90/270,
        // which only swaps the two sides, keeps it. Only when neither order is found is it reset,
        // both orders re-added and inputStageData.needClearCache set to true for this frame.
        final boolean changeCacheSize = !getFboCache().contains(sourceWidth, sourceHeight) && !getFboCache().contains(sourceHeight, sourceWidth);
        if (changeCacheSize) {
            Logger.debug(LOG_TAG, "clear cache");
            getFboCache().beginRetain();
            getFboCache().retain(sourceWidth, sourceHeight);
            getFboCache().retain(sourceHeight, sourceWidth);
            getFboCache().clear();
        }
        // Every field below is written in place into the container's existing InputStageData and
        // TextureInputData objects.
        InputStageData inputStageData = container.inputData;
        inputStageData.inputId = frameInfoManager.inputId;
        inputStageData.streamId = outputStreamDataId;
        // Pre-increment stores one more than the previous counter value on the manager and in the
        // stage data; the dump call at the end receives this same index.
        inputStageData.frameIndex = ++frameInfoManager.frameIndex;
        inputStageData.inputType = "ext_frame";
        inputStageData.needClearCache = changeCacheSize;
        CameraInfo cameraInfo = inputStageData.cameraInfo;
        FramePreviewInfoManager pv = frameInfoManager.previewInfo;
        cameraInfo.isFrontFacing = pv.frontCamera;
        // Reset to null on every call, so no camera id left in this CameraInfo by an earlier frame
        // is passed on.
        cameraInfo.cameraId = null;
        // orientation is the textureOrientation that updateTextureOrientation keeps; that call
        // runs when the sensor angle or the camera facing changes through the tasks here.
        // deviceOrientation is the raw sensor angle.
        inputStageData.orientation = pv.textureOrientation;
        inputStageData.deviceOrientation = pv.sensorOrientation;
        // contentRect gets the normalized 0..1 rect, while surfaceRect is in pixels of the source
        // size.
        inputStageData.contentRect.set(pv.normalizedRect);
        inputStageData.surfaceRect.set(0, 0, sourceWidth, sourceHeight);

        TextureInputData data = inputStageData.textureData;
        data.viewport.copyFrom(frameInfoManager.previewInfo.viewport);
        // Always false here; the mirror flags act only through the choice of cameraTextureCoords
        // and vertexMatrix.
        data.mirror = false;
        pv = frameInfoManager.previewInfo;
        data.cameraTextureCoords = pv.textureMatrix;
        // pictureSize comes from previewInfo, which onCameraSizeChanged fills with the preview
        // dimensions.
        cameraInfo.pictureSize.set(pv.pictureSize.width, pv.pictureSize.height);
        // Both fields get the same array that latchFrame refills on each updateTexImage, not a copy, so
        // later frames overwrite what is handed out here.
        data.displayTextureCoords = data.textureMatrix = transformMatrix;
        pv = frameInfoManager.previewInfo;
        final int readerMode = pv.orientationMode;
        final int stageOrientation = inputStageData.deviceOrientation;
        final boolean readerMirror = pv.mirrorX || pv.rotated;
        float[] readerMatrix = null;
        // The reader matrix is keyed on the stage's sensor orientation just stored in
        // inputStageData.deviceOrientation. Mode 4 uses the same pair of matrices for every valid angle. Other
        // modes go to ProcessPipelineRotationUtil with data.rotation.
        switch (readerMode) {
            case 2:
                switch (stageOrientation) {
                    case 0:
                        // Mode 2 reader table: at 90 and 270 the result is BACK_270 whatever the
                        // mirror flag.
                        readerMatrix = readerMirror ? ConstantValues.TEXTURE_MATRIX_BACK_90 : ConstantValues.TEXTURE_MATRIX_FRONT_90;
                        break;
                    case 90:
                        readerMatrix = ConstantValues.TEXTURE_MATRIX_BACK_270;
                        break;
                    case 180:
                        readerMatrix = readerMirror ? ConstantValues.TEXTURE_MATRIX_BACK_90 : ConstantValues.TEXTURE_MATRIX_BACK_270;
                        break;
                    case 270:
                        readerMatrix = ConstantValues.TEXTURE_MATRIX_BACK_270;
                        break;
                    default:
                        if (Logger.isEnabled()) {
                            Logger.warn("MTExtFrameToImageReaderRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            case 3:
                switch (stageOrientation) {
                    case 0:
                        // Mode 3 reader table: 90 and 270 both take FLIP_Y_MATRIX whatever the
                        // mirror flag.
                        readerMatrix = readerMirror ? ConstantValues.TEXTURE_MATRIX_BACK_0 : ConstantValues.TEXTURE_MATRIX_FRONT_180;
                        break;
                    case 90:
                        readerMatrix = ConstantValues.FLIP_Y_MATRIX;
                        break;
                    case 180:
                        readerMatrix = readerMirror ? ConstantValues.TEXTURE_MATRIX_BACK_0 : ConstantValues.TEXTURE_MATRIX_BACK_180;
                        break;
                    case 270:
                        readerMatrix = ConstantValues.FLIP_Y_MATRIX;
                        break;
                    default:
                        if (Logger.isEnabled()) {
                            Logger.warn("MTExtFrameToImageReaderRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            case 4:
                switch (stageOrientation) {
                    case 0:
                    case 90:
                    case 180:
                    case 270:
                        readerMatrix = readerMirror ? ConstantValues.TEXTURE_MATRIX_BACK_90 : ConstantValues.TEXTURE_MATRIX_FRONT_90;
                        break;
                    default:
                        if (Logger.isEnabled()) {
                            Logger.warn("MTExtFrameToImageReaderRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            case 5:
                switch (stageOrientation) {
                    case 0:
                        // Mode 5 reader table: only 180 ignores the mirror flag and takes BACK_0.
                        readerMatrix = readerMirror ? ConstantValues.TEXTURE_MATRIX_BACK_0 : ConstantValues.TEXTURE_MATRIX_FRONT_0;
                        break;
                    case 90:
                        readerMatrix = readerMirror ? ConstantValues.FLIP_Y_MATRIX : ConstantValues.TEXTURE_MATRIX_BACK_0;
                        break;
                    case 180:
                        readerMatrix = ConstantValues.TEXTURE_MATRIX_BACK_0;
                        break;
                    case 270:
                        readerMatrix = readerMirror ? ConstantValues.FLIP_Y_MATRIX : ConstantValues.TEXTURE_MATRIX_BACK_0;
                        break;
                    default:
                        if (Logger.isEnabled()) {
                            Logger.warn("MTExtFrameToImageReaderRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            default:
                // data.rotation is not written by this method, so the helper receives whatever
                // value the texture data already holds.
                readerMatrix = ProcessPipelineRotationUtil.getReaderMatrix(data.rotation, stageOrientation, readerMirror);
                break;
        }
        // An unknown angle in modes 2 to 5 leaves readerMatrix null, and that null goes into
        // vertexMatrix.
        data.vertexMatrix = readerMatrix;
        // textureIds is filled in onEngineCreated; its first id is the external OES texture the SurfaceTexture
        // was built on, hence the GL_TEXTURE_EXTERNAL_OES target below.
        data.textureIds = new int[]{textureIds[0]};
        data.textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        // The same source size the framebuffer is obtained at below, so texture size and
        // framebuffer size match.
        data.textureSize.width = frameInfoManager.previewInfo.sourceWidth;
        data.textureSize.height = frameInfoManager.previewInfo.sourceHeight;
        // cropRect is the rotated crop computed above, or an earlier frame's crop when the angle
        // was invalid.
        data.cropRect.set(frameInfoManager.previewInfo.cropRect);
        // Copied to a local so the null check and getTimestamp use one reference even if
        // surfaceTexture is set to null meanwhile.
        SurfaceTexture texture = surfaceTexture;
        if (texture != null) {
            data.previewTime = texture.getTimestamp();
        }
        // getTimestamp is in nanoseconds; the fallback converts wall-clock milliseconds by
        // multiplying by 1,000,000 (5 ms becomes 5,000,000 ns). When surfaceTexture is null,
        // data.previewTime keeps its earlier value unless that is negative.
        if (data.previewTime < 0) {
            data.previewTime = System.currentTimeMillis() * 1000000;
        }
        // Stamped when the stage data is packaged, apart from the frame's own previewTime.
        data.sensorTime = TimeUtils.now();

        // Cleared on each frame for this input.
        container.processOnRenderThread = false;
        // The container's framebuffer comes from the FBO cache at the source size computed above.
        container.outputFbo = container.fbo = getFboCache().obtain(frameInfoManager.previewInfo.sourceWidth,
            frameInfoManager.previewInfo.sourceHeight);

        //Dump数据
        MTMediaDumpControl.getInstance().getDumper(2).onFrameEnd(inputStageData.frameIndex);
    }

    /**
     * The frame's framebuffer goes back to the input's cache once the pipeline is done with the
     * frame, so the cache kept by packageStageData holds the framebuffers of the source's size.
     */
    @Override
    public final void onStageDataRendered(StageDataContainer container) {
        recycleFrameFbo(container);
    }

    @Override
    public final void onDrawSceneChanged(MTDrawScene scene) {
        //do nothing
    }

    @Override
    public final void onInputReset() {
        //do nothing
    }

    @Override
    public final void onInputSizeChanged(int width, int height) {
        //do nothing
    }

    @Override
    protected final boolean needRenderFpsControl() {
        // Returns false, so this input is left out of render fps control; frames are paced by
        // onFrameAvailable calling requestRender.
        return false;
    }

    @Override
    public final void requestRender() {
        // Each call posts its own render task running handleRefresh; FrameAvailableListener calls
        // this once per available frame.
        postRenderTask(new NamedRunnable(NamedRunnable.DEFAULT_NAME) {
            @Override
            public void execute() {
                handleRefresh();
            }
        });
    }

    @Override
    protected final void onEngineCreated() {
        // The base setup runs first, so the engine state it prepares is in place before the
        // texture and SurfaceTexture are made.
        super.onEngineCreated();
        if (LifecycleLogger.isEnabled()) {
            LifecycleLogger.log(LOG_TAG, "initSurfaceTexture pid:" + android.os.Process.myPid());
        }
        // The texture and SurfaceTexture are created only once; a second onEngineCreated reuses them and does
        // not notify listeners again.
        if (surfaceTexture == null) {
            textureIds = new int[1];
            // createOesTextures writes the new texture name into textureIds[0], and the
            // SurfaceTexture is built on that name.
            GLUtils.createOesTextures(textureIds);

            //初始化surfaceTexture
            surfaceTexture = new SurfaceTexture(textureIds[0]);
            // Every frame the SurfaceTexture receives from here on goes to FrameAvailableListener,
            // which asks for a render.
            surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener());
            synchronized (textureListeners) {
                if (!textureListeners.isEmpty()) {
                    if (Logger.isEnabled()) {
                        Logger.debug(LOG_TAG, "surfaceTextureCreated");
                    }
                    // Listeners are called in the order they were added, each with the same
                    // SurfaceTexture object.
                    final int N = textureListeners.size();
                    for (int i = 0; i < N; i++) {
                        textureListeners.get(i).onTextureCreated(surfaceTexture);
                    }
                }
            }
        }
        // When trace logging is on, a 1280x720 bitmap with text is uploaded into previewFbo. Preview
        // and picture sizes are forced to 1280x720, and the drawDebugFrames loop starts.
        if (Logger.isTraceEnabled()) {
            //todo debug用代码
            Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setTextSize(30);
            canvas.drawText("哈哈哈哈哈哈哈哈哈~~", 640, 360, paint);
            canvas.restore();
            // previewFbo is sized from the bitmap, 1280x720, and later draws and the WindowSurface
            // buffer size follow it.
            previewFbo = MTFboFactory.create(bitmap.getWidth(), bitmap.getHeight());
            // 4 bytes per ARGB_8888 pixel, so 1280 * 720 * 4 = 3,686,400 bytes.
            ByteBuffer tempBuffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
            bitmap.copyPixelsToBuffer(tempBuffer);
            ((Buffer) tempBuffer).rewind();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, previewFbo.getTexture().getTextureId());
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                previewFbo.getWidth(), previewFbo.getHeight(),
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, tempBuffer);
            // glFinish blocks until all GL commands issued so far, including the upload, have
            // completed.
            GLES20.glFinish();
            bitmap.recycle();
            //todo debug用代码块到此结束

            FramePreviewInfoManager frameInfo = frameInfoManager.previewInfo;
            // These sizes replace whatever the camera-size tasks set, so packageStageData derives
            // a 1280x720 source at 0 or 180, or 720x1280 at 90 or 270.
            frameInfo.pictureSize.width = 1280;
            frameInfo.pictureSize.height = 720;
            if (Logger.isEnabled()) {
                Logger.debug("FramePreviewInfoManager", "setPreviewTextureSize width:1280 height:720");
            }
            frameInfo.previewSize.width = 1280;
            frameInfo.previewSize.height = 720;
            // Cleared before the loop starts, since an earlier onEngineStopped may have set it.
            released = false;
            drawDebugFrames();
        }
    }

    @Override
    public final void queueTask(Runnable runnable) {
        super.queueTask(runnable);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStopPreview() {
        super.onStopPreview();
    }

    @Override
    protected final void onEngineStopped() {
        // The base teardown runs first, then this class frees the objects it made.
        super.onEngineStopped();
        // Set first so the repeating drawDebugFrames runnable returns at its next run instead of drawing into
        // resources released below.
        released = true;
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (Logger.isEnabled()) {
            Logger.debug(LOG_TAG, "deleteSurfaceTexture");
        }
        // Listeners get onTextureReleased while surfaceTexture is still non-null and not yet
        // released; the texture is deleted only after the SurfaceTexture is gone.
        if (surfaceTexture != null) {
            synchronized (textureListeners) {
                if (!textureListeners.isEmpty()) {
                    final int N = textureListeners.size();
                    for (int i = 0; i < N; i++) {
                        textureListeners.get(i).onTextureReleased();
                    }
                }
            }
            surfaceTexture.release();
            surfaceTexture = null;
            // textureIds is left in place; the next onEngineCreated sees surfaceTexture null and
            // makes a fresh array and texture.
            GLES20.glDeleteTextures(1, textureIds, 0);
        }
    }

    @Override
    public final void latchFrame(StageDataContainer container) {
        // The base class runs first, then the newest image is latched into the OES texture.
        super.latchFrame(container);
        if (surfaceTexture != null) {
            // An exception from updateTexImage is printed and swallowed; getTransformMatrix still
            // runs and refills transformMatrix.
            try {
                surfaceTexture.updateTexImage();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            surfaceTexture.getTransformMatrix(transformMatrix);
        }
    }

    /**
     * Every 100 ms on the engine looper it draws previewFbo's texture into a WindowSurface made
     * over surfaceTexture; swapBuffers hands that image to the SurfaceTexture, which then calls
     * FrameAvailableListener as a camera frame would.
     */
    public final void drawDebugFrames() {
        if (handler == null) {
            handler = new Handler(eglEngineProvider.getHandler().getLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (windowSurface == null) {
                    // This reads previewFbo, which only the trace block in onEngineCreated assigns before
                    // calling drawDebugFrames.
                    surfaceTexture.setDefaultBufferSize(previewFbo.getWidth(), previewFbo.getHeight());
                    windowSurface = new WindowSurface(eglEngineProvider.getEglCore(), surfaceTexture, false);
                }
                if (textureProgram == null) {
                    textureProgram = new TextureProgram(TextureProgram.TYPE_2D);
                }
                // Makes the WindowSurface the current EGL draw target, so the viewport and draw
                // below go into the SurfaceTexture's buffer.
                windowSurface.makeCurrent();
                // A local array, apart from the field of the same name, holding previewFbo's 2D
                // texture for the draw call.
                int[] textureIds = new int[1];
                new Viewport(0, 0, previewFbo.getWidth(), previewFbo.getHeight()).apply();
                textureIds[0] = previewFbo.getTexture().getTextureId();
                // Identity vertex and texture matrices draw previewFbo's full texture over the
                // whole viewport.
                textureProgram.draw(ConstantValues.DEFAULT_VERTEX_BUFFER, ConstantValues.DEFAULT_TEXTURE_BUFFER, textureIds, GLES20.GL_TEXTURE_2D, 0, ConstantValues.IDENTITY_MATRIX, ConstantValues.IDENTITY_TEXTURE_MATRIX);
                windowSurface.swapBuffers();
                // Schedules the next run through handler.postDelayed rather than drawing again at
                // once, so the stack does not grow between frames.
                drawDebugFrames();
            }
        }, 100);
    }


    /**
     * Non-static inner class, so onFrameAvailable can reach the engine's waitingFirstFrame flag
     * and requestRender.
     */
    public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // The flag is cleared on the first callback so the first-frame log is written once;
            // every frame then calls requestRender.
            if (waitingFirstFrame) {
                waitingFirstFrame = false;
                Logger.debug(LOG_TAG, "onFrameAvailable first callback pid:" + android.os.Process.myPid());
            }
            requestRender();
        }
    }

    /**
     * Holds the single FramePreviewInfoManager that packageStageData and the setters read and write; clear() does
     * nothing.
     */
    public static final class ExtFrameInfoManager extends BaseInput.BaseFrameInfoManager {
        /**
         * The one preview state object, made with the manager and never replaced, so tasks and
         * packageStageData always share it.
         */
        public final FramePreviewInfoManager previewInfo = new FramePreviewInfoManager();

        @Override
        protected final void clear() {//do nothing
        }
    }

    /**
     * 监听Texture
     */
    public interface TextureListener {
        /**
         * Called from onEngineCreated under the textureListeners lock, right after the
         * frame-available listener is set.
         */
        @PrimaryThread
        void onTextureCreated(SurfaceTexture texture);

        /**
         * Called from onEngineStopped under the same lock, before surfaceTexture.release and the
         * texture delete.
         */
        @PrimaryThread
        void onTextureReleased();
    }

    /**
     * The mode is written from a posted task and read by the next packageStageData, which uses it
     * for both the texture matrix and the reader matrix.
     */
    public final void setEnableAdapterPreviewMode(final int enableMode) {
        if (Logger.isEnabled()) {
            Logger.debug(LOG_TAG, "setEnableAdapterPreviewMode");
        }
        postTask(new NamedRunnable("setEnableAdapterPreviewMode") {
            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug(LOG_TAG, "setEnableAdapterPreviewMode:" + enableMode);
                }
                // Values 2 to 5 select the fixed matrix tables in packageStageData; any other value falls through
                // to the helper utilities.
                frameInfoManager.previewInfo.orientationMode = enableMode;
            }
        });
    }

    /**
     * Writes rotated, not mirrorX, and does not call updateTextureOrientation; the flag acts only
     * through the matrix choices in packageStageData.
     */
    public final void setPreviewMirror(final boolean mPreviewMirror) {
        postTask(new NamedRunnable("setPreviewMirror") {
            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug(LOG_TAG, "setPreviewMirror:" + mPreviewMirror);
                }
                frameInfoManager.previewInfo.rotated = mPreviewMirror;
            }
        });
    }

    /**
     * frontCamera goes to cameraInfo.isFrontFacing and into updateTextureOrientation; the matrix
     * tables never read it, since they look only at mirrorX and rotated.
     */
    public final void setCameraFacing(final boolean frontCamera) {
        if (Logger.isEnabled()) {
            Logger.debug(LOG_TAG, "setCameraFacing");
        }
        postTask(new NamedRunnable("setCameraFacing") {
            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug(LOG_TAG, "setCameraFacing:" + frontCamera);
                }
                FramePreviewInfoManager frameInfo = frameInfoManager.previewInfo;
                if (Logger.isEnabled()) {
                    Logger.debug("FramePreviewInfoManager", "setCameraFacing");
                }
                frameInfo.frontCamera = frontCamera;
                frameInfo.updateTextureOrientation();
            }
        });
    }
}
