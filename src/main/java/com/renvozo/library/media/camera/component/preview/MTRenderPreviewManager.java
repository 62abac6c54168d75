package com.renvozo.library.media.camera.component.preview;

import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.renvozo.library.media.camera.CameraPreview;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesRequestCameraLayoutObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesResetFirstFrameObserver;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraLayoutObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;

/**
 * Shows the pipeline's frames on the camera screen: when the camera layout is made, a preview view
 * is made in it, and its surface goes to a screen receiver that the pipeline draws every frame
 * into, within the display rect the layout gives. Rendering to the screen can be paused while the
 * camera keeps running.
 */
public class MTRenderPreviewManager implements NodesCameraLayoutObserver, NodesDisplayRectObserver,
        CameraPreview.CameraPreviewCallback, InternalNodesRequestCameraLayoutObserver,
        InternalNodesResetFirstFrameObserver {
    private final MTCameraContainer container;
    private final int instanceId;
    private final ProcessPipeline pipeline;
    private final ScreenTextureOutputReceiver receiver = new ScreenTextureOutputReceiver();
    private final Object globalOption;
    private final Object mediaOption;
    private final Object commonOption;
    private final Object cameraOption;
    private final boolean previewNodesEnabled;
    private NodesServer nodesServer;
    private volatile boolean renderPaused;

    protected MTRenderPreviewManager(Builder builder) {
        this.container = builder.container;
        this.instanceId = builder.instanceId;
        this.pipeline = builder.pipeline;
        this.globalOption = builder.globalOption;
        this.mediaOption = builder.mediaOption;
        this.commonOption = builder.commonOption;
        this.cameraOption = builder.cameraOption;
        this.previewNodesEnabled = builder.previewNodesEnabled;
        pipeline.setOutputReceiver(receiver);
    }

    /**
     * The hub's parts that wait for the first frame shown (the camera source's render binder,
     * which tells the camera) hear it from the screen receiver.
     */
    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
        for (Object nodes : nodesServer.getAllNodes()) {
            if (nodes instanceof AbsRenderManager.FirstFrameRenderCallback) {
                receiver.addFirstFrameRenderCallback((AbsRenderManager.FirstFrameRenderCallback) nodes);
            }
        }
    }

    public ScreenTextureOutputReceiver getReceiver() {
        return receiver;
    }

    public MTCameraContainer getContainer() {
        return container;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public boolean isPreviewNodesEnabled() {
        return previewNodesEnabled;
    }

    /** Frames are no longer drawn to the screen (the last one stays). */
    public void pauseRender() {
        renderPaused = true;
        receiver.setEnableRenderToScreen(false);
    }

    public void resumeRender() {
        renderPaused = false;
        receiver.setEnableRenderToScreen(true);
    }

    public boolean isRenderPaused() {
        return renderPaused;
    }

    /** The layout the preview is shown in: the container's, by the id the hub was built with. */
    @Override
    public MTCameraLayout requestCameraLayout(MTSurfaceView surfaceView) {
        return container.findCameraLayout();
    }

    @Override
    public void onCameraLayoutCreated(MTCameraLayout cameraLayout) {
        cameraLayout.createPreviewView(this);
    }

    /** Frames are drawn within the display rect, from the first one shown in it on. */
    @Override
    public void onValidRectChange(RectF validDisplayRect, boolean isDisplayRectChanged, Rect displayRect,
                                  boolean isCropRectChanged, Rect cropRect) {
        if (displayRect == null) {
            return;
        }
        receiver.setDisplayRect(displayRect);
        receiver.setFirstFrameRenderStatus(true, new ScreenTextureOutputReceiver.RectHolder(displayRect));
        if (validDisplayRect != null) {
            receiver.setContentRect(validDisplayRect);
        }
    }

    /** Each new preview (after a switch, or when the screen comes back) reports its first frame shown. */
    @Override
    public void onPreviewReady() {
        receiver.updateFirstFrameStatus(true);
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder surface) {
        Rect frame = surface.getSurfaceFrame();
        receiver.setScreenSize(frame.width(), frame.height());
        receiver.attachSurface(surface.getSurface());
    }

    @Override
    public void onSurfaceChanged(SurfaceTexture surface) {
        receiver.attachSurface(surface);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder surface) {
        receiver.detachSurface(surface.getSurface(), true);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceTexture surface) {
        receiver.detachSurface(surface, true);
    }

    public static class Builder {
        private final MTCameraContainer container;
        private final int instanceId;
        private final ProcessPipeline pipeline;
        private Object globalOption;
        private Object mediaOption;
        private Object commonOption;
        private Object cameraOption;
        private boolean previewNodesEnabled;

        public Builder(MTCameraContainer container, int instanceId, ProcessPipeline pipeline) {
            this.container = container;
            this.instanceId = instanceId;
            this.pipeline = pipeline;
        }

        public Builder setGlobalOption(Object option) {
            this.globalOption = option;
            return this;
        }

        public Builder setMediaOption(Object option) {
            this.mediaOption = option;
            return this;
        }

        public Builder setCommonOption(Object option) {
            this.commonOption = option;
            return this;
        }

        public Builder setCameraOption(Object option) {
            this.cameraOption = option;
            return this;
        }

        public Builder setPreviewNodesEnabled(boolean enabled) {
            this.previewNodesEnabled = enabled;
            return this;
        }

        public MTRenderPreviewManager build() {
            return new MTRenderPreviewManager(this);
        }
    }
}
