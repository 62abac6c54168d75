/*
 * Presents the preview as a SurfaceView that registers itself as its own holder's callback. It
 * forwards surface size changes and destruction to whichever preview callback was set, and ignores
 * surface creation.
 */
package com.renvozo.library.media.camera.component.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.CameraPreview;

/**
 * The preview as a SurfaceView: its holder is handed to the preview callback.
 */
public class MTSurfaceView extends SurfaceView implements CameraPreview, SurfaceHolder.Callback {
    private CameraPreviewCallback callback;

    public MTSurfaceView(Context context) {
        this(context, null);
    }

    public MTSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering in the two-argument constructor covers both constructors, so every instance
        // reports its surface; events that arrive before setPreviewCallback are dropped by the
        // null checks below.
        getHolder().addCallback(this);
    }

    @Override
    public void setPreviewCallback(CameraPreviewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        if (callback != null) {
            callback.onSurfaceChanged(holder);
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        if (callback != null) {
            callback.onSurfaceDestroyed(holder);
        }
    }
}
