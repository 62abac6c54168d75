/*
 * Hosts a camera preview inside a fragment and forwards the fragment's lifecycle calls to one
 * MTCamera instance built in onCreate, so those lifecycle methods assume onCreate has already run.
 * Camera events arrive through the listener fields. They update the shared cameraInfo and
 * cameraReady state and relay to the host activity's OnFragmentInteractionListener, which is
 * captured in onAttach and cleared in onDetach. Subclasses receive the captured JPEG through the
 * abstract onPictureTaken and drive capture and torch through takePicture and toggleTorch. If the
 * CAMERA permission is denied at creation, a dialog asks for it and the outcome is handed back to
 * the camera.
 */
package com.renvozo.library.account.camera.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.library.account.R;
import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.component.MTCameraZoomer;
import com.renvozo.library.account.camera.library.component.MTSurfaceViewAgent;
import com.renvozo.library.account.camera.library.focusmanager.MTCameraFocusManager;
import com.renvozo.library.account.camera.util.AccountSdkCameraConfig;
import com.renvozo.library.account.fragment.AccountPermissionBean;
import com.renvozo.library.account.fragment.AccountSdkBaseFragment;
import com.renvozo.library.account.fragment.RequestPermissionDialogFragment;
import com.renvozo.library.account.util.AccountSdkAppUtils;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.util.device.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类 Fragment，处理相机相关逻辑
 */
public abstract class AccountSdkBaseCameraFragment extends AccountSdkBaseFragment {
    /**
     * Host activity callback, set in onAttach and nulled in onDetach, which is why every listener
     * below checks it for null before use.
     */
    private OnFragmentInteractionListener fragmentListener;

    /**
     * Created and configured in onCreate via createCamera; the lifecycle overrides and capture
     * methods dereference it without a null check.
     */
    private MTCamera camera;
    /**
     * Last info reported by onCameraOpened; it stays null until the camera first opens, and until
     * then toggleTorch does nothing and returns false.
     */
    private MTCamera.CameraInfo cameraInfo;
    /**
     * Turns true on the first onCameraOpened and is never reset here, not even by onCameraClosed;
     * takePicture and toggleTorch refuse to act while it is false.
     */
    private boolean cameraReady = false;
    /**
     * Passed to AccountSdkCameraConfig when the camera is built, so a subclass must change it
     * before calling super.onCreate; the subclass here sets 0 for one card action.
     */
    public int cameraFacing = 1;

    /**
     * Records the opened camera's info and readiness before telling the host, so the host can
     * already call toggleTorch or takePicture from its own onCameraOpened.
     */
    private MTCamera.OnCameraStateChangedListener cameraStateListener = new MTCamera.OnCameraStateChangedListener() {
        @Override
        public void onCameraOpened(@NonNull final MTCamera camera, @NonNull final MTCamera.CameraInfo info) {
            AccountSdkBaseCameraFragment.this.cameraInfo = info;
            cameraReady = true;
            if (fragmentListener != null) {
                fragmentListener.onCameraOpened(info);
            }
        }

        @Override
        protected void onCameraClosed(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
            if (fragmentListener != null) {
                fragmentListener.onCameraClosed();
            }
        }
    };

    private MTCameraZoomer.OnPinchZoomListener pinchZoomListener = new MTCameraZoomer.OnPinchZoomListener() {
        @Override
        public void onPinchZoomEnd() {

        }

        @Override
        public void onPinchZoomBegin() {

        }

        @Override
        public void onZoomChanged(final int degree) {

        }
    };

    /**
     * Brackets each capture with start and finish notifications to the host and hands the picture
     * to the subclass's onPictureTaken.
     */
    private MTCamera.OnTakeJpegPictureListener takePictureListener = new MTCamera.OnTakeJpegPictureListener() {
        @Override
        protected void onTakePictureStart(@NonNull final MTCamera camera, @NonNull final MTCamera.CameraInfo info) {
            if (fragmentListener != null) {
                fragmentListener.onTakePictureStart();
            }
        }

        @Override
        protected void onTakePictureEnd(@NonNull final MTCamera camera, @NonNull final MTCamera.CameraInfo info) {
            if (fragmentListener != null) {
                fragmentListener.onTakePictureFinish();
            }
        }

        @Override
        protected void onPictureTaken(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info, @NonNull MTCamera.PictureInfo pictureInfo) {
            AccountSdkBaseCameraFragment.this.onPictureTaken(info, pictureInfo);
        }
    };

    private MTCamera.OnPreviewFrameListener previewFrameListener = new MTCamera.OnPreviewFrameListener() {
        @Override
        protected void onPreviewFrame(@NonNull final MTCamera camera, @NonNull final MTCamera.CameraInfo info, final byte[] data) {
        }
    };

    /**
     * Every gesture callback only logs, and those returning a boolean return false.
     */
    private MTCamera.OnGestureDetectedListener gestureListener = new MTCamera.OnGestureDetectedListener() {
        @Override
        public boolean onTap(final MotionEvent event, final MotionEvent originalEvent) {
            AccountSdkLog.debug("onTap");
            return false;
        }

        @Override
        protected void onSingleTap(final MotionEvent event, final MotionEvent originalEvent, final boolean inDisplayArea) {
            AccountSdkLog.debug("onSingleTap: inDisplayArea=" + inDisplayArea);
        }

        @Override
        protected boolean onFlingFromLeftToRight(final MotionEvent event, final MotionEvent originalEvent, final float flingDistanceX, final float flingDistanceY) {
            AccountSdkLog.debug("onFlingFromLeftToRight");
            return false;
        }

        @Override
        protected boolean onFlingFromRightToLeft(final MotionEvent event, final MotionEvent originalEvent, final float flingDistanceX, final float flingDistanceY) {
            AccountSdkLog.debug("onFlingFromRightToLeft");
            return false;
        }

        @Override
        public boolean onMajorFingerDown(final MotionEvent event) {
            AccountSdkLog.debug("onMajorFingerDown");
            return false;
        }

        @Override
        public boolean onDown(final MotionEvent event) {
            AccountSdkLog.debug("onDown");
            return false;
        }

        @Override
        protected boolean onMajorFingerUp(final MotionEvent event) {
            AccountSdkLog.debug("onMajorFingerUp");
            return false;
        }
    };

    /*在AccountSdkBaseCameraFragment中，需要申请一个Camera权限*/
    private MTCamera.OnCameraPermissionDeniedListener permissionDeniedListener = new MTCamera.OnCameraPermissionDeniedListener() {
        // Partial and total denial reach the host the same way, as onCameraUnavailable(null); the
        // list of denied programs is not forwarded.
        @Override
        protected void onPermissionDenied(@NonNull List<MTCamera.SecurityProgram> programs) {
            if (fragmentListener != null) {
                fragmentListener.onCameraUnavailable(null);
            }
        }

        @Override
        protected void onPermissionDeniedAll() {
            if (fragmentListener != null) {
                fragmentListener.onCameraUnavailable(null);
            }
        }
    };

    /**
     * Sets the flash mode to OFF; toggleTorch is its only caller.
     */
    private void turnOffFlash() {
        camera.setFlashMode(MTCamera.FlashMode.OFF);
    }

    public MTCamera.CameraInfo getCameraInfo() {
        return this.cameraInfo;
    }

    /**
     * Returns whether the torch is now on, or false when info is missing, flash is unsupported or
     * the camera is not ready. The branch is chosen from cameraInfo.getDefaultFlashMode(): if that
     * equals TORCH the flash is set to OFF and false is returned, otherwise TORCH is set and true
     * is returned.
     */
    public boolean toggleTorch() {
        if (cameraInfo != null && cameraInfo.isFlashSupported() && cameraReady) {
            final MTCamera.FlashMode mode = cameraInfo.getDefaultFlashMode();
            if (MTCamera.FlashMode.TORCH.equals(mode)) {
                turnOffFlash();
                return false;
            } else {
                /*开启闪光灯*/
                turnOnTorch();
                return true;
            }
        }
        return false;
    }

    /**
     * Sets TORCH directly, without the readiness and flash-support checks that toggleTorch makes
     * first.
     */
    public void turnOnTorch() {
        camera.setFlashMode(MTCamera.FlashMode.TORCH);
    }

    /**
     * A busy camera silently drops the request, while a camera that has not opened yet reports
     * onCameraUnavailable(null) to the host; only when neither applies does the capture start,
     * optionally focusing first.
     */
    public void takePicture(final boolean autoFocusBeforeTake) {
        if (camera.isCameraBusy()) {
            return;
        }

        if (!cameraReady) {
            if (fragmentListener != null) {
                fragmentListener.onCameraUnavailable(null);
            }
            return;
        }

        camera.takePicture(autoFocusBeforeTake);
    }

    /*创建相机*/
    private MTCamera createCamera() {
        // Binds the camera to this fragment's account_camera_layout container with a
        // SurfaceHolder-based preview and registers every listener field on the builder except
        // pinchZoomListener.
        final MTCamera.Builder builder = new MTCamera.Builder(this, SurfaceHolder.class, R.id.account_camera_layout);
        builder.setStateListener(cameraStateListener);
        builder.setTakeJpegListener(takePictureListener);
        builder.setPreviewFrameListener(previewFrameListener);
        builder.setGestureListener(gestureListener);
        builder.setPermissionListener(permissionDeniedListener);

        // cameraFacing is read only here, so changing the field after onCreate does not affect the
        // camera already built.
        builder.setCameraConfig(new AccountSdkCameraConfig(cameraFacing));
        builder.setFlag(true);
        builder.addComponent(new MTSurfaceViewAgent());
        // The focus area is 80dp converted to pixels and is used as both width and height; touch
        // focuses only, while auto focus also meters.
        int focusArea = DeviceUtils.dpToPx(80.0F);
        builder.addComponent(new MTCameraFocusManager.Builder(focusArea, focusArea)
                .setFocusViewId(R.id.account_camera_focus_view)
                .setTouchFocusAction(MTCameraFocusManager.Action.FOCUS_ONLY, false)
                .setAutoFocusAction(MTCameraFocusManager.Action.FOCUS_AND_METERING, true)
                .build());
        return builder.build();
    }

    /**
     * Fails fast with a RuntimeException if the host context does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            fragmentListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // The camera must exist before camera.onCreate and before the permission dialog, because
        // the dialog's result is forwarded to this same instance.
        camera = createCamera();
        camera.onCreate(bundle);
        final FragmentActivity activity = getActivity();
        // Only an explicit PERMISSION_DENIED shows the dialog; with the permission granted nothing
        // more happens here.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            List<AccountPermissionBean> permissionBeanList = new ArrayList<>();
            permissionBeanList.add(new AccountPermissionBean(Manifest.permission.CAMERA, getString(R.string.account_camera_permission_title), getString(R.string.account_camera_permission_desc, AccountSdkAppUtils.getAppName(activity))));
            // The dialog describes the CAMERA permission with a title and a description that
            // includes the app name, and its callback routes to onPermissionResult.
            new RequestPermissionDialogFragment(permissionBeanList, (permissionList, grantResults) -> onPermissionResult(permissionList, grantResults)).show(activity.getSupportFragmentManager(), "RequestPermissionDialogFragment");
        }

    }

    /**
     * Only the first grant result is inspected: grantResults of {PERMISSION_DENIED} notifies
     * onCameraUnavailable(null), while an empty array notifies nothing. Either way the results are
     * then passed on to the camera under request code 1, for the CAMERA permission alone.
     */
    private void onPermissionResult(List permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (fragmentListener != null) {
                fragmentListener.onCameraUnavailable(null);
            }

        }
        camera.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, grantResults);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.accountsdk_camera_fragment, container, false);
    }

    /**
     * Camera teardown runs after the fragment's own onDestroy, so a subclass that calls
     * super.onDestroy first finds the camera already destroyed during its own cleanup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        camera.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the reference keeps later camera callbacks from reaching a detached host.
        fragmentListener = null;
    }

    /**
     * This override and those below call super first and then the matching camera method, keeping
     * the camera in step with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();

        camera.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        camera.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets the camera write its own state into the same bundle it later receives in onCreate.
        camera.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        camera.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        camera.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The camera receives the view only here, after onCreateView has inflated
        // accountsdk_camera_fragment.
        camera.onViewCreated(view, savedInstanceState);
    }

    /*供子类Fragment回调执行*/
    abstract void onPictureTaken(@NonNull MTCamera.CameraInfo info, @NonNull MTCamera.PictureInfo pictureInfo);

    /*监听相机和页面交互*/
    public interface OnFragmentInteractionListener {
        /**
         * Called after cameraInfo and cameraReady have been updated.
         */
        void onCameraOpened(@NonNull MTCamera.CameraInfo info);

        void onCameraClosed();

        void onTakePictureStart();

        void onTakePictureFinish();

        /*没有相机权限或相机未就绪*/
        void onCameraUnavailable(List<MTCamera.SecurityProgram> list);
    }
}
