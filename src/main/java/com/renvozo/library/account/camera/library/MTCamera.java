/*
 * Defines the public contract of a camera controller: an abstract MTCamera whose methods take the
 * host's lifecycle, surface and permission callbacks, plus the value types, enums, option hooks
 * and listener classes exchanged with it. A caller creates a Builder around a host object and
 * registers listeners, a CameraConfig and components. It then calls build, which wraps a
 * BaseCameraImpl in a StateCamera, passes that and the builder to an MTCameraDispatcher, and
 * returns the dispatcher as the MTCamera. Every registered component is pointed at that same
 * dispatcher, so host code and components drive one camera instance. Most listener hooks are empty
 * or return false, so subclasses override only the events they need.
 */
package com.renvozo.library.account.camera.library;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.renvozo.library.account.camera.library.basecamera.BaseCameraImpl;
import com.renvozo.library.account.camera.library.basecamera.StateCamera;
import com.renvozo.library.account.camera.library.util.MTGestureDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry type for host code. The instance callers receive is the MTCameraDispatcher that
 * Builder.build returns.
 */
public abstract class MTCamera {

    /**
     * The constructor is package-private, so only classes in this package can extend MTCamera
     * directly. Outside code gets an instance through Builder.
     */
    MTCamera() {
    }

    public abstract void enableAutoFocus(boolean enable);

    /**
     * Receives the host's create callback, with a non-null state bundle. The methods down to
     * onDestroy receive start, resume, pause, stop and destroy in the same way.
     */
    public abstract void onCreate(@NonNull Bundle savedState);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    /**
     * The bundle is nullable because a host has no saved state on its first creation.
     */
    public abstract void onViewCreated(View holderView, @Nullable Bundle savedInstanceState);

    public abstract void onSaveState(@Nullable Bundle savedState);

    public abstract void onSaveInstanceState(@NonNull Bundle outState);

    public abstract boolean isFrontFacing();

    public abstract boolean isPreviewing();

    public abstract boolean setFlashMode(FlashMode flashMode);

    public abstract boolean setExposureCompensation(int exposureCompensation);

    public abstract boolean selectCamera(int cameraId);

    /**
     * Focus areas come first here, while onFocusAreasChanged takes metering areas first. Callers
     * must match each signature's order, or the two lists are swapped.
     */
    public abstract void setFocusAndMeteringAreas(List<Area> focusAreas, List<Area> meteringAreas);

    public abstract void onFocusAreasChanged(List<Area> meteringAreas, List<Area> focusAreas);

    /**
     * The flag is passed straight to the implementation, which decides how focusing and capture
     * are combined.
     */
    public abstract void takePicture(boolean focus);

    public abstract boolean isCameraBusy();

    /**
     * These three methods take the holder from the usual SurfaceHolder.Callback events: created,
     * changed and destroyed.
     */
    public abstract void onSurfaceCreated(SurfaceHolder holder);

    public abstract void onSurfaceChanged(SurfaceHolder holder);

    public abstract void onSurfaceDestroyed(SurfaceHolder holder);

    /**
     * Has the same shape as the platform's permission-result callback, so a host can forward its
     * arguments unchanged.
     */
    public abstract void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults);

    /**
     * Focus events, annotated for the main thread. All four methods are abstract, so a subclass
     * must implement start, success, failure and end together.
     */
    @MainThread
    public abstract static class OnAutoFocusListener {
        protected abstract void onFocusStart(@NonNull MTCamera camera, @NonNull CameraInfo info);

        protected abstract void onFocusSuccess(@NonNull MTCamera camera, @NonNull CameraInfo info);

        protected abstract void onFocusFailed(@NonNull MTCamera camera, @NonNull CameraInfo info);

        protected abstract void onFocusEnd(@NonNull MTCamera camera, @NonNull CameraInfo info);
    }

    /**
     * Single hook for the shutter moment of a capture.
     */
    public abstract static class OnShutterListener {
        protected abstract void onShutter();
    }

    /**
     * Read-only properties of the selected camera, passed to the state, focus, frame and picture
     * callbacks below.
     */
    public interface CameraInfo {
        String getCameraId();

        int getOrientation();

        Facing getFacing();

        PreviewSize getPreviewSize();

        boolean isFlashSupported();

        /**
         * 当前相机是否已经支持镜像
         *
         * @return true 镜像功能已支持，false 未支持
         */
        boolean isMirror();

        /**
         * 当前相机的缩放级别
         */
        int getZoom();

        /**
         * 相机支持的最大缩放级别
         */
        int getMaxZoom();

        /**
         * 相机的默认模式
         */
        FlashMode getDefaultFlashMode();


        /**
         * 当前相机支持的所有预览 Size
         */
        List<PreviewSize> getSupportedPreviewSizes();

        PictureSize getPictureSize();

        /**
         * 当前相机支持的所有拍摄 Size
         */
        List<PictureSize> getSupportedPictureSizes();

        /**
         * 获取当前相机与默认方向的旋转角度
         */
        int getRotation();

        /**
         * Separate from getRotation, which the existing comment describes as rotation relative to
         * the default direction; this one reports display rotation.
         */
        int getDisplayRotation();

        boolean isZoomSupported();
    }

    /**
     * Failure kinds reported to OnCameraStateChangedListener.onCameraError. UNKNOWN is available
     * for failures that fit no other value.
     */
    public enum CameraError {
        UNKNOWN,
        OPEN_CAMERA_ERROR,
        CAMERA_PERMISSION_DENIED,
        CAMERA_IN_USE,
        CAMERA_DISABLED,
        FAILED_TO_GET_CAMERA_INFO,
        OPEN_CAMERA_TIMEOUT,
        CLOSE_CAMERA_ERROR,
        START_PREVIEW_ERROR,
        STOP_PREVIEW_ERROR,
        SET_SURFACE_ERROR,
        SET_FLASH_MODE_ERROR,
        SET_FOCUS_MODE_ERROR,
        SET_PREVIEW_SIZE_ERROR,
        SET_PICTURE_SIZE_ERROR,
        TRIGGER_AUTO_FOCUS_ERROR,
        INIT_CAMERA_PARAMETERS_ERROR,
    }

    /**
     * Describes an installed security or vendor program, as passed to
     * OnCameraPermissionDeniedListener.onPermissionDenied. Its only constructor reads from a
     * Parcel, so shown code creates instances only through CREATOR.
     */
    public static class SecurityProgram implements Parcelable {
        @Nullable
        private String mName;
        @Nullable
        private String mPackageName;
        @Nullable
        private String mManufacturer;
        @Nullable
        private String mBrand;
        @Nullable
        private String mVersionName;
        private int mVersionCode;
        @Nullable
        private String mType;
        /**
         * Intent for the program, carried through the parcel with the other fields.
         */
        private Intent mIntent;

        /**
         * Reads fields in exactly the order writeToParcel writes them: name, package, version
         * name, version code, intent, type, brand, manufacturer. Reordering one side without the
         * other shifts every later field into the wrong slot.
         */
        protected SecurityProgram(Parcel in) {
            mName = in.readString();
            mPackageName = in.readString();
            mVersionName = in.readString();
            mVersionCode = in.readInt();
            // Uses the Intent class loader so the nested parcelable can be rebuilt.
            mIntent = in.readParcelable(Intent.class.getClassLoader());
            mType = in.readString();
            mBrand = in.readString();
            mManufacturer = in.readString();
        }

        /**
         * Standard Parcelable factory; createFromParcel delegates to the parcel constructor and
         * newArray only allocates.
         */
        public static final Creator<SecurityProgram> CREATOR = new Creator<SecurityProgram>() {
            @Override
            public SecurityProgram createFromParcel(Parcel in) {
                return new SecurityProgram(in);
            }

            @Override
            public SecurityProgram[] newArray(int size) {
                return new SecurityProgram[size];
            }
        };

        /**
         * Prints only package, intent, name and version fields. Type, brand and manufacturer are
         * left out of the string.
         */
        @Override
        public String toString() {
            return "SecurityProgram{" +
                    "mPackageName='" + mPackageName + '\'' +
                    ", mIntent=" + mIntent +
                    ", mName='" + mName + '\'' +
                    ", mVersionName='" + mVersionName + '\'' +
                    ", mVersionCode=" + mVersionCode +
                    '}';
        }

        /**
         * The write order must stay in step with the parcel constructor. The intent is written
         * with flags 0.
         */
        @Override
        public void writeToParcel(@NonNull Parcel dest, int i) {
            dest.writeString(mName);
            dest.writeString(mPackageName);
            dest.writeString(mVersionName);
            dest.writeInt(mVersionCode);
            dest.writeParcelable(mIntent, 0);
            dest.writeString(mType);
            dest.writeString(mBrand);
            dest.writeString(mManufacturer);
        }

        /**
         * Returns 0, the standard Parcelable value meaning the contents hold no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Loose equality. Matching package names decide first, otherwise an equal brand or an
         * equal manufacturer is enough. For example, package p1 with brand b equals package p2
         * with brand b.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SecurityProgram that = (SecurityProgram) o;
            // A null package name on either side never matches, so the check falls through to
            // brand and manufacturer.
            if (mPackageName != null
                    && that.mPackageName != null
                    && mPackageName.equals(that.mPackageName)) {
                return true;
            }
            // Null brand or manufacturer values never match each other. Two distinct objects whose
            // three fields are all null are unequal.
            return (mBrand != null && that.mBrand != null && mBrand.equals(that.mBrand))
                    || (mManufacturer != null && that.mManufacturer != null && mManufacturer.equals(that
                    .mManufacturer));
        }

        /**
         * Maps the program to a short code. A non-empty manufacturer takes priority, and package
         * name is consulted only when the manufacturer is empty.
         */
        @Nullable
        public String getShortPackageName() {
            // A manufacturer that is set but not in the list ends with null, even when the package
            // name would have matched below.
            if (!TextUtils.isEmpty(mManufacturer)) {
                // Manufacturer is lower-cased first, so case differences still match.
                switch (mManufacturer.toLowerCase()) {
                    case "meitu":
                        return "meitu";
                    case "htc":
                        return "htc";
                    case "huawei":
                        return "huawei";
                    case "xiaomi":
                        return "xiaomi";
                    case "meizu":
                        return "meizu";
                    case "samsung":
                        return "samsung";
                    default:
                        break;
                }
            } else if (!TextUtils.isEmpty(mPackageName)) {
                // Package names are compared exactly, case included. Some codes are shared by two
                // different package names.
                switch (mPackageName) {
                    case "com.lenovo.safecenter":
                        return "laq";
                    case "com.tencent.qqpimsecure":
                        return "sjgj";
                    case "com.lbe.security":
                        return "lbe";
                    case "com.qihoo.antivirus":
                    case "com.qihoo360.mobilesafe":
                        return "qihoo";
                    case "com.yulong.android.seccenter":
                        return "kgj";
                    case "com.coloros.safecenter":
                        return "oppo";
                    case "com.yulong.android.security":
                        return "kgj";
                    case "com.zte.heartyservice":
                        return "zxgj";
                    case "com.iqoo.secure":
                        return "igj";
                    case "com.kingroot.master":
                        return "jhds";
                    default:
                        break;
                }
            }
            // Null means neither field produced a known code.
            return null;
        }

        @Nullable
        public String getType() {
            return mType;
        }

        public int getVersionCode() {
            return mVersionCode;
        }
    }

    /**
     * Preview dimensions. DEFAULT is 640 x 480.
     */
    public static class PreviewSize extends Size {

        public static final PreviewSize DEFAULT = new PreviewSize(640, 480);

        public PreviewSize(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Capture dimensions, with the same 640 x 480 DEFAULT as previews.
     */
    public static class PictureSize extends Size {

        public static final PictureSize DEFAULT = new PictureSize(640, 480);

        public PictureSize(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Immutable width and height pair used by both size types. equals checks only instanceof Size,
     * so PreviewSize(640, 480) equals PictureSize(640, 480).
     */
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int hashCode() {
            // Combines both dimensions into one int. For 640 x 480, 640 * 32713 = 20936320, plus
            // 480 gives 20936800. Equal sizes always hash equally.
            return width * 32713 + height;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Size)) {
                return false;
            }
            Size ps = (Size) o;
            return width == ps.width && height == ps.height;
        }

        /**
         * Formats as "640 x 480", with spaces around the x.
         */
        @Override
        public String toString() {
            return width + " x " + height;
        }
    }

    /**
     * Rectangle with an integer id, restricted to library use. It is built for the focus and
     * metering area lists.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static class Area {
        public final int id;
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;
        public final Rect rect;

        /**
         * Constructs a {@code Area} with the given parameter.
         */
        public Area(int id, Rect rect) {
            // Corner values are read once at construction, so a null rect throws here.
            this.id = id;
            this.left = rect.left;
            this.top = rect.top;
            this.right = rect.right;
            this.bottom = rect.bottom;
            // Stores its own Rect copy, so later edits to the caller's Rect do not change this
            // Area.
            this.rect = new Rect(rect);
        }
    }

    /**
     * Result of a capture handed to OnTakeJpegPictureListener.onPictureTaken. All fields are
     * public and mutable.
     */
    public static class PictureInfo {
        public byte[] data;
        public AspectRatio aspectRatio;
        public RectF cropRect;
        public int exif;
        public int exifRotation;
        /**
         * 照片相对于正方向的旋转角度
         */
        public int rotation;
        /**
         * 拍照时设备的 device orientation
         */
        public int deviceOrientation;
        public boolean needMirror;

        /**
         * Leaves out the data array, so logging this object does not print the image bytes.
         */
        @Override
        public String toString() {
            return "PictureInfo{" +
                    "aspectRatio=" + aspectRatio +
                    ", cropRect=" + cropRect +
                    ", exif=" + exif +
                    ", exifRotation=" + exifRotation +
                    ", rotation=" + rotation +
                    ", deviceOrientation=" + deviceOrientation +
                    ", needMirror=" + needMirror +
                    '}';
        }
    }

    /**
     * Layout values for the preview surface. The constructor is library-restricted, so apps adjust
     * an existing instance through CameraConfig.adjustPreviewParams.
     */
    public static class PreviewParams {
        public int surfaceAlign = 0;
        public int surfaceOffsetY = 0;
        public int previewMarginLeft = 0;
        public int previewMarginTop = 0;
        public int previewMarginRight = 0;
        public int previewMarginBottom = 0;
        public int previewOffsetY = 0;
        public int previewAlign = 0;
        /**
         * Defaults to FULL_SCREEN with zero margins, offsets and alignment.
         */
        public AspectRatio aspectRatio = AspectRatio.FULL_SCREEN;

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        PreviewParams() {
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        PreviewParams copy() {
            PreviewParams result = new PreviewParams();
            result.previewMarginLeft = previewMarginLeft;
            result.previewMarginTop = previewMarginTop;
            result.previewMarginRight = previewMarginRight;
            result.previewMarginBottom = previewMarginBottom;
            result.surfaceAlign = surfaceAlign;
            result.surfaceOffsetY = surfaceOffsetY;
            result.aspectRatio = aspectRatio;
            result.previewOffsetY = previewOffsetY;
            result.previewAlign = previewAlign;
            return result;
        }

        /**
         * Compares all nine fields. aspectRatio is checked by identity, which is correct for enum
         * constants.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (!(o instanceof PreviewParams)) {
                return false;
            }
            PreviewParams that = (PreviewParams) o;
            return previewOffsetY == that.previewOffsetY
                    && previewAlign == that.previewAlign
                    && surfaceAlign == that.surfaceAlign
                    && surfaceOffsetY == that.surfaceOffsetY
                    && previewMarginLeft == that.previewMarginLeft
                    && previewMarginTop == that.previewMarginTop
                    && previewMarginRight == that.previewMarginRight
                    && previewMarginBottom == that.previewMarginBottom
                    && aspectRatio == that.aspectRatio;
        }

        /**
         * Folds the same nine fields with a multiplier of 31, so params that are equal under
         * equals hash equally. A null aspect ratio contributes 0.
         */
        @Override
        public int hashCode() {
            int result = surfaceAlign;
            result = 31 * result + surfaceOffsetY;
            result = 31 * result + previewMarginLeft;
            result = 31 * result + previewMarginTop;
            result = 31 * result + previewMarginRight;
            result = 31 * result + previewMarginBottom;
            result = 31 * result + previewOffsetY;
            result = 31 * result + previewAlign;
            result = 31 * result + (aspectRatio != null ? aspectRatio.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "PreviewParams{" +
                    "surfaceAlign=" + surfaceAlign +
                    ", surfaceOffsetY=" + surfaceOffsetY +
                    ", previewMarginLeft=" + previewMarginLeft +
                    ", previewMarginTop=" + previewMarginTop +
                    ", previewMarginRight=" + previewMarginRight +
                    ", previewMarginBottom=" + previewMarginBottom +
                    ", previewOffsetY=" + previewOffsetY +
                    ", previewAlign=" + previewAlign +
                    ", aspectRatio=" + aspectRatio +
                    '}';
        }
    }

    /**
     * Facing camera Face it faces front, Back it faces back.
     */
    public enum Facing {
        /**
         * toString gives the string passed in, so FRONT prints as FRONT_FACING and BACK prints as
         * BACK_FACING.
         */
        FRONT("FRONT_FACING"), BACK("BACK_FACING"), EXTERNAL("EXTERNAL");

        private final String value;

        Facing(String type) {
            this.value = type;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Each constant's toString equals its name, for example TORCH gives TORCH.
     */
    public enum FlashMode {
        OFF("OFF"), AUTO("AUTO"), ON("ON"), RED_EYE("RED_EYE"), TORCH("TORCH");

        private final String value;

        FlashMode(String mode) {
            this.value = mode;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    /**
     * Same pattern as FlashMode: toString returns the constant's own name.
     */
    public enum FocusMode {

        AUTO("AUTO"), EDOF("EDOF"), FIXED("FIXED"), INFINITY("INFINITY"), MACRO("MACRO"),
        CONTINUOUS_PICTURE("CONTINUOUS_PICTURE"), CONTINUOUS_VIDEO("CONTINUOUS_VIDEO"), OFF("OFF");

        private final String value;

        FocusMode(String mode) {
            this.value = mode;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Option hooks that a subclass overrides and passes to Builder.setCameraConfig. The base
     * returns fixed defaults.
     */
    public static class CameraConfig {

        /**
         * Continuous picture focus by default, whatever the camera info says.
         */
        protected FocusMode chooseFocusMode(@NonNull CameraInfo cameraInfo) {
            return FocusMode.CONTINUOUS_PICTURE;
        }

        protected FlashMode chooseFlashMode(@NonNull CameraInfo cameraInfo) {
            return FlashMode.OFF;
        }

        /**
         * Returns null by default; a subclass returns a Facing chosen from the two flags.
         */
        protected Facing chooseFacing(boolean isFrontFacing, boolean hasBackCamera) {
            return null;
        }

        /**
         * Null by default for picture size, preview size and the two hints below, which return -1.
         */
        protected PictureSize choosePictureSize(@NonNull CameraInfo cameraInfo) {
            return null;
        }

        protected PreviewSize choosePreviewSize(@NonNull CameraInfo cameraInfo, @Nullable PictureSize pictureSize) {
            return null;
        }

        protected int getCameraIdHint() {
            return -1;
        }

        protected int getPictureFormat() {
            return -1;
        }

        /**
         * Returns the same object unchanged. An override may edit it in place or return another
         * instance.
         */
        protected PreviewParams adjustPreviewParams(@NonNull PreviewParams params) {
            return params;
        }

        protected boolean isFocusEnabled() {
            return true;
        }

        protected int getExposureCompensation() {
            return 0;
        }

        protected boolean isOrientationLocked() {
            return false;
        }

        /**
         * JPEG quality defaults to 100.
         */
        protected int getJpegQuality() {
            return 100;
        }
    }

    /**
     * Preview aspect choices. The constructor takes height before width, so RATIO_4_3 stores
     * height 4 and width 3.
     */
    public enum AspectRatio {
        /**
         * FULL_SCREEN stores height 0 and width 1, so value() returns 0, which sets it apart from
         * real ratios.
         */
        FULL_SCREEN("[Full Screen]", 0, 1), RATIO_4_3("[Ratio 4:3]", 4, 3), RATIO_1_1("[Ratio 1:1]", 1, 1);

        private final String mMsg;
        private float mHeight;
        private float mWidth;

        AspectRatio(String msg, float height, float width) {
            this.mMsg = msg;
            this.mHeight = height;
            this.mWidth = width;
        }

        /**
         * The setters change the shared enum constant itself, so a new value is seen by every user
         * of that constant.
         */
        protected void setHeight(float height) {
            this.mHeight = height;
        }

        protected void setWidth(float width) {
            this.mWidth = width;
        }

        @Override
        public String toString() {
            return mMsg;
        }

        /**
         * Height divided by width as float: RATIO_4_3 gives 4 / 3 ≈ 1.333 and RATIO_1_1 gives 1.0.
         * A width of 0 yields Infinity or NaN rather than an exception.
         */
        public float value() {
            return mHeight / mWidth;
        }
    }

    /**
     * 摄像头内容的回调接口
     */
    public abstract static class OnPreviewFrameListener {
        /**
         * Annotated for a worker thread, so overrides must not touch views directly. data holds
         * the frame bytes.
         */
        @WorkerThread
        protected void onPreviewFrame(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo, byte[] data) {
        }

        /**
         * Annotated for the main thread, unlike onPreviewFrame.
         */
        @MainThread
        protected void onPreviewStart() {
        }
    }

    /**
     * Camera lifecycle and parameter events, annotated for the main thread. Every hook is empty,
     * so a subclass overrides only what it needs.
     */
    @MainThread
    public abstract static class OnCameraStateChangedListener {
        protected void onCameraOpened(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onCameraClosed(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onAspectRatioStart(@NonNull AspectRatio aspectRatio) {

        }

        protected void onAspectRatioChanged(@NonNull AspectRatio aspectRatio) {

        }

        protected void onPreviewStarted(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onPreviewStopped(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onSurfaceChanged(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {

        }

        protected void onPictureSizeChanged(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onCameraError(@NonNull MTCamera camera, @NonNull CameraError error) {
        }

        protected void onParamsInitialized(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onFlashModeChanged(@NonNull FlashMode flashMode) {

        }

        protected void onFocusModeChanged(@NonNull FocusMode focusMode) {

        }

    }

    /**
     * Capture callbacks. Only onPictureTaken is abstract. Start, end and failure default to
     * no-ops.
     */
    @MainThread
    public abstract static class OnTakeJpegPictureListener {
        protected void onTakePictureStart(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {}

        protected abstract void onPictureTaken(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo,
                @NonNull PictureInfo pictureInfo);

        protected void onTakePictureEnd(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) { }

        protected void onPictureTakeFailed(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) { }

    }

    /**
     * Gesture hooks. The boolean ones return false by default, which by gesture-listener
     * convention signals an unhandled event.
     */
    public abstract static class OnGestureDetectedListener {
        /**
         * Set only through setLayout, which is restricted to the library.
         */
        private MTCameraLayout layout;

        /**
         * Overload taking a PointF location. The boolean onTap further down takes two MotionEvents
         * instead.
         */
        protected void onTap(PointF location, MotionEvent event) {

        }

        protected boolean onDoubleTap(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        protected boolean onDoubleTapEvent(MotionEvent event, MotionEvent e1, MotionEvent e2) {
            return false;
        }

        protected boolean onDown(MotionEvent e) {
            return false;
        }

        protected boolean onScrollStart(final MotionEvent event, final MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        protected boolean onScrollX(final MotionEvent event, final MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        protected boolean onScrollY(final MotionEvent event, final MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        protected boolean onFling(MotionEvent event, final MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        protected boolean onScale(final MotionEvent event, final MotionEvent e2, float scaleX, float scaleY) {
            return false;
        }

        protected boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        protected boolean onLongPress(MotionEvent event) {
            return false;
        }

        protected boolean onShowPress(MotionEvent event) {
            return false;
        }

        protected boolean onTouchDown(final MotionEvent event) {
            return false;
        }

        protected boolean onRotate(final MotionEvent event, final MotionEvent e2, float scaleX, float scaleY) {
            return false;
        }

        protected boolean onTouchUp(MotionEvent event) {
            return false;
        }

        protected boolean onTouchMove(MotionEvent event) {
            return false;
        }

        protected boolean onDetectorBegin(MTGestureDetector scaleDetector) {
            return false;
        }

        protected boolean onDetectorScale(MTGestureDetector scaleDetector) {
            return false;
        }

        protected void onDetectorEnd(MTGestureDetector scaleDetector) {
        }

        protected boolean onMultiTouch(MotionEvent e1, MotionEvent e2, float scaleX, float scaleY) {
            return false;
        }

        protected void onMultiTouchEnd(MotionEvent event) {

        }

        protected void onSwipe(MotionEvent e1, MotionEvent e2, boolean isLeft2RightSwipe) {

        }

        protected boolean onTap(MotionEvent event, MotionEvent originalEvent) {
            return false;
        }

        /**
         * inDisplayArea reports whether the tap landed inside the display area.
         */
        protected void onSingleTap(MotionEvent event, MotionEvent originalEvent, boolean inDisplayArea) {
        }

        protected boolean onFlingFromLeftToRight(MotionEvent event, MotionEvent originalEvent, float flingDistanceX, float flingDistanceY) {
            return false;
        }

        protected boolean onFlingFromRightToLeft(MotionEvent event, MotionEvent originalEvent, float flingDistanceX, float flingDistanceY) {
            return false;
        }

        protected boolean onMajorFingerDown(MotionEvent event) {
            return false;
        }

        protected boolean onMajorFingerUp(MotionEvent event) {
            return false;
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        public void setLayout(MTCameraLayout layout) {
            this.layout = layout;
        }
    }


    /**
     * Collects listeners, a config and components; build then creates the camera from them. Fields
     * are package-private, so classes in this package can read them directly.
     */
    public static class Builder {

        MTGestureDetector gestureDetector;

        /**
         * Starts with a base CameraConfig, so build has a config even when setCameraConfig is
         * never called.
         */
        CameraConfig cameraConfig = new CameraConfig();

        Class targetClass;
        int cameraId;

        OnGestureDetectedListener gestureListener;
        OnCameraStateChangedListener stateListener;
        OnAutoFocusListener focusListener;
        OnShutterListener shutterListener;
        OnDeviceOrientationChangedListener orientationListener;
        OnPreviewFrameListener previewFrameListener;
        OnTakeJpegPictureListener takeJpegListener;
        OnCameraPermissionDeniedListener permissionListener;

        MTCameraContainer container;

        int flags;
        boolean debugEnabled = false;

        /**
         * Shared list of registered components, in insertion order.
         */
        List<MTCameraComponent> components = new ArrayList<>();
        boolean captureEnabled = true;
        boolean previewEnabled = true;
        boolean fpsEnabled;
        int layoutRes;
        boolean highlightScreen;
        boolean coverEnabled = true;

        /**
         * Wraps the host target in an MTCameraContainer, which later supplies the Context for the
         * base camera and components.
         */
        public Builder(Object target, Class clz, int cameraId) {
            container = new MTCameraContainer(target);
            this.targetClass = clz;
            this.cameraId = cameraId;
        }

        /**
         * Creates a new BaseCameraImpl for the container's context and wraps it in a StateCamera.
         * Each call yields a separate pair.
         */
        private StateCamera createStateCamera() {
            BaseCameraImpl baseCamera = new BaseCameraImpl(container.getContext());
            return new StateCamera(baseCamera);
        }

        /**
         * Ignores null and anything already in the list, as judged by the component's equals. The
         * component receives the builder's list object itself and the container's context before
         * it is appended.
         */
        public Builder addComponent(MTCameraComponent component) {
            if (component != null && !components.contains(component)) {
                component.setComponents(components);
                component.setContext(container.getContext());
                components.add(component);
            }
            return this;
        }

        /**
         * Must run after all components are added. Components added afterwards never get setCamera
         * from this call.
         */
        public MTCamera build() {

            StateCamera mTCamera = createStateCamera();

            // The dispatcher receives both the state camera and this builder, from which it can
            // read the registered listeners and settings.
            MTCameraDispatcher cameraDispatcher = new MTCameraDispatcher(mTCamera, this);

            // Points every registered component at the dispatcher, not the inner StateCamera, so
            // components go through the same entry as host code.
            for (MTCameraComponent component : components) {
                component.setCamera(cameraDispatcher);
            }

            // The dispatcher is returned typed as MTCamera. Calling build again creates a new
            // camera and repoints the components to it.
            return cameraDispatcher;

        }


        public Builder setFlag(boolean debugEnabled) {

            return this;
        }

        public Builder setPermissionListener(OnCameraPermissionDeniedListener listener) {
            this.permissionListener = listener;
            return this;
        }

        /**
         * Null is accepted; passing null replaces any listener set earlier.
         */
        public Builder setStateListener(@Nullable OnCameraStateChangedListener listener) {
            this.stateListener = listener;
            return this;
        }

        public Builder setGestureListener(OnGestureDetectedListener listener) {
            this.gestureListener = listener;
            return this;
        }

        public Builder setPreviewFrameListener(@Nullable OnPreviewFrameListener listener) {
            this.previewFrameListener = listener;
            return this;
        }

        public Builder setTakeJpegListener(@Nullable OnTakeJpegPictureListener listener) {
            this.takeJpegListener = listener;
            return this;
        }

        /**
         * Replaces the default config. Passing null here replaces it with null.
         */
        public Builder setCameraConfig(CameraConfig cameraConfig) {
            this.cameraConfig = cameraConfig;
            return this;
        }

    }

    /**
     * Both methods are abstract. One receives the detected security programs, the other takes no
     * arguments.
     */
    public abstract static class OnCameraPermissionDeniedListener {
        protected abstract void onPermissionDenied(@NonNull List<SecurityProgram> securityProgramList);

        protected abstract void onPermissionDeniedAll();
    }

    /**
     * Both hooks are empty by default and receive an int argument.
     */
    public abstract static class OnDeviceOrientationChangedListener {
        protected void onOrientationChanged(int livingTime) {
        }

        protected void onOrientationUnchanged(int livingTime) {
        }

    }

}
