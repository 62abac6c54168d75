/*
 * Forwards each container lifecycle and permission callback to the bound MTCamera, and drops it
 * while no camera is bound. The container argument is never handed on. Each callback reads the
 * volatile camera field once into a local and uses only that copy, so bindCamera may rebind or
 * clear the camera from another thread at any time. Binding the server does nothing here.
 */
package com.renvozo.library.media.camera.confirmhelper;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesPermissionObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;

/**
 * Hands the container's lifecycle and permission results on to the camera it is bound to: the
 * camera opens on create/start, previews on resume and closes on stop/destroy.
 */
public class NormalCameraProxy implements NodesUiStatusObserver, NodesPermissionObserver {
    /**
     * Volatile and nullable; null means every callback is a no-op.
     */
    @Nullable
    private volatile MTCamera camera;

    /**
     * Binding a new camera does not replay earlier callbacks to it, so a camera bound after
     * onCreate or onStart starts from the next event only.
     */
    public void bindCamera(@Nullable MTCamera camera) {
        this.camera = camera;
    }

    @Nullable
    public MTCamera getCamera() {
        return camera;
    }

    /**
     * Intentionally empty: this proxy has no use for the nodes server.
     */
    @Override
    public void bindServer(NodesServer nodesServer) {
    }

    @Override
    public void onCreate(MTCameraContainer container, Bundle savedInstanceState) {
        // Reading the field once keeps the null check and the call on the same object, even if
        // bindCamera(null) runs in between.
        MTCamera current = camera;
        if (current != null) {
            current.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(MTCameraContainer container, Bundle savedInstanceState) {
        MTCamera current = camera;
        if (current != null) {
            // The first argument is always null here; the container is not passed to the camera.
            current.onViewCreated(null, savedInstanceState);
        }
    }

    @Override
    public void onStart(MTCameraContainer container) {
        MTCamera current = camera;
        if (current != null) {
            current.onStart();
        }
    }

    @Override
    public void onResume(MTCameraContainer container) {
        MTCamera current = camera;
        if (current != null) {
            current.onResume();
        }
    }

    @Override
    public void onPause(MTCameraContainer container) {
        MTCamera current = camera;
        if (current != null) {
            current.onPause();
        }
    }

    @Override
    public void onStop(MTCameraContainer container) {
        MTCamera current = camera;
        if (current != null) {
            current.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(MTCameraContainer container, Bundle outState) {
        MTCamera current = camera;
        if (current != null) {
            current.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy(MTCameraContainer container) {
        MTCamera current = camera;
        if (current != null) {
            // After this the camera stays bound; clearing it is left to a bindCamera(null) call.
            current.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MTCamera current = camera;
        if (current != null) {
            current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
