package com.renvozo.library.account.camera.library;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * A part added to a camera through MTCamera.Builder.addComponent: it is handed the camera, the
 * context and the other parts, and hears the camera's lifecycle, its opening and the layout's taps.
 */
public abstract class MTCameraComponent {
    private MTCamera camera;
    private Context context;
    private List<MTCameraComponent> components;

    public void setCamera(MTCamera camera) {
        this.camera = camera;
    }

    public MTCamera getCamera() {
        return camera;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setComponents(List<MTCameraComponent> components) {
        this.components = components;
    }

    public List<MTCameraComponent> getComponents() {
        return components;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    /** The camera's view exists: layout is the camera layout found in it. */
    public void onViewCreated(@NonNull MTCameraLayout layout, @Nullable Bundle savedInstanceState) {
    }

    public void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
    }

    /** A single tap on the preview at the event's point; true when the component used it. */
    public boolean onTap(@NonNull MTCameraLayout layout, MotionEvent event) {
        return false;
    }

    public void onDestroy() {
    }
}
