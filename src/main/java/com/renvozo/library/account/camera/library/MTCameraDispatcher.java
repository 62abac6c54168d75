/*
 * Extends the camera implementation so that each lifecycle, camera, picture, permission and
 * gesture event first runs the inherited handling and then fans out to what the builder supplied:
 * its state, picture, preview-frame, permission and gesture listeners, each optional and skipped
 * when null, and its component list in order. The camera layout is looked up by builder.cameraId
 * in the container each time it is needed rather than held. Components get the layout at onCreate
 * if the container's view already exists, or at onViewCreated, and get taps only while the layout
 * can be found.
 */
package com.renvozo.library.account.camera.library;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.camera.library.basecamera.BaseCamera;
import com.renvozo.library.account.camera.library.basecamera.CameraInfoImpl;
import com.renvozo.library.account.camera.library.basecamera.StateCamera;

import java.util.List;

/**
 * The camera MTCamera.Builder builds: MTCameraImpl's logic, handing its events on to the
 * builder's listeners and components (camera opened and closed, the picture, preview frames,
 * permission denials, taps on the layout).
 */
class MTCameraDispatcher extends MTCameraImpl {
    /**
     * Kept after construction because every dispatch reads the builder's listeners and component
     * list at the moment of the event.
     */
    private final MTCamera.Builder builder;

    MTCameraDispatcher(@NonNull StateCamera stateCamera, @NonNull MTCamera.Builder builder) {
        super(stateCamera, builder);
        this.builder = builder;
    }

    @Nullable
    private MTCameraLayout findLayout() {
        // Null when no view has the id or it is another kind of view, so callers skip layout work
        // instead of failing.
        View view = getContainer().findViewById(builder.cameraId);
        return view instanceof MTCameraLayout ? (MTCameraLayout) view : null;
    }

    @Override
    public void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        for (MTCameraComponent component : builder.components) {
            component.onCreate(state);
        }
        // When the container's view already exists at create time the layout is handed out here;
        // otherwise it waits for onViewCreated. If both paths find it, components hear
        // onViewCreated twice, which MTSurfaceViewAgent tolerates through its null check.
        MTCameraLayout layout = getContainer().isViewCreated() ? findLayout() : null;
        if (layout != null) {
            onLayoutReady(layout, state);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MTCameraLayout layout = findLayout();
        if (layout != null) {
            onLayoutReady(layout, savedInstanceState);
        }
    }

    /**
     * Binds the gesture listener to the layout before any component hears onViewCreated, then
     * tells the components in list order.
     */
    private void onLayoutReady(@NonNull MTCameraLayout layout, @Nullable Bundle state) {
        if (builder.gestureListener != null) {
            builder.gestureListener.setLayout(layout);
        }
        for (MTCameraComponent component : builder.components) {
            component.onViewCreated(layout, state);
        }
    }

    @Override
    public void onDestroy() {
        // Inherited teardown runs before any component hears onDestroy.
        super.onDestroy();
        for (MTCameraComponent component : builder.components) {
            component.onDestroy();
        }
    }

    @Override
    public void onCameraOpened(BaseCamera camera, @NonNull CameraInfoImpl cameraInfo) {
        // Inherited handling first, then the state listener, then each component in list order,
        // all given this dispatcher as the camera.
        super.onCameraOpened(camera, cameraInfo);
        if (builder.stateListener != null) {
            builder.stateListener.onCameraOpened(this, cameraInfo);
        }
        for (MTCameraComponent component : builder.components) {
            component.onCameraOpened(this, cameraInfo);
        }
    }

    @Override
    public void onCameraClosed(BaseCamera camera) {
        super.onCameraClosed(camera);
        // The close is reported only while camera info can still be read; with null info the state
        // listener hears nothing.
        CameraInfo info = getCameraInfo();
        if (builder.stateListener != null && info != null) {
            builder.stateListener.onCameraClosed(this, info);
        }
    }

    @Override
    public void takePicture(boolean focus) {
        CameraInfo info = getCameraInfo();
        // The start notice is sent only when a capture is allowed and info exists, yet
        // super.takePicture runs in every case.
        if (builder.takeJpegListener != null && info != null && canTakePicture()) {
            builder.takeJpegListener.onTakePictureStart(this, info);
        }
        super.takePicture(focus);
    }

    @Override
    public void onPictureInfo(MTCamera.PictureInfo pictureInfo) {
        // The picture data reaches the listener through its onPictureTaken, while this class's own
        // onPictureTaken is mapped to onTakePictureEnd.
        super.onPictureInfo(pictureInfo);
        CameraInfo info = getCameraInfo();
        if (builder.takeJpegListener != null && info != null) {
            builder.takeJpegListener.onPictureTaken(this, info, pictureInfo);
        }
    }

    @Override
    public void onPictureTaken() {
        super.onPictureTaken();
        CameraInfo info = getCameraInfo();
        if (builder.takeJpegListener != null && info != null) {
            builder.takeJpegListener.onTakePictureEnd(this, info);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        super.onPreviewFrame(data);
        CameraInfo info = getCameraInfo();
        // The same frame array given to the inherited handler is passed on; frames arriving with
        // no camera info are not reported.
        if (builder.previewFrameListener != null && info != null) {
            builder.previewFrameListener.onPreviewFrame(this, info, data);
        }
    }

    @Override
    protected void onDoubtfulSecurityPrograms(@NonNull List<SecurityProgram> securityPrograms) {
        super.onDoubtfulSecurityPrograms(securityPrograms);
        // Doubtful security programs are reported as onPermissionDenied with their list; a plain
        // camera denial below maps to onPermissionDeniedAll.
        if (builder.permissionListener != null) {
            builder.permissionListener.onPermissionDenied(securityPrograms);
        }
    }

    @Override
    protected void onCameraPermissionDenied() {
        super.onCameraPermissionDenied();
        if (builder.permissionListener != null) {
            builder.permissionListener.onPermissionDeniedAll();
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // MTCameraLayout's detector ignores this answer and claims every down itself.
        return builder.gestureListener != null && builder.gestureListener.onDown(event);
    }

    @Override
    public boolean onTap(MotionEvent e, MotionEvent event) {
        // e is the up event and event the matching down, or e itself when no down was recorded, as
        // MTCameraLayout passes them. Components see only e, and every component runs even after
        // one has handled the tap, since |= does not short-circuit.
        boolean handled = false;
        MTCameraLayout layout = findLayout();
        if (layout != null) {
            for (MTCameraComponent component : builder.components) {
                handled |= component.onTap(layout, e);
            }
        }
        if (builder.gestureListener != null) {
            builder.gestureListener.onTap(new PointF(e.getX(), e.getY()), e);
            // The flag tells the listener whether the up point lies inside the display rect, and
            // is false whenever the layout can't be found.
            builder.gestureListener.onSingleTap(e, event, layout != null && layout.isInDisplayArea(e));
            // The single | makes both listener calls run on each tap; either returning true marks
            // the tap handled.
            handled |= builder.gestureListener.onTap(e, event) | builder.gestureListener.onSingleTapUp(e);
        }
        return handled;
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent event) {
        // The same non-short-circuiting | runs both onMajorFingerDown and onTouchDown on every
        // first-finger down.
        return builder.gestureListener != null && (builder.gestureListener.onMajorFingerDown(event) | builder.gestureListener.onTouchDown(event));
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent event) {
        return builder.gestureListener != null && (builder.gestureListener.onMajorFingerUp(event) | builder.gestureListener.onTouchUp(event));
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (builder.gestureListener != null) {
            // onSwipe runs with true for left to right before the fling call, but only the fling
            // call's result is returned.
            builder.gestureListener.onSwipe(e1, e2, true);
        }
        return builder.gestureListener != null && builder.gestureListener.onFlingFromLeftToRight(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Same as the opposite fling, with false marking a right-to-left swipe.
        if (builder.gestureListener != null) {
            builder.gestureListener.onSwipe(e1, e2, false);
        }
        return builder.gestureListener != null && builder.gestureListener.onFlingFromRightToLeft(e1, e2, velocityX, velocityY);
    }
}
