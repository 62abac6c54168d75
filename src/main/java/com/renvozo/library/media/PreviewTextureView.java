/*
 * Registers itself as its own surface texture listener. It forwards availability and size changes
 * as onSurfaceChanged, and destruction as onSurfaceDestroyed, to the preview callback set on it.
 */
package com.renvozo.library.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.CameraPreview;

/**
 * The preview as a TextureView: its surface texture is handed to the preview callback.
 */
public class PreviewTextureView extends TextureView implements CameraPreview, TextureView.SurfaceTextureListener {
    /**
     * Null until setPreviewCallback is called; events before then are dropped, so a texture that
     * became available earlier is not reported again.
     */
    private CameraPreviewCallback callback;

    public PreviewTextureView(Context context) {
        this(context, null);
    }

    public PreviewTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    @Override
    public void setPreviewCallback(CameraPreviewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        if (callback != null) {
            callback.onSurfaceChanged(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        if (callback != null) {
            callback.onSurfaceChanged(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (callback != null) {
            callback.onSurfaceDestroyed(surface);
        }
        // Returning true lets the TextureView release the SurfaceTexture after this call, so the
        // callback must stop using it here.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }
}
