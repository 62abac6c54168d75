/*
 * Renders frames into an ImageReader-backed EGL window surface, reads each frame back on the
 * reader's callback, converts it to gray and hands it to a frame detector. prepareSurface creates
 * or reuses the surface, and createImageReaderSurface sizes the reader through computeSize and
 * swaps in a new holder, letting the old one close once its images are recycled. render draws into
 * that surface and swaps buffers, so the frame reaches the reader and onImageAvailable runs. That
 * callback acquires and tracks the image, fills frameData through processFrame and reports to the
 * frame callback; recycleData later returns the gray buffer and the image. init must follow
 * surface creation, which clears the initialized flag.
 */
package com.renvozo.library.media;

import android.graphics.RectF;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import com.renvozo.library.camera.yuvutil.YuvUtils;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.util.LifecycleLogger;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.RenderDataExifUtil;
import com.renvozo.library.media.camera.util.SynchronizedPool;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.annotation.PrimaryThread;
import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProvider;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.gles.BaseEglSurface;
import com.renvozo.library.media.renderarch.gles.EglCore;
import com.renvozo.library.media.renderarch.gles.WindowSurface;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

@RequiresApi
public class ImageReaderProducer implements FrameSource, ImageReader.OnImageAvailableListener {

    /**
     * Owns one ImageReader and the images acquired from it that are still out. After closeWhenIdle
     * the reader is closed only when the last tracked image is recycled, so images held by
     * detection stay valid after a new reader replaces this one; forceClose closes it at once.
     * Methods synchronize on the holder because they are reached both from the reader callback and
     * from recycleData.
     */
    private static class ImageReaderHolder {
        private Set<ImageRef> unclosedImages = new HashSet<>();

        private ImageReader reader;
        private boolean closed;

        private ImageReaderHolder(ImageReader reader) {
            this.reader = reader;
        }

        private synchronized void closeWhenIdle() {
            closed = true;
            closeIfDone();
        }

        private synchronized void trackImage(ImageRef imageRef) {
            unclosedImages.add(imageRef);
        }

        /**
         * Forgets tracked images without closing them one by one and closes the reader right away;
         * later recycleImage calls for those refs only log and skip.
         */
        private synchronized void forceClose() {
            if (!unclosedImages.isEmpty()) {
                Logger.debug(TAG, "forceClose mUnClosedImage is not empty!");
                unclosedImages.clear();
            }
            if (reader != null) {
                reader.close();
                reader = null;
            }
        }

        /**
         * Only a ref still tracked is closed, so recycling the same ref twice closes its image
         * once. A close failure is logged, and each call then checks whether a pending
         * closeWhenIdle can now close the reader.
         */
        private synchronized void recycleImage(ImageRef imageRef) {
            if (unclosedImages.remove(imageRef)) {
                if (null != imageRef.image) {
                    try {
                        imageRef.image.close();
                    } catch (Exception e) {
                        if (Logger.isEnabled()) {
                            Logger.error(TAG, "close image error!" + e.getMessage(), e);
                        }
                    }
                }
            } else {
                Logger.debug(TAG, "recycleImage cancel,the object is no longer in the mUnClosedImage cache");
            }
            closeIfDone();
        }

        /**
         * Closes only after closeWhenIdle and with no image out, e.g. with two images out, the
         * second recycleImage closes the reader.
         */
        private synchronized void closeIfDone() {
            if (closed && unclosedImages.isEmpty()) {
                Logger.debug(TAG, "recycle all image, close imageReader");
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            }
        }
    }

    /**
     * Pairs an acquired image with the holder it came from, so recycling returns it to that holder
     * even after the producer has switched readers.
     */
    private static class ImageRef {
        private final ImageReaderHolder owner;
        private android.media.Image image;

        private ImageRef(ImageReaderHolder owner, Image image) {
            this.owner = owner;
            this.image = image;
        }
    }

    private static final String TAG = "ImageReaderProducer";
    private int imageFormat;

    /**
     * computeSize uses this as the cap on the reader's height.
     */
    private final int initialWidth = 640;

    /**
     * Reader size, rewritten by createImageReaderSurface and used for the gray conversion and
     * frameData sizes.
     */
    private int width = 480;
    private int height = 640;
    private WindowSurface windowSurface;

    private FrameDetector detector = null;
    private DetectFrameData frameData = null;

    private int orientation = 90;
    private int rotation = 90;
    private boolean upsideDown;
    /**
     * Ratio of requested height to reader height chosen by computeSize; 1.0 when no downscale
     * happens.
     */
    private float scale;
    private TimeConsumingCollector timeCollector;

    private FrameCallback frameCallback = null;
    private ImageReaderHolder imageReaderHolder;

    private volatile DetectData detectData;
    private Surface surface;

    /**
     * Gray buffers handed back by recycleData are reused from here; the pool is created with a
     * size of 4.
     */
    private SynchronizedPool<byte[]> bufferPool = new SynchronizedPool<>(4);

    /**
     * One gray byte per pixel of the reader size; pooled buffers of any other length are not
     * reused.
     */
    private int frameBufferSize = 0;

    /**
     * Row stride of the last image's first plane, set per frame before processFrame reads it.
     */
    private int rowStride = 0;

    /**
     * Set when acquiring throws UnsupportedOperationException and an error callback exists; the
     * finally block in onImageAvailable then calls release once and clears it.
     */
    private boolean needsRelease = false;

    /**
     * Written by stop and read on the reader's callback thread; volatile so the callback sees the
     * change.
     */
    private volatile boolean stopping;

    private ErrorCallback errorCallback;

    //是否需要参考初始化参数对预览Surface大小进行计算
    private boolean adaptive = true;

    /**
     * False from createImageReaderSurface until init; frames arriving in between are acquired and
     * closed at once.
     */
    private boolean initialized = false;

    /**
     * Normalized crop, full frame by default; init copies a non-null rect's values in rather than
     * keeping the caller's object.
     */
    private final RectF cropRect = new RectF(0, 0, 1, 1);

    public ImageReaderProducer(int imageFormat) {
        super();
        this.imageFormat = imageFormat;
        this.scale = 1.0f;
    }

    private final Size previewSize = new Size();

    /**
     * Rounds odd sizes up, e.g. 361 becomes 362; even values pass through.
     */
    private int makeEven(int x) {
        return x % 2 != 0 ? x + 1 : x;
    }

    /**
     * Without adaptive mode the size passes through unchanged, even if odd. Otherwise a height
     * below the cap is only made even, and any other height is scaled to the cap with the width
     * divided by the same ratio: 1080x1920 with a 640 cap gives scale 3.0 and a 360x640 reader.
     */
    private Size computeSize(int width, int height) {
        //默认都支持自适应
        if (!adaptive) {
            scale = 1.0f;
            return new Size(width, height);
        } else {
            Size retSize = new Size();

            int targetHeight = initialWidth;
            if (height < targetHeight) {
                retSize.width = makeEven(width);
                retSize.height = makeEven(height);
                scale = 1.0f;
                return retSize;
            } else {
                float scale = height / ((float) targetHeight);
                retSize.width = makeEven((int) (width / scale));
                retSize.height = targetHeight;

                this.scale = scale;

                return retSize;
            }
        }
    }

    @Override
    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    /**
     * Binds the detector and the shared frameData, copies orientation, rotation and the detect
     * flag into frameData, and clears stopping so new frames are processed.
     */
    @Override
    public void init(FrameDetector frameDetector, DetectFrameData frameData, Size frameSize, Size requestSize, boolean adaptive, int frameRotation, int orientation, RectF cropRect, boolean isDetectData, boolean upsideDown) {

        this.detector = frameDetector;
        this.frameData = frameData;
        rotation = frameRotation;
        this.orientation = orientation;
        this.initialized = true;
        stopping = false;
        if (cropRect != null) {
            this.cropRect.set(cropRect);
        }
        frameData.orientation = this.orientation;
        this.frameData.rotation = rotation;
        this.frameData.isDetectData = isDetectData;
        this.upsideDown = upsideDown;
    }

    /**
     * Clears initialized so frames from the new reader are dropped until init runs. The reader is
     * created holding one image at a time, so each image must be closed before the next can be
     * acquired. A previous holder is only marked to close when idle, keeping its outstanding
     * images valid.
     */
    public BaseEglSurface createImageReaderSurface(EglCore eglCore, Handler callbackHandler, int w, int h) {
        initialized = false;

        Size preSizeSize = computeSize(w, h);
        ImageReader imageReader = ImageReader.newInstance(width = preSizeSize.width,
                height = preSizeSize.height, 1, imageFormat);
        if (imageReaderHolder != null) {
            imageReaderHolder.closeWhenIdle();
        }
        imageReaderHolder = new ImageReaderHolder(imageReader);
        surface = imageReader.getSurface();
        imageReader.setOnImageAvailableListener(this, callbackHandler);

        frameBufferSize = width * height;
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "image reader width,height:" + width + "," + height);
        }

        // The window surface wraps the reader's input surface, so GL output lands in the reader.
        windowSurface = new WindowSurface(eglCore, surface, false);

        return windowSurface;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Converts the RGBA plane into a gray buffer, fills frameData's YUV and RGBA parts and runs
     * the detector synchronously. Without a detector, or when detect returns null, detectData
     * becomes null for this frame.
     */
    private void processFrame(ByteBuffer renderByteBuffer) {
        byte[] detectBuff = null;

        DetectData newDetectData = null;

        //本框是否需要检测
        frameData.needDetect = true;

        if (detector != null) {
            // After a resize, pooled buffers of the old length are not reused and a fresh buffer
            // is allocated.
            detectBuff = bufferPool.acquire();
            if (detectBuff == null || detectBuff.length != frameBufferSize) {
                detectBuff = new byte[frameBufferSize];
            }

            if (timeCollector != null) {
                timeCollector.begin("primary_rgba_to_gray");
            }
            YuvUtils.rgbaToGray(renderByteBuffer, rowStride, detectBuff, width, height);
            if (timeCollector != null) {
                timeCollector.end("primary_rgba_to_gray");
            }

            frameData.yuvData.data = detectBuff;
            frameData.yuvData.width = frameData.rgbaData.width = width;
            frameData.yuvData.height = frameData.rgbaData.height = height;
            //计算出实际采集到的yuv脸朝向
            frameData.yuvData.orientation = ((orientation + (upsideDown ? -180 : -90) + 360) % 360);
            // The face orientation above subtracts 90, or 180 when upside down, and wraps into
            // 0..359: orientation 90 gives 0, or 270 when upside down.
            frameData.orientation = orientation;
            frameData.yuvData.hasData = true;

            // RGBA data points straight at the image's plane buffer, so it is valid only until
            // that image is closed.
            frameData.rgbaData.data = renderByteBuffer;
            frameData.rgbaData.orientation = frameData.yuvData.orientation;
            frameData.rgbaData.exif = RenderDataExifUtil.getExifOrientation(frameData.yuvData.orientation);

            // Both stride fields take the padded row stride rather than width times four.
            frameData.rgbaData.rowStride = rowStride;
            frameData.rgbaData.stride = rowStride;
            frameData.yuvData.exif = frameData.rgbaData.exif;
            frameData.rotation = rotation;
            frameData.timeConsumingCollector = timeCollector;
            frameData.cropRect.set(cropRect);

            // A stop that lands during conversion skips detection, and detectData keeps its
            // previous value.
            if (stopping) {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "onImageAvailable processDetectData onData begin, return .the curr state is stopping");
                }
                return;
            }
            if (frameData.isDetectData) {
                EventsStatisticsManager.getInstance().getRecorder().recordStep("prepare_detect", 7);
            }
            DetectData detectorResult = detector.detect(frameData);
            if (frameData.isDetectData) {
                EventsStatisticsManager.getInstance().getRecorder().recordStep("detected_ext", 8);
            }
            if (detectorResult != null) {
                // The detector's result takes the producer's current rotation before it is
                // published.
                detectorResult.rotation = rotation;
                newDetectData = detectorResult;
            }
        }

        detectData = newDetectData;
    }

    @Override
    public int getProducerType() {
        return MODE_IMAGE_READER;
    }

    /**
     * For 0 and 180 degrees the viewport's x/y and width/height are swapped, and flip swaps them
     * once more, so 0 with flip uses the viewport as given. Draws to framebuffer 0, the current
     * window surface, then swaps buffers to send the frame to the reader.
     */
    @Override
    @PrimaryThread
    public void render(TextureProgram textureProgram,
                       int[] textures,
                       int textureCount,
                       FloatBuffer vertex,
                       float[] matrix,
                       float[] textureCoordinates,
                       Viewport viewport,
                       float ratio,
                       int degrees,
                       boolean flip) {
        int x, y, w, h;
        if (degrees == 180 || degrees == 0) {
            x = viewport.y;
            y = viewport.x;
            w = viewport.height;
            h = viewport.width;
        } else {
            x = viewport.x;
            y = viewport.y;
            w = viewport.width;
            h = viewport.height;
        }
        if (flip) {
            int temp = w;
            w = h;
            h = temp;

            temp = x;
            x = y;
            y = temp;
        }

        // Each value is divided by ratio, e.g. a 1080x1920 viewport at 90 degrees with ratio 3
        // becomes 360x640.
        GLES20.glViewport((int) (x / ratio), (int) (y / ratio), (int) (w / ratio), (int) (h / ratio));
        textureProgram.draw(ConstantValues.DEFAULT_DRAW_MODE,
                vertex,
                textures,
                textureCount,
                0,
                matrix,
                textureCoordinates);
        windowSurface.swapBuffers();
    }

    @Override
    public void onStart() {

    }

    /**
     * Closes the reader at once and stops tracking images still out, unlike the idle close used
     * when a reader is replaced.
     */
    private void releaseImageHolder() {
        if (imageReaderHolder != null) {
            imageReaderHolder.forceClose();
            imageReaderHolder = null;
        }
    }

    @Override
    public void release() {
        releaseImageHolder();
        if (windowSurface != null) {
            windowSurface.releaseEglSurface();
            windowSurface = null;
        }
    }

    @Override
    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    @Override
    public void onRgbaData(MTRgbaData rgbaData) {
    }

    @Override
    public void onYuvData(MTYuvData yuvData) {

    }

    @Override
    public void setTimeConsumingCollector(TimeConsumingCollector timeCollector) {
        this.timeCollector = timeCollector;
    }

    /**
     * Returns the gray buffer to the pool before clear drops it, then gives the image back to the
     * holder that produced it. A non-ImageRef extraTag only clears the data.
     */
    public void recycleData(MTYuvData data, Object extraTag) {
        if (data.data != null) {
            bufferPool.release(data.data);
        }
        data.clear();

        if (extraTag instanceof ImageRef) {
            ImageRef ref = (ImageRef) extraTag;
            ref.owner.recycleImage(ref);
        }
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Only sets the flag; the reader and surface stay open until release, and init clears the flag
     * again.
     */
    @Override
    public void stop() {
        stopping = true;
    }

    /**
     * Reuses the surface when the request matches the last one, compared before the portrait swap.
     * In portrait a landscape request such as 1920x1080 creates a reader from 1080x1920.
     */
    @Override
    public void prepareSurface(EglEngineProvider eglEngineProvider,
                               int w,
                               int h,
                               boolean portrait) {
        if (windowSurface != null &&
                w == previewSize.width &&
                h == previewSize.height) {
            windowSurface.makeCurrent();
        } else {
            if (LifecycleLogger.isOpen()) {
                LifecycleLogger.log(TAG, "Create imageReader surface start", true);
            }
            previewSize.width = w;
            previewSize.height = h;
            if (portrait && w > h) {
                int t = w;
                w = h;
                h = t;
            }
            if (windowSurface != null) {
                windowSurface.releaseEglSurface();
                windowSurface = null;
            }
            createImageReaderSurface(eglEngineProvider.getEglCore(), eglEngineProvider.getHandler(), w, h);
            windowSurface.makeCurrent();
            if (LifecycleLogger.isOpen()) {
                LifecycleLogger.log(TAG, "Create imageReader surface end prepare preview step(4/4)", true);
            }
            windowSurface.makeCurrent();
        }
    }

    /**
     * Every return, early or normal, calls onDetectEnd: with null when the frame is dropped before
     * acquisition, and with the current detectData otherwise.
     */
    @Override
    public void onImageAvailable(ImageReader reader) {
        if (timeCollector != null) {
            timeCollector.end("primary_imr_image_available");
        }
        try {
            // In this state the image is acquired and closed at once, so the reader does not fill up.
            if (stopping || !initialized) {
                try {
                    Image dropped = reader.acquireNextImage();
                    if (dropped != null) {
                        dropped.close();
                    }
                } catch (RuntimeException e) {
                    if (Logger.isEnabled()) {
                        Logger.error(TAG, "drop image error:" + e.toString(), e);
                    }
                }
                frameCallback.onDetectEnd(null, cropRect);
                if (Logger.isEnabled()) {
                    Logger.warn(TAG, "onImageAvailable begin，"
                            + " return .the curr state is stopping"
                            + " mIsInited：" + initialized
                            + " mIsStop:" + stopping);
                }
                return;
            }
            Image image = null;
            try {
                if (timeCollector != null) {
                    timeCollector.begin("primary_acquire_next_image");
                }
                image = reader.acquireNextImage();
                if (timeCollector != null) {
                    timeCollector.end("primary_acquire_next_image");
                }
                // The image is tracked in the current holder before detection, so it stays open
                // until its ref comes back through recycleData.
                ImageRef imageRef = new ImageRef(imageReaderHolder, image);
                imageReaderHolder.trackImage(imageRef);
                frameData.imageReference = imageRef;
            } catch (IllegalStateException e) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "acquireNextImage IllegalStateException:" + e.toString(), e);
                }
            } catch (UnsupportedOperationException e) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "acquireNextImage UnsupportedOperationException:" + e.toString(), e);
                }
                // Without an error callback this falls through with image still null and ends at
                // the null-image branch below.
                if (errorCallback != null) {
                    errorCallback.onError(e);

                    frameCallback.onDetectEnd(detectData, cropRect);

                    needsRelease = true;
                    return;
                }
            }

            // Also reached after an IllegalStateException, which leaves image null.
            if (image == null) {
                if (Logger.isEnabled()) {
                    Logger.warn(TAG, "onImageAvailable image is null");
                }
                frameCallback.onDetectEnd(detectData, cropRect);
                return;
            }

            Image.Plane[] planes = null;

            // A failing getPlanes is printed and handled like missing planes.
            try {
                planes = image.getPlanes();
            } catch (RuntimeException e) {
                e.printStackTrace();

            }
            if (planes == null) {
                if (Logger.isEnabled()) {
                    Logger.warn(TAG, "onImageAvailable planes is null");
                }
                frameCallback.onDetectEnd(detectData, cropRect);
                return;
            }
            //包括padding
            rowStride = planes[0].getRowStride();

            ByteBuffer renderByteBuffer = planes[0].getBuffer();

            // Checked again because stop can land while the image is being acquired.
            if (stopping) {
                frameCallback.onDetectEnd(detectData, cropRect);
                if (Logger.isEnabled()) {
                    Logger.warn(TAG, "onImageAvailable processDetectData begin, return .the curr state is stopping");
                }
                return;
            }
            processFrame(renderByteBuffer);

            frameCallback.onDetectEnd(detectData, cropRect);
        } finally {
            // Runs after every return path, so the release requested by the error branch happens
            // after onDetectEnd.
            if (needsRelease) {
                needsRelease = false;
                release();
            }
        }
    }

    float getScale() {
        return scale;
    }

}
