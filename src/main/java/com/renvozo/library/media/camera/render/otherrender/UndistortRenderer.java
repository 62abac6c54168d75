/*
 * Corrects lens distortion on camera frames as a render-pipeline interceptor, using the native
 * Undistort library together with face points and a half-body segmentation mask. The detector
 * callbacks only store their latest results in fields. interceptTexture does the work on each
 * frame: it checks the camera2 info, paths, texture and stored results, and creates and
 * initialises Undistort once. It then checks the faces, reads the frame and mask back into CPU
 * buffers, and calls prepare and then process_fov with a field of view derived from the camera's
 * focal length and sensor size. The corrected RGBA buffer, and optionally a Bitmap, go into the
 * frame data; release frees the native object and drops the cached inputs.
 */
package com.renvozo.library.media.camera.render.otherrender;

import android.opengl.GLES20;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.renvozo.library.camera.yuvutil.YuvUtils;
import com.renvozo.library.media.camera.basecamera.v2.CameraInfoImpl2;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.face.camera.MTFaceNodesReceiver;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.render.ee.component.IRefreshRequireProxy;
import com.renvozo.library.media.camera.render.ee.component.child.ISegmentComponentChild;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.MtBitmapUtils;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.gles.GlUtil;
import com.renvozo.library.media.renderarch.util.TimeUtils;
import com.renvozo.library.media.renderarch.util.TimeUtilsDebug;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;
import com.renvozo.mtlab.undistort.Undistort;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 矫正镜头畸变
 */
@RequiresApi
public class UndistortRenderer extends BaseNodesObject implements RendererManager.RenderInterceptor, MTFaceNodesReceiver, ISegmentComponentChild {
    private static final String TAG = "UndistortRenderer";
    /**
     * Shared across all instances; once true, ensureNativeLoaded skips loading the native class
     * again before checkFaces, interceptTexture or getActualFov make native calls.
     */
    private static boolean nativeLoaded = false;

    /**
     * Gates interceptTexture and also decides, through isEnabled, whether face detection options
     * are requested.
     */
    private boolean enabled;
    /**
     * When true, the corrected buffer is also turned into a Bitmap on the frame data.
     */
    private boolean outputBitmap;

    /**
     * Processing runs only if this is a CameraInfoImpl2 whose focal length and sensor width and
     * height are all positive.
     */
    private CameraInfo cameraInfo;
    /**
     * Latest detector results, replaced on every callback, null included; interceptTexture stops
     * on a null face or segment result.
     */
    private MTFaceResult faceResult;
    private MTSegmentResult segmentResult;
    /**
     * Created and initialised lazily on the first frame that passes every check, then reused until
     * release nulls it.
     */
    private Undistort undistort;
    /**
     * Set true after a successful prepare and set back to false right before processing, so every
     * frame that reaches that point runs prepare again.
     */
    private volatile boolean prepared;
    /**
     * Cached result of checkFacesSupport; null means not computed, and the finally block of
     * interceptTexture clears it, so the cache lasts only within one call.
     */
    private Boolean faceSupport;

    /**
     * Passed as the last argument to getActualFov for the native field-of-view calculation.
     */
    private float defaultFov = 33f;
    /**
     * Must be non-empty; passed to Undistort.init as its first argument.
     */
    private String materialPath;
    @NonNull
    private String configPath = "undistort/undistort_config.json";

    /**
     * Image size read by checkFacesSupport; set from the attached texture before the face check
     * and again on every exit, and reset to 0 by release.
     */
    private int imageWidth;
    private int imageHeight;

    private IRefreshRequireProxy refreshProxy;

    public void setRefreshRequireProxy(IRefreshRequireProxy refreshProxy) {
        this.refreshProxy = refreshProxy;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOutputBitmap(boolean outputBitmap) {
        this.outputBitmap = outputBitmap;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setMaterialPath(String materialPath) {
        this.materialPath = materialPath;
    }

    @Override
    public void onFaceDetected(@Nullable MTFaceResult mtFaceResult) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onDetectedFaceData,faceCount:" + (mtFaceResult != null && mtFaceResult.faces != null ? mtFaceResult.faces.length : 0));
        }
        faceResult = mtFaceResult;
    }

    @Override
    public void onDetectedSegmentData(@Nullable MTSegmentResult result) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onDetectedSegmentData,segment:" + (result != null
                    && result.halfBodySegment != null
                    && (result.halfBodySegment.maskDataBuffer != null || result.halfBodySegment.textureID > 0) ? "notnull" : "null"));
        }
        segmentResult = result;
    }

    @Override
    public void configureFaceOption(@NotNull MTFaceOption mtFaceOption, @NotNull MTCameraDetectorFrameData mtCameraDetectorFrameData) {
        // sets the lowest detection option bit
        mtFaceOption.option |= 1L;
    }


    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isFaceOptionEnabled() {
        // Face detection is requested only while undistortion is switched on.
        return isEnabled();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 是否图像畸变支持，成功执行分支一定会改变faceSupport值
     */
    public Boolean checkFacesSupport() {
        if (faceSupport == null) {
            if (cameraInfo == null) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "checkFacesSupport,cameraInfo is null");
                }
                return null;
            } else if (!(cameraInfo instanceof CameraInfoImpl2)) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "checkFacesSupport,camera2 is not support");
                }
                return null;
            }
            faceSupport = checkFaces(faceResult, imageWidth, imageHeight);
        }
        return faceSupport;
    }

    /**
     * Returns null for a zero width or height, and false when there are no faces. Otherwise it
     * flattens the points into one row per face, as x,y pairs, and returns the native do_check
     * verdict. For example, 2 faces with 3 points each become float[2][6], each row laid out as
     * x0,y0,x1,y1,x2,y2.
     */
    public static Boolean checkFaces(MTFaceResult faceResults, int width, int height) {
        ensureNativeLoaded();
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "checkFaces,imgWidth:" + width + ",imgHeight:" + height + ",faceResult:" + (faceResults == null ? "faceResult null" : faceResults.faces == null ? "faces null" : "faces size:" + faceResults.faces.length));
        }
        if (width == 0 || height == 0) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "checkFacesSupport fail,imgWidth:" + width + ",imgHeight:" + height);
            }
            return null;
        }

        if (faceResults == null || faceResults.faces == null || faceResults.faces.length == 0) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "checkFaces fail,faces data not exists");
            }
            return false;
        }
        int faceCount = faceResults.faces.length;
        // Row length is taken from the first face's point count, and the same count is passed as
        // pointCount.
        int pointCount = faceResults.faces[0].facePoints.length;
        float[][] faceDataArr = new float[faceCount][pointCount * 2];
        for (int i = 0; i < faceCount; i++) {
            MTFace mtFace = faceResults.faces[i];
            for (int j = 0; j < mtFace.facePoints.length; j++) {
                faceDataArr[i][j * 2] = mtFace.facePoints[j].x;
                faceDataArr[i][j * 2 + 1] = mtFace.facePoints[j].y;
            }
        }
        return Undistort.do_check(width, height, faceDataArr, pointCount);
    }

    @Override
    public void interceptRenderer(RenderTexturePrograms programs, int textureId, RendererManager.Renderer renderer, RenderFrameData data, MTFbo mtFbo) {

    }

    @Override
    public void interceptFrame(RenderTexturePrograms programs, RenderFrameData data) {

    }

    @Override
    public void interceptTexture(RenderTexturePrograms programs, int textureId, int attachTextureWidth, int attachTextureHeight, RenderFrameData data) {
        // The finally block runs on every early return as well, so faceSupport is always cleared
        // and the last texture size is always recorded.
        try {
            if (!enabled) {
                return;
            }
            ensureNativeLoaded();
            if (cameraInfo == null) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "cameraInfo is null");
                }
                return;
            }
            if (!(cameraInfo instanceof CameraInfoImpl2)) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "camera2 not support");
                }
                return;
            }
            CameraInfoImpl2 cameraInfo2 = (CameraInfoImpl2) cameraInfo;
            // These three values feed getActualFov; a non-positive value would leave no usable
            // field of view.
            if (cameraInfo2.getFocalLength() <= 0 || cameraInfo2.getSensorWidth() <= 0 || cameraInfo2.getSensorHeight() <= 0) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "cameraInfo not support undistor,focalLength:" + cameraInfo2.getFocalLength()
                            + ",sensorWidth:" + cameraInfo2.getSensorWidth() + ",sensorHeight:" + cameraInfo2.getSensorHeight());
                }
                return;
            }

            if (TextUtils.isEmpty(materialPath)) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "miss model,plz check setMaterialPath");
                }
                return;
            }

            if (TextUtils.isEmpty(configPath)) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "miss config,plz check setConfigPath");
                }
                return;
            }
            // Only negative values stop here; zero values pass this check.
            if (textureId < 0 || attachTextureWidth < 0 || attachTextureHeight < 0) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "texture error,textureId:" + textureId + ",attachTextureWidth:" + attachTextureWidth + ",attachTextureWidth:" + attachTextureHeight);
                }
                return;
            }
            if (segmentResult == null) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "segment is null");
                }
                return;
            }
            if (faceResult == null || faceResult.faces == null || faceResult.faces.length <= 0) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "faceResult is null");
                }
                return;
            }

            // Init happens once per Undistort instance; release sets it back to null, so the next
            // qualifying frame creates a new one.
            if (undistort == null) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "init undistort start");
                }
                long now = TimeUtilsDebug.now();
                undistort = new Undistort();
                undistort.init(materialPath, configPath, GlobalResource.Companion.getInstance().getContext().getAssets());
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[ImageHubTimeConsuming],undistort init:" + TimeUtils.toMillis(TimeUtils.now() - now));
                }
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "init undistort end");
                }
            }
            // Set before checkFacesSupport, because checkFaces rejects a zero width or height.
            imageWidth = attachTextureWidth;
            imageHeight = attachTextureHeight;
            //可以执行前先检测人脸，符合要求的继续执行
            Boolean faceSupport = checkFacesSupport();
            // Both an unknown (null) and a negative (false) verdict stop processing.
            if (faceSupport == null || !faceSupport) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "checkFacesSupport error");
                }
                return;
            }
            if (!prepared) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "prepare undistort start,read img texture to rgba");
                }
                // Reads the current frame as RGBA, width*height*4 bytes; readTexture returns null
                // for a zero id or size.
                ByteBuffer imageTexture = readTexture(textureId, attachTextureWidth, attachTextureHeight);
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "read img texture end");
                }
                // && binds tighter than ||, so this fails when there is no half-body segment, or
                // when the segment has neither a mask buffer nor a valid mask texture.
                if (segmentResult.halfBodySegment == null
                        || segmentResult.halfBodySegment.maskDataBuffer == null
                        && !GlUtil.isValidTexture(segmentResult.halfBodySegment.textureID)) {
                    if (Logger.isEnabled()) {
                        Logger.error(TAG, "prepare error,no halfBodySegment data");
                    }
                    return;
                }
                //获取到mask的byteBuffer数据或者textureID
                ByteBuffer maskBuffer = segmentResult.halfBodySegment.maskDataBuffer;
                // Buffer dimensions apply to the CPU mask; the texture branch below replaces them
                // with the texture dimensions.
                int maskBufferWidth = segmentResult.halfBodySegment.width;
                int maskBufferHeight = segmentResult.halfBodySegment.height;
                if (maskBuffer == null) {
                    //获取到mask的texture
                    int maskTextureId = segmentResult.halfBodySegment.textureID;
                    maskBufferWidth = segmentResult.halfBodySegment.textureWidth;
                    maskBufferHeight = segmentResult.halfBodySegment.textureHeight;
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "read segment texture start");
                    }
                    ByteBuffer byteBuffer = readTexture(maskTextureId, maskBufferWidth, maskBufferHeight);
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "read segment texture end");
                    }
                    if (byteBuffer == null) {
                        if (Logger.isEnabled()) {
                            Logger.error(TAG, "read segment error");
                        }
                        return;
                    }
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "rgba to gray start");
                    }
                    // Allocated as width*height*4 bytes; for example, a 256x256 mask gives 262144
                    // bytes. The RGBA source row stride passed is width*4.
                    maskBuffer = ByteBuffer.allocateDirect(maskBufferWidth * maskBufferHeight * 4);
                    YuvUtils.rgbaToGray(byteBuffer, maskBufferWidth * 4, maskBuffer, maskBufferWidth, maskBufferHeight);
                    // clear only resets the position and limit, it does not free the buffer.
                    byteBuffer.clear();
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "rgba to gray end");
                    }
                }
                int faceCount = faceResult.faces.length;
                int pointCount = faceResult.faces[0].facePoints.length;
                // If the first face has no points, this stays null and prepare receives null with
                // a pointCount of 0.
                float[][] faceDataArr = null;
                if (pointCount > 0) {
                    faceDataArr = new float[faceCount][pointCount * 2];
                    for (int i = 0; i < faceCount; i++) {
                        MTFace mtFace = faceResult.faces[i];
                        for (int j = 0; j < mtFace.facePoints.length; j++) {
                            faceDataArr[i][j * 2] = mtFace.facePoints[j].x;
                            faceDataArr[i][j * 2 + 1] = mtFace.facePoints[j].y;
                        }
                    }
                }
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "start prepare");
                }
                long now = TimeUtilsDebug.now();
                boolean preparedSuccess = undistort.prepare(imageTexture, attachTextureWidth, attachTextureHeight, maskBuffer, maskBufferWidth, maskBufferHeight, faceDataArr, pointCount);
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "[ImageHubTimeConsuming],undistort prepare:" + TimeUtils.toMillis(TimeUtils.now() - now));
                }
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "prepare finish,result:" + preparedSuccess);
                }
                // On failure, prepared stays false and the method returns, so the next frame tries
                // prepare again.
                if (!preparedSuccess) {
                    return;
                }
                // Rewinds the mask buffer; when the mask came straight from the segment result,
                // this is the detector's own buffer.
                maskBuffer.clear();
                prepared = true;
            }
            prepared = false;
            // The destination has the same RGBA size as the input frame, which process_fov fills.
            ByteBuffer dstImageTexture = ByteBuffer.allocateDirect(attachTextureWidth * attachTextureHeight * 4);
            // Combines the camera's focal length, sensor size and transfer ratio with the output
            // size; defaultFov is the fallback value handed to the native call.
            float fov = getActualFov(attachTextureWidth, attachTextureHeight, cameraInfo2.getFocalLength(), cameraInfo2.getSensorWidth(), cameraInfo2.getSensorHeight(), cameraInfo2.getTransferRatio(), defaultFov);
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "process end,fov: " + fov);
            }
            long now = TimeUtilsDebug.now();
            boolean result = undistort.process_fov(dstImageTexture, fov);
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "[ImageHubTimeConsuming],undistort process:" + TimeUtils.toMillis(TimeUtils.now() - now));
            }
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "process end,result:" + result);
            }
            // A failed process leaves outputBuffer and outputBitmap as they were.
            if (!result) {
                return;
            }
            data.outputBuffer = dstImageTexture;
            if (outputBitmap) {
                // The row stride is width*4 because the buffer holds RGBA pixels.
                data.outputBitmap = MtBitmapUtils.bufferToBitmap(dstImageTexture, attachTextureWidth * 4,
                        attachTextureWidth, attachTextureHeight);
            }
        } finally {
            faceSupport = null;
            imageWidth = attachTextureWidth;
            imageHeight = attachTextureHeight;
        }
    }

    @RenderThread
    public void release() {
        if (undistort != null) {
            undistort.release();
        }
        faceResult = null;
        segmentResult = null;
        imageWidth = imageHeight = 0;
        undistort = null;
    }

    /**
     * Attaches the texture to a temporary framebuffer, reads RGBA bytes from the origin, and
     * deletes the framebuffer. Deleting the bound framebuffer leaves 0 bound, so an earlier
     * framebuffer binding is not restored.
     */
    private ByteBuffer readTexture(int textureId, int width, int height) {
        if (textureId <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        final int[] fbo = new int[1];

        final ByteBuffer dst = ByteBuffer.allocateDirect(width * height * 4);

        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, dst);
        GLES20.glDeleteFramebuffers(1, fbo, 0);
        // Rewinds so the consumers of the buffer read from the first pixel.
        dst.position(0);
        return dst;
    }

    /**
     * Static, so it can also be called without an instance; it only ensures the native class is
     * loaded before delegating.
     */
    public static float getActualFov(int outputWidth, int outputHeight
            , float focalLengthInMmForFovProjection, float sensorWidthForFovProjection
            , float sensorHeightForFovProjection, float transferRatio
            , float fovTypicalIfNeed) {
        ensureNativeLoaded();

        return Undistort.getActualFovByFocal(outputWidth, outputHeight, focalLengthInMmForFovProjection
                , sensorWidthForFovProjection, sensorHeightForFovProjection, transferRatio, fovTypicalIfNeed);
    }

    /**
     * Called before every native entry point in this class.
     */
    private static void ensureNativeLoaded() {
        if (!nativeLoaded) {
            Undistort.loadNativeClass();
            nativeLoaded = true;
        }
    }
}
