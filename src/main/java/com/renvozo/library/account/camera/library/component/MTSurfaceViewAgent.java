/*
 * A camera component that, once the layout exists, adds one SurfaceView at index 0 of the layout,
 * beneath its other children, and registers on the view's holder so that each surface creation,
 * change and destruction is forwarded to the component's camera. MTCameraLayout's onLayout then
 * moves that child onto its surface rect.
 */
package com.renvozo.library.account.camera.library.component;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.MTCameraComponent;
import com.renvozo.library.account.camera.library.MTCameraLayout;

/** Puts a SurfaceView under the camera layout and hands its surface to the camera as it comes and goes. */
public class MTSurfaceViewAgent extends MTCameraComponent implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;

    @Override
    public void onViewCreated(@NonNull MTCameraLayout layout, @Nullable Bundle savedInstanceState) {
        // The null check keeps a single surface view if onViewCreated runs more than once.
        if (surfaceView == null) {
            surfaceView = new SurfaceView(layout.getContext());
            surfaceView.getHolder().addCallback(this);
            // Index 0 keeps overlays such as the focus view above the preview; the MATCH_PARENT
            // size holds only until the layout's surface rect is non-empty.
            layout.addView(surfaceView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Surface events that come before setCamera are dropped, and the camera receives only the
        // holder, never the format or size arguments.
        MTCamera camera = getCamera();
        if (camera != null) {
            camera.onSurfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        MTCamera camera = getCamera();
        if (camera != null) {
            camera.onSurfaceChanged(holder);
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        MTCamera camera = getCamera();
        if (camera != null) {
            camera.onSurfaceDestroyed(holder);
        }
    }
}
