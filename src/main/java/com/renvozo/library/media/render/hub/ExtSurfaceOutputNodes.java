/*
 * Wires a surface output stage into the node system. The constructor creates one
 * ExtSurfaceTextureOutputReceiver and registers a controller wrapping it in the shared controller
 * map under MTExtSurfaceOutputController.class, so callers can later hand it an output
 * SurfaceTexture. onViewCreated attaches the same receiver to the process pipeline,
 * setSourceController gives it the source node whose observers receive read-back pixel data, and
 * first-frame callbacks are appended to its list. The remaining lifecycle hooks do nothing.
 */
package com.renvozo.library.media.render.hub;

import android.os.Bundle;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.component.IMTFirstFrameRenderProvider;
import com.renvozo.library.media.camera.hub.output.surface.MTExtSurfaceOutputController;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.source.BaseController;

import java.util.Map;

/**
 * Surface输出节点，注册MTExtSurfaceOutputController控制器，并提供首帧渲染回调
 */
public final class ExtSurfaceOutputNodes extends BaseNodesObject implements NodesUiStatusObserver, IMTFirstFrameRenderProvider {
    public final ExtSurfaceTextureOutputReceiver surfaceReceiver;
    public final ProcessPipeline processPipeline;

    public ExtSurfaceOutputNodes(ProcessPipeline processPipeline, Map<Class<?>, BaseController> controllerMap) {
        this.processPipeline = processPipeline;
        this.surfaceReceiver = new ExtSurfaceTextureOutputReceiver();
        // Map.put replaces any controller already registered under this key, so the last
        // constructed instance wins.
        controllerMap.put(MTExtSurfaceOutputController.class, new ExtSurfaceOutputControllerImpl(surfaceReceiver));

    }

    public final void setSourceController(ExtSurfaceTextureSourceController sourceController) {
        this.surfaceReceiver.sourceController = sourceController;
    }

    @Override
    public void onPause(MTCameraContainer componentContainer) {

    }

    @Override
    public void onResume(MTCameraContainer componentContainer) {

    }

    @Override
    public void onCreate(MTCameraContainer container, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(MTCameraContainer componentContainer) {

    }

    @Override
    public void onViewCreated(MTCameraContainer componentContainer, Bundle savedInstanceState) {
        // The receiver is attached here rather than in the constructor, so it becomes the
        // pipeline's output only once the view exists.
        processPipeline.setOutputReceiver(surfaceReceiver);

    }

    @Override
    public void addFirstFrameRenderCallback(AbsRenderManager.FirstFrameRenderCallback callback) {
        // A callback added after the first frame has been drawn is not run while the receiver's
        // first-frame flag stays set.
        surfaceReceiver.mFirstFrameRenderCallbacks.add(callback);
    }

    @Override
    public void onStop(MTCameraContainer componentContainer) {

    }

    @Override
    public void onSaveInstanceState(MTCameraContainer componentContainer, Bundle outState) {

    }

    @Override
    public void onDestroy(MTCameraContainer componentContainer) {

    }
}
