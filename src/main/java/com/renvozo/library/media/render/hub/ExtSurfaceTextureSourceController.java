/*
 * Implements the caller-facing external camera source controller by logging each call and
 * delegating to an MTRenderHubImpl. Sync-effect switches for RGBA and preview frames go to the hub
 * itself, while source size, preview mirroring and adaptive preview mode go to the hub's external
 * camera source controller. Camera open also tells node observers that the source stream has
 * started; start-preview, preview-started and close only log. As a RenderNodesHolder it is what
 * ExtSurfaceTextureOutputReceiver casts back to reach this node's observers.
 */
package com.renvozo.library.media.render.hub;

import com.renvozo.library.media.camera.basecamera.CameraInfoManager;
import com.renvozo.library.media.camera.hub.MTRenderHubImpl;
import com.renvozo.library.media.camera.hub.source.surface.MTExtCameraSourceController;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.observer.NodesPipelineSourceStreamObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.util.Logger;

import java.util.ArrayList;

public final class ExtSurfaceTextureSourceController extends BaseNodesObject
        implements MTExtCameraSourceController, RenderNodesHolder {
    public final MTRenderHubImpl renderHub;

    public ExtSurfaceTextureSourceController(MTRenderHubImpl renderHub) {
        this.renderHub = renderHub;
    }

    @Override
    public void setEnableSyncTextureEffectOnRgba(boolean enable) {
        if (Logger.isEnabled()) {
            Logger.log("MTExtSurfaceTextureSourceControllerImpl", "[MTEXTCamera]setEnableSyncTextureEffectOnRgba:" + enable);
        }
        renderHub.setEnableSyncTextureEffectOnRgba(enable);
    }

    @Override
    public void onCameraOpen(String cameraId) {
        if (Logger.isEnabled()) {
            Logger.log("MTExtSurfaceTextureSourceControllerImpl", "[MTEXTCamera]onCameraOpen:" + cameraId);
        }
        // Preview effects are switched on for a front-facing camera id and off otherwise, so each
        // open re-derives the setting from the camera being opened.
        renderHub.getExtCameraSourceController().setEnableSyncTextureEffectOnPreview(CameraInfoManager.isFrontFacing(cameraId));
        // Stream-start observers are notified after the effect setting is applied; a null observer
        // list is treated as empty.
        ArrayList<NodesObserver> observers = this.getNodesServer().getNodesObservers();
        final int count = observers == null ? 0 : observers.size();
        for (int i = 0; i < count; i++) {
            if (observers.get(i) instanceof NodesPipelineSourceStreamObserver) {
                ((NodesPipelineSourceStreamObserver) observers.get(i)).onSourceStreamStart();
            }
        }
    }

    @Override
    public void onCameraStartPreview() {
        if (Logger.isEnabled()) {
            Logger.log("MTExtSurfaceTextureSourceControllerImpl", "[MTEXTCamera]onCameraStartPreview");
        }
    }

    @Override
    public void setSourceSize(int w, int h) {
        if (Logger.isEnabled()) {
            Logger.log("MTExtSurfaceTextureSourceControllerImpl", "[MTEXTCamera]setSourceSize w:" + w + " h:" + h);
        }
        // Passes w and h unchanged; any checking is left to the hub's external camera source
        // controller.
        renderHub.getExtCameraSourceController().setSourceSize(w, h);
    }

    @Override
    public void setEnableSyncTextureEffectOnPreviewFrame(boolean enable) {
        if (Logger.isEnabled()) {
            Logger.log("MTExtSurfaceTextureSourceControllerImpl", "[MTEXTCamera]setEnableSyncTextureEffectOnPreviewFrame:" + enable);
        }
        renderHub.setEnableSyncTextureEffectOnPreviewFrame(enable);
    }

    @Override
    public void setPreviewMirror(boolean mirror) {
        if (Logger.isEnabled()) {
            Logger.log("MTExtSurfaceTextureSourceControllerImpl", "[MTEXTCamera]setPreviewMirror:" + mirror);
        }
        renderHub.getExtCameraSourceController().setPreviewMirror(mirror);
    }

    @Override
    public void setEnableAdapterPreviewMode(int mode) {
        if (Logger.isEnabled()) {
            Logger.log("MTExtSurfaceTextureSourceControllerImpl", "[MTEXTCamera]setEnableAdapterPreviewMode:" + mode);
        }
        renderHub.getExtCameraSourceController().setEnableAdapterPreviewMode(mode);
    }

    @Override
    public void onCameraClose() {
        if (Logger.isEnabled()) {
            Logger.log("MTExtSurfaceTextureSourceControllerImpl", "[MTEXTCamera]onCameraClose");
        }
    }

    /**
     * Logs the same message as onCameraStartPreview and does nothing else.
     */
    @Override
    public void onCameraPreviewStarted() {
        if (Logger.isEnabled()) {
            Logger.log("MTExtSurfaceTextureSourceControllerImpl", "[MTEXTCamera]onCameraStartPreview");
        }
    }
}
