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
 * fills the stage data for each frame in V.
 */
public final class ExtFrameInputEngine extends BaseInput<ExtFrameInputEngine.ExtFrameInfoManager> {
    private static final String LOG_TAG = "ExtFrameInputEngine";

    public final ArrayList<TextureListener> textureListeners = new ArrayList<>();//lock:textureListeners
    public Handler handler;
    public volatile SurfaceTexture surfaceTexture;
    public int[] textureIds;
    public final float[] transformMatrix = new float[16];

    public boolean released;//仅用于Handler中，不考虑同步问题
    public WindowSurface windowSurface;//仅用于Handler中，不考虑同步问题
    public TextureProgram textureProgram;//仅用于Handler中，不考虑同步问题
    public MTFbo previewFbo;//仅用于Handler中，不考虑同步问题

    public boolean waitingFirstFrame = true;

    public ExtFrameInputEngine(EglEngineProviderInternal provider) {
        super(provider, 1, new ExtFrameInfoManager(), 2);
    }

    @Override
    public final String getTag() {
        return "ExtFrameInputEngine";
    }

    @Override
    public final void f0(PreviewSize previewSize, PictureSize pictureSize, float ratio) {
        postTask(new NamedRunnable("setPreviewSize") {
            @Override
            public void execute() {
                FramePreviewInfoManager frameInfo = n.previewInfo;
                // Both pictureSize and previewSize take the preview's dimensions here.
                frameInfo.pictureSize.a = previewSize.a;
                frameInfo.pictureSize.b = previewSize.b;
                if (Logger.h()) {
                    Logger.a("FramePreviewInfoManager", "setPreviewTextureSize width:" + previewSize.a + " height:" + previewSize.b);
                }
                frameInfo.previewSize.a = previewSize.a;
                frameInfo.previewSize.b = previewSize.b;
            }
        });
    }

    @Override
    public final void onSurfaceSizeChanged(final int width, final int height) {
        postTask(new NamedRunnable("setPreviewTextureSize") {
            @Override
            public void execute() {
                if (Logger.h()) {
                    Logger.a(LOG_TAG, "setPreviewTextureSize w,h:" + width + "," + height);
                }
                FramePreviewInfoManager frameInfo = n.previewInfo;
                if (Logger.h()) {
                    Logger.a("FramePreviewInfoManager", "setPreviewTextureSize width:" + width + " height:" + height);
                }
                // Only previewSize changes; pictureSize keeps its earlier value.
                frameInfo.previewSize.a = width;
                frameInfo.previewSize.b = height;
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
        if (Logger.h()) {
            Logger.a(LOG_TAG, "new processOrientation:" + orientation);
        }
        return postTask(new NamedRunnable("setDeviceOrientation") {
            @Override
            public void execute() {
                FramePreviewInfoManager frameInfo = n.previewInfo;
                // The texture orientation is recomputed only when the angle actually changes.
                if (frameInfo.sensorOrientation != orientation) {
                    if (Logger.h()) {
                        Logger.a("FramePreviewInfoManager", "new processOrientation:" + orientation);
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
        FramePreviewInfoManager frameInfo = n.previewInfo;
        // A rect with zero width or height is replaced by the full unit rect (0,0)-(1,1) before
        // any crop math runs.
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
        // At 90 or 270 degrees the preview's width and height swap. For example, a 1280x720
        // preview at 90 gives a 720x1280 source; at 0 or 180 it stays 1280x720.
        final boolean isPortrait = deviceOrientation == 270 || deviceOrientation == 90;
        if (isPortrait) {
            sourceWidth = previewSize.b;
            sourceHeight = previewSize.a;
        } else {
            sourceWidth = previewSize.a;
            sourceHeight = previewSize.b;
        }

        float cropRectLeft = 0f;
        float cropRectTop = 0f;
        float cropRectRight = 1f;
        float cropRectBottom = 1f;
        // an invalid orientation leaves source size, viewport and crop rect untouched
        boolean validOrientation = true;

        // Each case rotates the normalized rect inside the unit square. For example, in mode 2 at
        // 90, a source of (0.1, 0.2, 0.6, 0.9) gives a crop of (0.1, 0.1, 0.8, 0.6), so width and
        // height swap for the quarter turns.
        if (frameInfo.defaultMode == 2) {
            switch (deviceOrientation) {
                case 0:
                    cropRectLeft = sourceRect.left;
                    cropRectTop = sourceRect.top;
                    cropRectRight = sourceRect.right;
                    cropRectBottom = sourceRect.bottom;
                    break;
                case 90:
                    cropRectLeft = 1f - sourceRect.bottom;
                    cropRectTop = sourceRect.left;
                    cropRectRight = 1f - sourceRect.top;
                    cropRectBottom = sourceRect.right;
                    break;
                case 180:
                    cropRectLeft = 1f - sourceRect.right;
                    cropRectTop = 1f - sourceRect.bottom;
                    cropRectRight = 1f - sourceRect.left;
                    cropRectBottom = 1f - sourceRect.top;
                    break;
                case 270:
                    cropRectLeft = sourceRect.top;
                    cropRectTop = 1f - sourceRect.right;
                    cropRectRight = sourceRect.bottom;
                    cropRectBottom = 1f - sourceRect.left;
                    break;
                default:
                    validOrientation = false;
                    if (Logger.h()) {
                        Logger.d("FramePreviewInfoManager", "invalid orientation");
                    }
                    break;
            }
        } else {
            // These mappings are the mode-2 ones shifted back by 90 degrees. Case 0 here equals
            // mode 2 at 270, 90 equals mode 2 at 0, 180 equals mode 2 at 90, and 270 equals mode 2
            // at 180.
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
                    if (Logger.h()) {
                        Logger.d("FramePreviewInfoManager", "invalid orientation");
                    }
                    break;
            }
        }

        if (validOrientation) {
            frameInfo.sourceWidth = sourceWidth;
            frameInfo.sourceHeight = sourceHeight;
            Viewport viewport = frameInfo.viewport;
            viewport.a = 0;
            viewport.b = 0;
            frameInfo.cropRect.set(cropRectLeft, cropRectTop, cropRectRight, cropRectBottom);
            viewport.c = sourceWidth;
            viewport.d = sourceHeight;
        }

        final int adapterMode = frameInfo.orientationMode;
        // Mirroring is on if either mirrorX or rotated is set; A0 writes rotated.
        final boolean mirror = frameInfo.mirrorX || frameInfo.rotated;
        float[] textureMatrix = null;
        // Orientation modes 2 to 5 pick a fixed matrix per orientation. Any other mode goes to
        // FrameMatrixHelper. In modes 2 to 5 an orientation outside the four angles leaves
        // textureMatrix null, and that null is stored.
        switch (adapterMode) {
            case 2:
                switch (deviceOrientation) {
                    case 0:
                        textureMatrix = mirror ? ConstantValues.h : ConstantValues.j;
                        break;
                    case 90:
                        textureMatrix = ConstantValues.o;
                        break;
                    case 180:
                        textureMatrix = mirror ? ConstantValues.i : ConstantValues.h;
                        break;
                    case 270:
                        textureMatrix = ConstantValues.n;
                        break;
                    default:
                        if (Logger.h()) {
                            Logger.d("MTExtFrameOESToTexRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            case 3:
                switch (deviceOrientation) {
                    case 0:
                        textureMatrix = mirror ? ConstantValues.n : ConstantValues.k;
                        break;
                    case 90:
                        textureMatrix = ConstantValues.h;
                        break;
                    case 180:
                        textureMatrix = mirror ? ConstantValues.o : ConstantValues.n;
                        break;
                    case 270:
                        textureMatrix = ConstantValues.i;
                        break;
                    default:
                        if (Logger.h()) {
                            Logger.d("MTExtFrameOESToTexRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            case 4:
                switch (deviceOrientation) {
                    case 0:
                        textureMatrix = mirror ? ConstantValues.h : ConstantValues.j;
                        break;
                    case 90:
                        textureMatrix = mirror ? ConstantValues.n : ConstantValues.l;
                        break;
                    case 180:
                        textureMatrix = mirror ? ConstantValues.i : ConstantValues.g;
                        break;
                    case 270:
                        textureMatrix = mirror ? ConstantValues.o : ConstantValues.k;
                        break;
                    default:
                        if (Logger.h()) {
                            Logger.d("MTExtFrameOESToTexRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            case 5:
                switch (deviceOrientation) {
                    case 0:
                        textureMatrix = mirror ? ConstantValues.n : ConstantValues.l;
                        break;
                    case 90:
                        textureMatrix = mirror ? ConstantValues.h : ConstantValues.i;
                        break;
                    case 180:
                        textureMatrix = ConstantValues.o;
                        break;
                    case 270:
                        textureMatrix = mirror ? ConstantValues.i : ConstantValues.p;
                        break;
                    default:
                        if (Logger.h()) {
                            Logger.d("MTExtFrameOESToTexRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            default:
                textureMatrix = FrameMatrixHelper.b(deviceOrientation, mirror, 1);
                break;
        }
        frameInfo.textureMatrix = textureMatrix;

        //计算数据
        frameInfo = n.previewInfo;
        sourceWidth = frameInfo.sourceWidth;
        sourceHeight = frameInfo.sourceHeight;
        // The cache is looked up for both (w,h) and (h,w), so a turn between 0/180 and 90/270,
        // which only swaps the two sides, keeps it. Only when neither order is found is it reset,
        // both orders re-added and inputStageData.k set to true for this frame.
        final boolean changeCacheSize = !N().f(sourceWidth, sourceHeight) && !N().f(sourceHeight, sourceWidth);
        if (changeCacheSize) {
            Logger.a(LOG_TAG, "clear cache");
            N().e();
            N().d(sourceWidth, sourceHeight);
            N().d(sourceHeight, sourceWidth);
            N().clear();
        }
        InputStageData inputStageData = container.d;
        inputStageData.c = n.a;
        // The counter is incremented before it is read, so every call gets a new value; the same
        // value tags the dump at the end.
        inputStageData.d = ++n.b;
        inputStageData.b = "ext_frame";
        inputStageData.k = changeCacheSize;
        CameraInfo cameraInfo = inputStageData.f;
        FramePreviewInfoManager pv = n.previewInfo;
        // cameraInfo.a is the inverse of frontCamera.
        cameraInfo.a = !pv.frontCamera;
        cameraInfo.d = null;
        inputStageData.g = pv.textureOrientation;
        inputStageData.h = pv.sensorOrientation;
        inputStageData.i.set(pv.normalizedRect);
        inputStageData.j.set(0, 0, sourceWidth, sourceHeight);

        TextureInputData data = inputStageData.a;
        data.i.c(n.previewInfo.viewport);
        data.h = false;
        pv = n.previewInfo;
        data.g = pv.textureMatrix;
        data.k.c(pv.pictureSize);
        // Both fields get the same array that M refills on each updateTexImage, not a copy, so
        // later frames overwrite what is handed out here.
        data.e = data.c = transformMatrix;
        pv = n.previewInfo;
        final int readerMode = pv.orientationMode;
        final int stageOrientation = inputStageData.h;
        final boolean readerMirror = pv.mirrorX || pv.rotated;
        float[] readerMatrix = null;
        // The reader matrix is keyed on the stage's sensor orientation just stored in
        // inputStageData.h. Mode 4 uses the same pair of matrices for every valid angle. Other
        // modes go to ProcessPipelineRotationUtil with data.r.
        switch (readerMode) {
            case 2:
                switch (stageOrientation) {
                    case 0:
                        readerMatrix = readerMirror ? ConstantValues.l : ConstantValues.n;
                        break;
                    case 90:
                        readerMatrix = ConstantValues.k;
                        break;
                    case 180:
                        readerMatrix = readerMirror ? ConstantValues.l : ConstantValues.k;
                        break;
                    case 270:
                        readerMatrix = ConstantValues.k;
                        break;
                    default:
                        if (Logger.h()) {
                            Logger.d("MTExtFrameToImageReaderRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            case 3:
                switch (stageOrientation) {
                    case 0:
                        readerMatrix = readerMirror ? ConstantValues.j : ConstantValues.i;
                        break;
                    case 90:
                        readerMatrix = ConstantValues.m;
                        break;
                    case 180:
                        readerMatrix = readerMirror ? ConstantValues.j : ConstantValues.g;
                        break;
                    case 270:
                        readerMatrix = ConstantValues.m;
                        break;
                    default:
                        if (Logger.h()) {
                            Logger.d("MTExtFrameToImageReaderRotationUtil", "invalid orientation");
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
                        readerMatrix = readerMirror ? ConstantValues.l : ConstantValues.n;
                        break;
                    default:
                        if (Logger.h()) {
                            Logger.d("MTExtFrameToImageReaderRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            case 5:
                switch (stageOrientation) {
                    case 0:
                        readerMatrix = readerMirror ? ConstantValues.j : ConstantValues.h;
                        break;
                    case 90:
                        readerMatrix = readerMirror ? ConstantValues.m : ConstantValues.j;
                        break;
                    case 180:
                        readerMatrix = ConstantValues.j;
                        break;
                    case 270:
                        readerMatrix = readerMirror ? ConstantValues.m : ConstantValues.j;
                        break;
                    default:
                        if (Logger.h()) {
                            Logger.d("MTExtFrameToImageReaderRotationUtil", "invalid orientation");
                        }
                        break;
                }
                break;
            default:
                readerMatrix = ProcessPipelineRotationUtil.a(data.r, stageOrientation, readerMirror);
                break;
        }
        data.f = readerMatrix;
        // textureIds is filled in F; its first id is the external OES texture the SurfaceTexture
        // was built on, hence the GL_TEXTURE_EXTERNAL_OES target below.
        data.a = new int[]{textureIds[0]};
        data.b = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        data.o.a = n.previewInfo.sourceWidth;
        data.o.b = n.previewInfo.sourceHeight;
        data.j.set(n.previewInfo.cropRect);
        SurfaceTexture texture = surfaceTexture;
        if (texture != null) {
            data.q = texture.getTimestamp();
        }
        // getTimestamp is in nanoseconds; the fallback converts wall-clock milliseconds by
        // multiplying by 1,000,000 (5 ms becomes 5,000,000 ns). When surfaceTexture is null,
        // data.q keeps its earlier value unless that is negative.
        if (data.q < 0) {
            data.q = System.currentTimeMillis() * 1000000;
        }
        data.p = TimeUtils.a();

        container.c = false;
        // The container's last field is set from N() using the source size computed above.
        container.a = N().b(n.previewInfo.sourceWidth,
            n.previewInfo.sourceHeight);

        //Dump数据
        MTMediaDumpControl.d().b(2).k(inputStageData.d);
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
        return false;
    }

    @Override
    public final void requestRender() {
        postRenderTask(new NamedRunnable(NamedRunnable.DEFAULT_NAME) {
            @Override
            public void execute() {
                handleRefresh();
            }
        });
    }

    @Override
    public final void F() {
        super.F();
        if (LifecycleLogger.g()) {
            LifecycleLogger.b(LOG_TAG, "initSurfaceTexture pid:" + android.os.Process.myPid());
        }
        // The texture and SurfaceTexture are created only once; a second F reuses them and does
        // not notify listeners again.
        if (surfaceTexture == null) {
            textureIds = new int[1];
            GLUtils.d(textureIds);

            //初始化surfaceTexture
            surfaceTexture = new SurfaceTexture(textureIds[0]);
            surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener());
            // Callbacks run while textureListeners is locked, and the loop caches the size, so a
            // callback must not remove listeners from this list.
            synchronized (textureListeners) {
                if (!textureListeners.isEmpty()) {
                    if (Logger.h()) {
                        Logger.a(LOG_TAG, "surfaceTextureCreated");
                    }
                    final int N = textureListeners.size();
                    for (int i = 0; i < N; i++) {
                        textureListeners.get(i).onTextureCreated(surfaceTexture);
                    }
                }
            }
        }
        // When Logger.a is set, a 1280x720 bitmap with text is uploaded into previewFbo. Preview
        // and picture sizes are forced to 1280x720, and the n0 drawing loop starts.
        if (Logger.a) {
            //todo debug用代码
            Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setTextSize(30);
            canvas.drawText("哈哈哈哈哈哈哈哈哈~~", 640, 360, paint);
            canvas.restore();
            previewFbo = MTFboFactory.b(bitmap.getWidth(), bitmap.getHeight());
            // Four bytes per ARGB_8888 pixel: 1280 * 720 * 4 = 3,686,400 bytes.
            ByteBuffer tempBuffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
            bitmap.copyPixelsToBuffer(tempBuffer);
            ((Buffer) tempBuffer).rewind();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, previewFbo.c().d());
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                previewFbo.e(), previewFbo.d(),
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, tempBuffer);
            GLES20.glFinish();
            bitmap.recycle();
            //todo debug用代码块到此结束

            FramePreviewInfoManager frameInfo = n.previewInfo;
            frameInfo.pictureSize.a = 1280;
            frameInfo.pictureSize.b = 720;
            if (Logger.h()) {
                Logger.a("FramePreviewInfoManager", "setPreviewTextureSize width:1280 height:720");
            }
            frameInfo.previewSize.a = 1280;
            frameInfo.previewSize.b = 720;
            released = false;
            n0();
        }
    }

    @Override
    public final void queueTask(Runnable runnable) {
        super.queueTask(runnable);
    }

    @Override
    public final void B() {
        super.B();
    }

    @Override
    public final void z() {
        super.z();
    }

    @Override
    public final void G() {
        super.G();
        // Set first so the repeating n0 runnable returns at its next run instead of drawing into
        // resources released below.
        released = true;
        if (windowSurface != null) {
            windowSurface.i();
            windowSurface = null;
        }
        if (Logger.h()) {
            Logger.a(LOG_TAG, "deleteSurfaceTexture");
        }
        if (surfaceTexture != null) {
            // Listeners are told before surfaceTexture.release() so they can stop using it while
            // it is still valid; the GL texture is deleted only after the SurfaceTexture is
            // released.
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
            GLES20.glDeleteTextures(1, textureIds, 0);
        }
    }

    @Override
    public final void M(StageDataContainer container) {
        super.M(container);
        // An exception from updateTexImage is only printed; getTransformMatrix still runs, so the
        // matrix then comes from the last frame that was latched.
        if (surfaceTexture != null) {
            try {
                surfaceTexture.updateTexImage();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            surfaceTexture.getTransformMatrix(transformMatrix);
        }
    }

    public final void n0() {
        if (handler == null) {
            handler = new Handler(c.getHandler().getLooper());
        }
        // Each run reposts itself after 100 ms, so this loops until released becomes true. The
        // window surface is created once, with the SurfaceTexture's buffer size set to
        // previewFbo's size first, and previewFbo's texture is drawn through textureProgram on
        // every run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (windowSurface == null) {
                    // This reads previewFbo, which only the Logger.a block in F assigns before
                    // calling n0.
                    surfaceTexture.setDefaultBufferSize(previewFbo.e(), previewFbo.d());
                    windowSurface = new WindowSurface(c.c(), surfaceTexture, false);
                }
                if (textureProgram == null) {
                    textureProgram = new TextureProgram(1);
                }
                windowSurface.e();
                int[] textureIds = new int[1];
                new Viewport(0, 0, previewFbo.e(), previewFbo.d()).a();
                textureIds[0] = previewFbo.c().d();
                textureProgram.a(ConstantValues.d, ConstantValues.e, textureIds, GLES20.GL_TEXTURE_2D, 0, ConstantValues.i, ConstantValues.r);
                windowSurface.h();
                n0();
            }
        }, 100);
    }


    public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // The flag is cleared on the first callback so the first-frame log is written once;
            // every frame then calls P.
            if (waitingFirstFrame) {
                waitingFirstFrame = false;
                Logger.a(LOG_TAG, "onFrameAvailable first callback pid:" + android.os.Process.myPid());
            }
            P();
        }
    }

    /**
     * Holds the single FramePreviewInfoManager that V and the setters read and write; a() does
     * nothing.
     */
    public static final class ExtFrameInfoManager extends BaseFrameInfoManager {
        public final FramePreviewInfoManager previewInfo = new FramePreviewInfoManager();

        @Override
        public final void a() {//do nothing
        }
    }

    /**
     * 监听Texture
     */
    public interface TextureListener {
        @PrimaryThread
        void onTextureCreated(SurfaceTexture texture);

        @PrimaryThread
        void onTextureReleased();
    }

    public final void p0(final int enableMode) {
        if (Logger.h()) {
            Logger.a(LOG_TAG, "setEnableAdapterPreviewMode");
        }
        postTask(new NamedRunnable("setEnableAdapterPreviewMode") {
            @Override
            public void execute() {
                if (Logger.h()) {
                    Logger.a(LOG_TAG, "setEnableAdapterPreviewMode:" + enableMode);
                }
                // Values 2 to 5 select the fixed matrix tables in V; any other value falls through
                // to the helper utilities.
                n.previewInfo.orientationMode = enableMode;
            }
        });
    }

    public final void A0(final boolean mPreviewMirror) {
        postTask(new NamedRunnable("setPreviewMirror") {
            @Override
            public void execute() {
                if (Logger.h()) {
                    Logger.a(LOG_TAG, "setPreviewMirror:" + mPreviewMirror);
                }
                n.previewInfo.rotated = mPreviewMirror;
            }
        });
    }

    public final void q0(final boolean frontCamera) {
        if (Logger.h()) {
            Logger.a(LOG_TAG, "setCameraFacing");
        }
        postTask(new NamedRunnable("setCameraFacing") {
            @Override
            public void execute() {
                if (Logger.h()) {
                    Logger.a(LOG_TAG, "setCameraFacing:" + frontCamera);
                }
                FramePreviewInfoManager frameInfo = n.previewInfo;
                if (Logger.h()) {
                    Logger.a("FramePreviewInfoManager", "setCameraFacing");
                }
                // The texture orientation is recomputed on every call, even when the facing is
                // unchanged.
                frameInfo.frontCamera = frontCamera;
                frameInfo.updateTextureOrientation();
            }
        });
    }
}
