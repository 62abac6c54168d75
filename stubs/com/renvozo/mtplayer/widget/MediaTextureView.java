// Stand-in for the native player SDK's TextureView render view: the player draws into a Surface
// of its SurfaceTexture; size and aspect ratio scale the view's transform.
package com.renvozo.mtplayer.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class MediaTextureView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
    private MTVideoPlayer player;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;
    private int sarNum = 1;
    private int sarDen = 1;

    public MediaTextureView(Context context) {
        this(context, null);
    }

    public MediaTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    @Override
    public void setPlayer(MTVideoPlayer player) {
        this.player = player;
        if (surface != null) player.setSurface(surface);
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updateTransform();
    }

    @Override
    public void setVideoSampleAspectRatio(int num, int den) {
        sarNum = num > 0 ? num : 1;
        sarDen = den > 0 ? den : 1;
        updateTransform();
    }

    @Override
    public boolean isSurfaceAvailable() {
        return surface != null;
    }

    @Override
    public void release() {
        if (surface != null) surface.release();
        surface = null;
        player = null;
    }

    /** Fits the video (with its sample aspect ratio) inside the view. */
    private void updateTransform() {
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) return;
        float videoAspect = videoWidth * (float) sarNum / sarDen / videoHeight;
        float viewAspect = getWidth() / (float) getHeight();
        Matrix matrix = new Matrix();
        if (videoAspect > viewAspect) {
            matrix.setScale(1f, viewAspect / videoAspect, getWidth() / 2f, getHeight() / 2f);
        } else {
            matrix.setScale(videoAspect / viewAspect, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
        updateTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        boolean release = player == null || player.onSurfaceTextureDestroying(texture);
        if (player != null) player.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        return release;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
