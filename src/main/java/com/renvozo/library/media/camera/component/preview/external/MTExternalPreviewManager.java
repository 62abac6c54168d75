/*
 * Draws the pipeline's frames onto a surface the app supplies, through a screen receiver of its
 * own that it registers as the pipeline's output receiver. Drawing is switched on only while the
 * preview has been started, is not paused and has a surface. Every state change recomputes this
 * through updateRender, under this object's lock. Each surface gets a custom rect that covers it
 * whole.
 */
package com.renvozo.library.media.camera.component.preview.external;

import android.graphics.Rect;

import com.renvozo.library.media.camera.component.preview.ScreenTextureOutputReceiver;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;

/**
 * Shows the pipeline's frames on the app's own surface: a screen receiver of the pipeline draws each
 * frame on it, whole, while the preview is started and not paused.
 */
public class MTExternalPreviewManager implements MTExternalPreviewController, Nodes {
    private final ProcessPipeline pipeline;
    private final ScreenTextureOutputReceiver receiver = new ScreenTextureOutputReceiver();
    private NodesServer nodesServer;
    private Object surface;
    private boolean started;
    private boolean paused;

    public MTExternalPreviewManager(ProcessPipeline pipeline) {
        this.pipeline = pipeline;
        // Display-rect use is turned off in favour of the per-surface custom rect, and nothing is
        // drawn until both start and a surface have arrived.
        receiver.setUseDisplayRect(false);
        receiver.setEnableRenderToScreen(false);
        pipeline.setOutputReceiver(receiver);
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    @Override
    public synchronized void setPreviewSurface(Object surface, int width, int height) {
        // The old surface is detached first, so replacing one never leaves two attached; passing
        // null only detaches and stops drawing.
        if (this.surface != null) {
            receiver.detachSurface(this.surface, true);
        }
        this.surface = surface;
        if (surface != null) {
            receiver.setScreenSize(width, height);
            receiver.setCustomDisplayRect(new Rect(0, 0, width, height));
            receiver.attachSurface(surface);
        }
        updateRender();
    }

    public synchronized void start() {
        started = true;
        paused = false;
        updateRender();
    }

    public synchronized void pause() {
        paused = true;
        updateRender();
    }

    public synchronized void resume() {
        paused = false;
        updateRender();
    }

    @Override
    public synchronized boolean isPreviewing() {
        return started && !paused && surface != null;
    }

    public ScreenTextureOutputReceiver getReceiver() {
        return receiver;
    }

    private void updateRender() {
        receiver.setEnableRenderToScreen(isPreviewing());
    }
}
