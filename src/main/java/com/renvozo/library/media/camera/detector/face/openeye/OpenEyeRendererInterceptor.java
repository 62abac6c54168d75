/*
 * Captures a burst of up to five camera frames with their face data, feeds them to an MTSubOpenEye
 * engine, merges them, and gives the merged image, an optional base image and one final preview
 * frame to an OpenEyeCaptureListener. onHandleFrame runs on the EGL engine thread: it reads each
 * texture back as RGBA bytes and calls addCapture until five frames are added, a frame is refused,
 * or the orientation differs from the first frame. The finish is a two-thread handshake. The
 * engine thread sets mergePending and waits on a two-party barrier, while interceptFrame on the
 * render thread copies the current frame into lastFrame, stops preview, clears the flag and joins
 * the barrier. dispatchCompleted then builds bitmaps for the listener, and resetCaptureState
 * clears the per-capture state while the loaded engine is kept until onRelease.
 */
package com.renvozo.library.media.camera.detector.face.openeye;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES20;

import com.renvozo.library.media.camera.detector.face.renderinterceptor.AbsAiEngineResultRendererInterceptor;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.camera.util.thread.ThreadUtils;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.annotation.EglEngineThread;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.CaptureFrameInfo;
import com.renvozo.library.media.renderarch.arch.data.MTExtraCaptureFrameInfo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTTexture;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraCapturer;
import com.renvozo.library.media.renderarch.arch.listeners.OpenEyeCaptureListener;
import com.renvozo.library.media.renderarch.arch.source.MediaController;
import com.renvozo.library.media.renderarch.util.MTDebugUtil;
import com.renvozo.library.media.renderarch.util.TimeUtils;
import com.renvozo.mtlab.MTAiInterface.MT3rdpartyModule.MTSubOpenEye.MTSubOpenEye;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class OpenEyeRendererInterceptor extends AbsAiEngineResultRendererInterceptor {
    /**
     * Minimum gap in milliseconds between two accepted frames; frames arriving sooner are dropped
     * without counting toward the five-frame limit.
     */
    private static final long FRAME_SKIP_TIME = 200L;
    /**
     * Seconds the engine thread waits at the barrier for the render thread's last frame;
     * interceptFrame waits with the same literal 2 seconds.
     */
    private static final long LAST_FRAME_WAIT_TIME = 2;
    private static final String TAG = "OpenEyeRendererInterceptor";

    /**
     * Handshake flag between the two threads: true means the engine thread wants the next rendered
     * frame as the last frame, and interceptFrame clears it once that frame is taken.
     */
    private AtomicBoolean mergePending = new AtomicBoolean(false);
    /**
     * Two parties: the engine thread in awaitLastFrameAndMerge and the render thread in
     * interceptFrame; neither proceeds until both arrive or the wait times out.
     */
    private final CyclicBarrier lastFrameBarrier = new CyclicBarrier(2);

    /**
     * Written on the render thread and read on the engine thread after the barrier trips, hence
     * volatile.
     */
    private volatile Bitmap lastFrame;
    private MediaController mediaController;
    private OpenEyeCaptureListener listener;
    private MTSubOpenEye openEye;
    /**
     * Time in milliseconds of the last accepted frame; null means no frame has been accepted yet
     * in this capture, which triggers onCaptureStart.
     */
    private Long lastFrameTime;
    /**
     * Frames accepted in the current capture, capped at 5; reset only by resetCaptureState.
     */
    private int frameCount;
    /**
     * Snapshot of the first accepted frame's facing, preview size and orientation; later frames
     * are compared against it.
     */
    private CaptureFrameInfo captureFrameInfo;

    public OpenEyeRendererInterceptor(MediaController mediaController) {
        this.mediaController = mediaController;
    }

    /**
     * Returns null when the texture is missing or cannot be read back, and onHandleFrame turns
     * that null into a capture failure. The stride is width * 4 because readTextureToBuffer packs
     * 4 bytes per pixel with no row padding.
     */
    private static MTAiEngineImage createEngineImage(MTTexture textureData, int orientation) {
        if (textureData == null) {
            if (Logger.isEnabled()) {
                Logger.error(TAG, "readTextureToMTAiEngineImage texture is null");
            }
            return null;
        }
        ByteBuffer byteBuffer = readTextureToBuffer(textureData.getTextureId(), textureData.getWidth(), textureData.getHeight());
        if (byteBuffer == null) {
            if (Logger.isEnabled()) {
                Logger.error(TAG, "readTextureToMTAiEngineImage byteBuffer is null");
            }
            return null;
        }
        int toImageOrientation = toExifOrientation(orientation);
        return MTAiEngineImage.createImageFromFormatByteBuffer(textureData.getWidth(), textureData.getHeight(), byteBuffer, 1, toImageOrientation, textureData.getWidth() * 4);
    }

    /**
     * Rotates through a Matrix into a new bitmap and recycles the source. If createBitmap hands
     * back the same instance, that instance is returned without recycling, since recycling it
     * would destroy the result.
     */
    private Bitmap rotateBitmap(Bitmap origin, float degree) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // Reference equality is what matters here: the same object means no copy was made.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * Maps degrees to EXIF constants; any value other than 90, 180 or 270 (0, negative angles or
     * 360) falls back to ORIENTATION_NORMAL.
     */
    private static int toExifOrientation(int degrees) {
        switch (degrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Created once per capture from the first frame that reaches it, and cleared by
     * resetCaptureState. Uses -1 as the capture id when no captureInfo proxy is set.
     */
    private CaptureFrameInfo getOrCreateFrameInfo(FrameRenderInfo frameRenderInfo) {
        if (captureFrameInfo == null) {
            CameraCapturer.CaptureInfoProxy captureInfoProxy = this.captureInfo;
            captureFrameInfo = new CaptureFrameInfo(captureInfoProxy != null ? captureInfoProxy.getCaptureId() : -1);
            captureFrameInfo.facing = frameRenderInfo.cameraInfo.facing;
            captureFrameInfo.previewSize = frameRenderInfo.cameraInfo.previewSize;
            captureFrameInfo.orientation = frameRenderInfo.orientation;
        }
        return captureFrameInfo;
    }

    @EglEngineThread
    private void awaitLastFrameAndMerge(final MTAiEngineImage engineImage, final MTAiEngineImage baseImage, FrameRenderInfo frameRenderInfo, boolean updatePending) {
        if (updatePending) {
            // Must be set before awaiting; otherwise interceptFrame never takes a frame and the
            // barrier always times out.
            mergePending.set(true);
        }
        try {
            lastFrameBarrier.await(LAST_FRAME_WAIT_TIME, TimeUnit.SECONDS);
        } catch (BrokenBarrierException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
            // Reset breaks the barrier for a party still waiting, which then gets
            // BrokenBarrierException, and makes it usable for the next capture.
            lastFrameBarrier.reset();
            if (Logger.isEnabled()) {
                Logger.error(TAG, "merge error,sth wrong with wait lastFrame");
            }
            handleFail();
            // Cleared so the render thread does not grab a last frame for a capture that has
            // already failed.
            mergePending.set(false);
            return;
        }
        if (Logger.isEnabled()) {
            Logger.info(TAG, "call back completed,merge result,width:" + engineImage.getWidth() + ",height:" + engineImage.getHeight() + ",baseImage,width:" + (baseImage == null ? null : baseImage.getWidth()) + ",height:" + (baseImage == null ? null : baseImage.getHeight()) + ",lastFrame:" + (lastFrame == null ? "null" : "width:" + lastFrame.getWidth() + ",height:" + lastFrame.getHeight()));
        }
        // lastFrame is safe to read here because the render thread assigned it before reaching the
        // barrier.
        dispatchCompleted(engineImage, baseImage, frameRenderInfo, lastFrame);
        finishCapture();
    }

    /**
     * Does nothing when no engine is loaded. Result index 0 is the merged image and the optional
     * index 1 is a base image; an empty or null list fails the capture.
     */
    private void runMerge(FrameRenderInfo frameRenderInfo) {
        if (openEye != null) {
            if (Logger.isEnabled()) {
                Logger.info(TAG, "doMerge");
            }
            // Set before doMerge so the render thread can capture the last frame while the merge
            // is still running.
            mergePending.set(true);
            List<MTAiEngineImage> result = openEye.doMerge();
            if (result != null && result.size() != 0) {
                final MTAiEngineImage mergeResult = result.get(0);
                if (Logger.isEnabled()) {
                    Logger.info(TAG, "open eye merge finish,width:" + mergeResult.getWidth() + ",height:" + mergeResult.getHeight() + ",format:" + mergeResult.getPixelFormat() + ",orientation:" + mergeResult.getOrientation() + ",byteBuffer" + mergeResult.getImageByteBuffer() + ",bytes:" + Arrays.toString(mergeResult.getImageByte()));
                }
                if (GlobalResource.Companion.getInstance().getConfig().isDebugImageEnabled()) {
                    ThreadUtils.execute(new NamedRunnable("OpenEyePicSaveBitmap") {
                        @Override
                        public void execute() {
                            String timestamp = new SimpleDateFormat("MMddHHmmss").format(new Date());
                            MTDebugUtil.saveBitmap(MTDebugUtil.createBitmap(mergeResult.getImageByteBuffer(), mergeResult.getStride(), mergeResult.getWidth(), mergeResult.getHeight()), "OpenEye" + timestamp + "(mergeResult)");
                        }
                    });
                }
                // Stays null when the engine returns only one image, and dispatchCompleted then
                // passes a null base bitmap.
                MTAiEngineImage baseImage = null;
                if (result.size() > 1) {
                    baseImage = result.get(1);
                    if (baseImage != null) {
                        if (GlobalResource.Companion.getInstance().getConfig().isDebugImageEnabled()) {
                            final MTAiEngineImage image = baseImage;
                            ThreadUtils.execute(new NamedRunnable("OpenEyePicSaveBitmap") {
                                @Override
                                public void execute() {
                                    String timestamp = new SimpleDateFormat("MMddHHmmss").format(new Date());
                                    MTDebugUtil.saveBitmap(MTDebugUtil.createBitmap(image.getImageByteBuffer(), image.getStride(), image.getWidth(), image.getHeight()), "OpenEye" + timestamp + "(baseImage)");
                                }
                            });
                        }
                        if (Logger.isEnabled()) {
                            Logger.info(TAG, "get a base image,width:" + baseImage.getWidth() + ",height:" + baseImage.getHeight() + ",format:" + baseImage.getPixelFormat() + ",orientation:" + baseImage.getOrientation());
                        }
                    }
                } else {
                    if (Logger.isEnabled()) {
                        Logger.info(TAG, "do not get a base image");
                    }
                }
                awaitLastFrameAndMerge(mergeResult, baseImage, frameRenderInfo, false);
            } else {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "doMerge error");
                }
                handleFail();
                mergePending.set(false);
            }
        }
    }

    /**
     * @param engineImage 合图结果
     * @param baseImage   基图
     * @param lastFrame   最后一帧
     */
    @EglEngineThread
    private void dispatchCompleted(MTAiEngineImage engineImage, MTAiEngineImage baseImage, FrameRenderInfo frameRenderInfo,
                                   Bitmap lastFrame) {
        // Called before the null check, so it runs on both the success and the missing-last-frame
        // paths.
        captureInfo.onCaptureFinished();
        // A null lastFrame here means interceptFrame did not assign a frame before the barrier
        // tripped.
        if (lastFrame == null) {
            if (Logger.isEnabled()) {
                Logger.error(TAG, "handleCompleted lastFrameResultData is null");
            }
            handleFail();
            return;
        }
        // Falls back to building the info from the current frame when resetCaptureState has
        // already cleared the cached one.
        MTExtraCaptureFrameInfo frameInfo = captureFrameInfo;
        if (frameInfo == null) {
            frameInfo = getOrCreateFrameInfo(frameRenderInfo);
        }
        // A fresh copy goes to the listener so it does not share the cached object that
        // resetCaptureState drops.
        CaptureFrameInfo info = new CaptureFrameInfo(frameInfo.captureId);
        info.facing = frameInfo.facing;
        info.previewSize = frameInfo.previewSize;
        info.orientation = frameInfo.orientation;
        // The engine image bytes are RGBA, which matches the in-memory byte order of ARGB_8888, so
        // they can be copied directly; the buffer must hold at least width * height * 4 bytes.
        Bitmap mergeBitmap = Bitmap.createBitmap(engineImage.getWidth(), engineImage.getHeight(), Bitmap.Config
                .ARGB_8888);
        mergeBitmap.copyPixelsFromBuffer(engineImage.getImageByteBuffer());
        Bitmap baseBitmap = null;
        if (baseImage != null) {
            // When the engine returns the same object for both roles, the merged bitmap is reused
            // instead of copying the pixels twice.
            if (baseImage == engineImage) {
                baseBitmap = mergeBitmap;
            } else {
                baseBitmap = Bitmap.createBitmap(baseImage.getWidth(), baseImage.getHeight(), Bitmap.Config.ARGB_8888);
                baseBitmap.copyPixelsFromBuffer(baseImage.getImageByteBuffer());
            }
        }
        if (listener != null) {
            listener.onCaptureSuccess(mergeBitmap, baseBitmap, lastFrame, info);
            // Released only when a listener received it; with no listener the bitmap stays
            // referenced until the next last frame overwrites it.
            this.lastFrame = null;
        }
    }

    @EglEngineThread
    private void handleFail() {
        if (Logger.isEnabled()) {
            Logger.info(getTag(), "handleFail");
        }
        finishCapture();
        if (listener != null) {
            listener.onCaptureFail();
        }
    }

    /**
     * Returns null for a non-positive texture id or size. Otherwise it attaches the texture to a
     * temporary framebuffer and reads it as RGBA bytes, for example 1080 x 1920 pixels giving
     * 8,294,400 bytes. Must run on a thread with a current GL context.
     */
    private static ByteBuffer readTextureToBuffer(int texture, int width, int height) {
        if (texture <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        int[] frame = new int[1];
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glGenFramebuffers(1, frame, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // Deleting the bound framebuffer makes GL revert the binding to the default framebuffer 0.
        GLES20.glDeleteFramebuffers(1, frame, 0);
        ((Buffer) buffer).position(0);
        return buffer;
    }


    public void setListener(OpenEyeCaptureListener listener) {
        this.listener = listener;
    }


    @Override
    @RenderThread
    public void interceptFrame(RenderTexturePrograms renderTexturePrograms, RenderFrameData input) {
        // Fast path: on ordinary frames nothing is read back; work happens only while the engine
        // thread is waiting for a last frame.
        if (!mergePending.get()) {
            return;
        }
        if (Logger.isEnabled()) {
            Logger.info(TAG, "last frame,width:" + input.textureData.getWidth() + ",height:" + input.textureData.getHeight());
        }
        ByteBuffer last = readTextureToBuffer(input.textureData.getTexture().getTextureId(), input.textureData.getWidth(), input.textureData.getHeight());
        Bitmap rotated = Bitmap.createBitmap(input.textureData.getWidth(), input.textureData.getHeight(), Bitmap.Config.ARGB_8888);
        rotated.copyPixelsFromBuffer(last);
        MTExtraCaptureFrameInfo frameInfo = captureFrameInfo;
        lastFrame = rotated;
        // The last frame is rotated into the capture's orientation by the difference, e.g. capture
        // at 270 and frame at 90 gives 180 degrees, or 90 against 270 gives -180.
        if (frameInfo != null && input.orientation != frameInfo.orientation) {
            lastFrame = rotateBitmap(rotated, frameInfo.orientation - input.orientation);
        }
        // Preview is stopped right after the last frame is taken, so no later frame reaches the
        // capture.
        mediaController.stopPreview();
        // Cleared before waiting so the next rendered frame is not read back again.
        mergePending.set(false);
        try {
            lastFrameBarrier.await(2, TimeUnit.SECONDS);
        } catch (BrokenBarrierException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
            lastFrameBarrier.reset();
        }
    }

    @Override
    public void onError(String taskName, int errorNo) {
        // Cleared first so interceptFrame stops waiting to capture a last frame before the base
        // class handles the error.
        mergePending.set(false);
        super.onError(taskName, errorNo);
    }

    @Override
    protected float getRatio() {
        return 1.0f;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onRelease() {
        if (openEye != null) {
            if (Logger.isEnabled()) {
                Logger.info(getTag(), "release open eye");
            }
            openEye.release();
            openEye = null;
        }
    }

    @Override
    @EglEngineThread
    protected void onHandleFrame(FrameRenderInfo frameRenderInfo, MTTexture texture) {
        if (!frameRenderInfo.frameSizeReady) {
            if (Logger.isEnabled()) {
                Logger.info(getTag(), "frame size change not ready,width:" + texture.getWidth() + ",height:" + texture.getHeight());
            }
            return;
        }
        // Once five frames are in, further frames are ignored until resetCaptureState runs; the
        // fifth frame has already started the merge.
        if (frameCount >= 5) {
            if (Logger.isEnabled()) {
                Logger.error(getTag(), "current image is out of range,index:" + frameCount + ",limit:" + 5);
            }
            return;
        }
        MTFaceResult faceResult = frameRenderInfo.faceResult;
        if (lastFrameTime != null) {
            // Elapsed time since the last accepted frame. Only accepted frames update
            // lastFrameTime, so a burst is spaced at least 200 ms apart.
            long timeSpan = (long) TimeUtils.toMillis(TimeUtils.now()) - lastFrameTime;
            if (timeSpan < FRAME_SKIP_TIME) {
                if (Logger.isEnabled()) {
                    Logger.info(TAG, "frame skip,timeSpan:" + timeSpan);
                }
                return;
            }
        } else if (listener != null) {
            listener.onCaptureStart();
        }
        // Updated before the model load and readback, so a frame that later fails still counts for
        // spacing.
        lastFrameTime = (long) TimeUtils.toMillis(TimeUtils.now());
        // The engine is created once, with the size of the first texture, and kept across captures
        // until onRelease. A failed model load drops the engine and fails the capture.
        if (openEye == null) {
            openEye = new MTSubOpenEye(GlobalResource.Companion.getInstance().getContext());
            if (Logger.isEnabled()) {
                Logger.info(TAG, "loadModel start");
            }
            boolean modelResult = openEye.loadModel(texture.getWidth(), texture.getHeight(), null, MTSubOpenEye.OpenEyeMode.OPEN_EYE_CPU_MODE);
            if (Logger.isEnabled()) {
                Logger.info(TAG, "loadModel finish,result:" + modelResult);
            }
            if (!modelResult) {
                openEye.release();
                openEye = null;
                handleFail();
                return;
            }
        }
        // Single-element holder whose value means the frame was added: first whether the
        // orientation matches, then the result of addCapture.
        final boolean[] addCaptureResult = new boolean[]{false};
        // A null result or face array yields an empty feature list; the frame is still passed to
        // addCapture.
        MTFace[] faces = faceResult != null && faceResult.faces != null ? faceResult.faces : null;
        int length = faces == null ? 0 : faces.length;
        List<MTSubOpenEye.FaceFeature> facePoints = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            MTFace face = faces[i];
            MTSubOpenEye.FaceFeature feature = new MTSubOpenEye.FaceFeature();
            feature.orgID = face.orgID;
            feature.faceBounds = face.faceBounds;
            feature.facePoints = face.facePoints;
            //face angle
            feature.srcPitchAngle = face.srcPitchAngle;
            feature.srcRollAngle = face.srcRollAngle;
            feature.srcYawAngle = face.srcYawAngle;
            //峰值点可见度信息。
            feature.visibility = face.visibility;
            facePoints.add(feature);
        }
        final MTAiEngineImage image = createEngineImage(texture, frameRenderInfo.orientation);
        if (image == null) {
            if (Logger.isEnabled()) {
                Logger.error(TAG, "read texture fail");
            }
            handleFail();
            return;
        }
        // The first frame of a capture fixes the reference orientation, so it always passes the
        // check below.
        MTExtraCaptureFrameInfo frameInfo = getOrCreateFrameInfo(frameRenderInfo);
        try {
            // Example: capture starts at 90 and the third frame arrives at 180. That frame is not
            // added, frameCount becomes 3, and runMerge merges the two frames already added.
            if (frameInfo.orientation != frameRenderInfo.orientation) {
                if (Logger.isEnabled()) {
                    Logger.info(getTag(), "orientation change " + frameInfo.orientation + " to " + frameRenderInfo.orientation);
                }
            } else {
                //目前不支持方向变化的情况
                addCaptureResult[0] = true;
            }
            if (addCaptureResult[0]) {
                if (Logger.isEnabled()) {
                    Logger.info(TAG, "addCapture");
                }
                addCaptureResult[0] = openEye.addCapture(image, facePoints);
                if (GlobalResource.Companion.getInstance().getConfig().isDebugImageEnabled()) {
                    final int index = frameCount;
                    ThreadUtils.execute(new NamedRunnable("OpenEyePic") {
                        @Override
                        public void execute() {
                            String timestamp = new SimpleDateFormat("MMddHHmmss").format(new Date());
                            MTDebugUtil.saveBitmap(MTDebugUtil.createBitmap(image.getImageByteBuffer(), image.getStride(), image.getWidth(), image.getHeight()), "OpenEye" + timestamp + "(" + index + ")");
                        }
                    });
                }
            }
            // Counted even when the frame was refused, so frameCount equals the number of frames
            // that reached this point, not the number added.
            frameCount++;
            if (Logger.isEnabled()) {
                Logger.info(getTag(), "onHandleFrame,count:" + frameCount + ",width:" + image.getWidth() + ",height:" + texture.getHeight() + ",orientation:" + image.getOrientation());
                Logger.info(TAG, "addCapture finish,result:" + addCaptureResult[0]);
            }
            // A refused frame ends the burst early: with nothing added before it, the frame itself
            // is the result; otherwise the frames already added are merged.
            if (!addCaptureResult[0]) {
                if (frameCount == 1) {
                    // the first frame alone is the result, only wait for the last frame
                    awaitLastFrameAndMerge(image, null, frameRenderInfo, true);
                } else {
                    //doMerge
                    runMerge(frameRenderInfo);
                }
            } else if (frameCount == 5) {
                runMerge(frameRenderInfo);
            }
        } finally {
            // Runs after the merge or dispatch, because both run synchronously inside the try.
            // clear only resets position and limit and does not erase the bytes.
            if (image.getImageByteBuffer() != null) {
                ((Buffer) image.getImageByteBuffer()).clear();
            }
        }
    }

    @Override
    @EglEngineThread
    public void onCaptureFail() {
        // Failures reported to this interceptor go through handleFail, so the capture is finished
        // before the listener hears of it.
        handleFail();
    }

    @Override
    @EglEngineThread
    protected void resetCaptureState() {
        frameCount = 0;
        lastFrameTime = null;
        captureFrameInfo = null;
        if (listener != null) {
            listener.onCaptureReset();
        }
    }
}
