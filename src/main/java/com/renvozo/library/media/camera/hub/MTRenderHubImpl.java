package com.renvozo.library.media.camera.hub;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.hub.renderarch.extcamera.ExtFrameSourceFactory;
import com.renvozo.library.media.camera.hub.source.surface.MTExtCameraSourceController;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.render.hub.ExtCameraSourceController;
import com.renvozo.library.media.render.hub.ExtSurfaceOutputNodes;
import com.renvozo.library.media.render.hub.ExtSurfaceTextureSourceController;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.source.MediaController;
import com.renvozo.library.media.renderarch.arch.source.SourceManager;
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration;

/**
 * A render hub without a camera of its own: the frames of a camera run outside it come in through
 * the SurfaceTexture of the external-frame source, go through the hub's pipeline and effects, and
 * go out to a SurfaceTexture given from outside (MTExtSurfaceOutputController). The camera's owner
 * reports the camera through MTExtCameraSourceController.
 */
public final class MTRenderHubImpl extends MTBaseMediaHub<MTRenderHubImpl.Builder> {
    /** The hub type of external frames (the external-frame input's). */
    public static final int HUB_TYPE_EXT = 2;
    /** The stream id of the external camera's frames (the consumer shows only frames of its stream). */
    private static final int EXT_STREAM_ID = 1;

    private final ExtSurfaceOutputNodes surfaceOutputNodes;
    private final MediaController mediaController = new MediaController() {
        @Override
        public void setNodesServer(NodesServer nodesServer) {
        }

        /**
         * The camera is started and stopped by its owner, outside the hub; the hub shows the
         * frames of its stream from now on.
         */
        @Override
        public void startPreview() {
            processPipeline.getSuperClassManager().setStreamDataId(EXT_STREAM_ID);
        }

        @Override
        public void stopPreview() {
        }

        @Override
        public void pauseInput() {
        }

        @Override
        public void resumeInput() {
            processPipeline.getSuperClassManager().setStreamDataId(EXT_STREAM_ID);
        }

        @Override
        public void pauseRenderToTarget() {
        }
    };

    public MTRenderHubImpl(Builder builder, @Nullable MTEngine engine, @Nullable Bundle fromBundle) {
        super(builder, engine, fromBundle);
        // The pipeline hears of the source when the source manager joins the nodes after it.
        nodesServer.addNodes(processPipeline);
        ExtFrameSourceFactory sourceFactory = new ExtFrameSourceFactory(nodesServer, builder.mediaConfig);
        sourceFactory.setControllers(controllerMap);
        nodesServer.addNodes(new SourceManager.Builder().setEngine(this.engine).setPipeline(processPipeline)
                .setSourceType(sourceFactory.getSourceName()).addSourceFactory(sourceFactory).build());

        ExtSurfaceTextureSourceController sourceController = new ExtSurfaceTextureSourceController(this);
        controllerMap.put(MTExtCameraSourceController.class, sourceController);
        nodesServer.addNodes(sourceController);
        surfaceOutputNodes = new ExtSurfaceOutputNodes(processPipeline, controllerMap);
        surfaceOutputNodes.setSourceController(sourceController);
        nodesServer.addNodes(surfaceOutputNodes);
        initRenderProtocols(builder);
        addToHubList();
    }

    /** The controller the camera's settings (size, mirror, facing) go through to the frame engine. */
    public ExtCameraSourceController getExtCameraSourceController() {
        return (ExtCameraSourceController) controllerMap.get(ExtCameraSourceController.class);
    }

    /** Whether each output frame is read back as RGBA for the hub's RGBA observers. */
    public void setEnableSyncTextureEffectOnRgba(boolean enable) {
        surfaceOutputNodes.surfaceReceiver.mNeedRgbaData = enable;
    }

    /** Whether each output frame is read back as YUV for the hub's preview-frame (YUV) observers. */
    public void setEnableSyncTextureEffectOnPreviewFrame(boolean enable) {
        surfaceOutputNodes.surfaceReceiver.mNeedYuvData = enable;
    }

    @Override
    public ProcessPipeline createProcessPipeline(Builder builder) {
        return new ProcessPipeline.Builder().setUseCameraInput(false)
                .setCameraName(builder.nodesServer.getTag()).setHubType(HUB_TYPE_EXT)
                .setEngine(engine).build();
    }

    @Nullable
    @Override
    public Integer getFrameResolutionRatioType(Builder builder) {
        return null;
    }

    @Override
    public int getLoadMaterialMode(Builder builder) {
        return 0;
    }

    @Override
    public MediaController getMediaController() {
        return mediaController;
    }

    @Override
    public int getHubType() {
        return HUB_TYPE_EXT;
    }

    @Override
    public boolean getControllerQueueOptType(Builder builder) {
        return false;
    }

    @Override
    public boolean isResumePlayMusic(Builder builder) {
        return false;
    }

    @Override
    public boolean isSupportGyroscopeSensor() {
        return false;
    }

    @Override
    public boolean isSupportArCore(Builder builder) {
        return false;
    }

    @Override
    public int getRenderMode(Builder builder) {
        return 0;
    }

    @Override
    public void onInit(@Nullable Bundle fromBundle) {
    }

    public static class Builder extends MTMediaHub.BaseBuilder<Builder> {
        public MTMediaConfiguration mediaConfig = new MTMediaConfiguration();
        @Nullable
        public MTEngine engine;

        public Builder() {
            int index = MTMediaHub.BaseBuilder.instanceCount++;
            nodesServer = new NodesServer.Builder().build(0, "@MTRenderHubImpl_" + index);
        }

        public Builder setMediaConfiguration(MTMediaConfiguration config) {
            mediaConfig = config;
            return this;
        }

        /** The engine to render on; without one (and without a common resource) the hub makes its own. */
        public Builder setEngine(@Nullable MTEngine engine) {
            this.engine = engine;
            return this;
        }

        public MTRenderHubImpl build(@Nullable Bundle fromBundle) {
            MTRenderHubImpl hub = new MTRenderHubImpl(this, engine, fromBundle);
            hub.notifyNodesObservers(createTime);
            hub.initBundle(fromBundle);
            return hub;
        }
    }
}
