/*
 * Camera hub API plus its Builder, which gathers the container, media configuration, nodes,
 * listeners and the preview, view and focus settings, and turns them into an MTCameraHubImpl.
 * build() checks that camera initialization has run, copies the builder's preview, ArCore, view,
 * focus and AI engine settings into the media configuration's camera config, and settles the hub
 * context's AI engine flag. It then constructs the hub, notifies node observers and runs
 * initBundle, in that order.
 */
package com.renvozo.library.media.camera.hub;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.camera.yuvutil.YuvUtilsGlobalContext;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.hub.camera.controller.MTMockController;
import com.renvozo.library.media.camera.hub.camera.listener.MTCameraListeners;
import com.renvozo.library.media.camera.hub.camera.params.MTCameraParams;
import com.renvozo.library.media.camera.initializer.MTCameraInitializer;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.AbsNodesAsyncProvider;
import com.renvozo.library.media.camera.nodes.HubCameraNodes;
import com.renvozo.library.media.camera.nodes.HubNodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.common.MTCameraHubContext;
import com.renvozo.library.media.renderarch.config.MTAiEngineConfiguration;
import com.renvozo.library.media.renderarch.config.MTArCoreConfigPreviewParams;
import com.renvozo.library.media.renderarch.config.MTConfigPreviewParams;
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration;
import com.renvozo.library.media.renderarch.config.mock.MTVideoMockConfiguration;
import com.renvozo.library.media.renderarch.util.TimeUtilsDebug;

import java.util.ArrayList;
import java.util.List;

public interface MTCameraHub extends MTMediaHub {

    boolean isOpened();

    MTMockController getMockController();

    MTCameraParams getCameraParams();

    void setZoomLevel(float level);

    void setRecordingEnabled(boolean enable);

    /** The hub's controller of that type (MTEEController, MTAiEngineController, ...), or null. */
    <T> T getController(Class<T> type);

    /** The container's permission result, handed to the hub's permission observers. */
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /** The engine the hub renders on. */
    MTEngine getEngine();


    /**
     * Each builder owns a NodesServer made in its constructor; nodes added here end up on the hub
     * built from it, and that server's tag becomes the hub's tag.
     */
    class Builder extends MTMediaHub.BaseBuilder<Builder> {

        protected MTCameraContainer container;
        protected int containerType;
        protected MTMediaConfiguration mediaConfig = new MTMediaConfiguration();
        /**
         * Providers are kept in insertion order; addAsyncProvider skips one that is already
         * present by equals.
         */
        protected final List<AbsNodesAsyncProvider> asyncProviders = new ArrayList<>();
        protected int mode = 0;
        protected String cameraKey;
        protected String cameraId;
        protected MTCameraListeners cameraListeners;
        protected MTVideoMockConfiguration mockConfig;
        /**
         * Starts from the global config's AI engine switch; build() overrides it only when the
         * media configuration gives a non-null value.
         */
        protected MTCameraHubContext hubContext = new MTCameraHubContext(GlobalResource.Companion.getInstance().getConfig().isAiEngineEnabled());
        @IdRes
        public int viewId;
        public int viewSize;
        public MTArCoreConfigPreviewParams arCoreParams;
        public MTConfigPreviewParams previewParams;
        public MTAiEngineConfiguration aiEngineConfig;
        @Nullable
        public MTEngine engine;
        public int focusMode;
        public int focusWidth;

        public Builder() {
            super();
            // instanceCount is shared by all builders and is bumped once per builder, so each
            // nodes server gets its own tag suffix: with the counter at 2 the tag ends in _2, and
            // the next builder gets 3.
            int index = MTMediaHub.BaseBuilder.instanceCount++;
            nodesServer = new NodesServer.Builder()
                    .build(0, "@MTCameraHubImpl_" + index);
        }

        /**
         * build() reads the context from container, so a hub can be built only once container is
         * non-null, which this constructor ensures.
         */
        public Builder(Object container, int containerType) {
            this();
            this.container = new MTCameraContainer(container, containerType);
            this.containerType = containerType;
        }

        public Builder addAsyncProvider(AbsNodesAsyncProvider asyncProvider) {
            if (!asyncProviders.contains(asyncProvider)) {
                asyncProviders.add(asyncProvider);
            }
            return this;
        }

        /** A node of the hub (any kind: render, image, camera). */
        public Builder addNodes(HubNodes nodes) {
            nodesServer.addNodes(nodes);
            return this;
        }

        /** Tap-to-focus: a focus mode other than 0 with a focus area width above 0 turns it on. */
        public Builder setFocusConfig(int focusMode, int focusWidth) {
            this.focusMode = focusMode;
            this.focusWidth = focusWidth;
            return this;
        }

        /**
         * Goes to the same server as the HubNodes overload; the two overloads differ only in the
         * argument's static type.
         */
        public Builder addNodes(HubCameraNodes nodes) {
            nodesServer.addNodes(nodes);
            return this;
        }

        public Builder setPreviewParams(MTConfigPreviewParams previewParams) {
            this.previewParams = previewParams;
            return this;
        }

        /**
         * fromBundle goes both to the hub constructor, where it can supply a parked common
         * resource, and to initBundle.
         */
        public MTCameraHub build(@Nullable Bundle fromBundle) {
            EventsStatisticsManager.getInstance().getCameraStatistics().mark("before_camera_create");
            // The statistics mark is taken before this check, so it is recorded even when build
            // throws.
            if (!MTCameraInitializer.INSTANCE.isInitialized()) {
                throw new RuntimeException("camera, the initialization method must be called first");
            }
            long beginTime = TimeUtilsDebug.currentTime();
            YuvUtilsGlobalContext.setContext(container.getContext());

            // These builder values are applied to whichever configuration is current at build
            // time, so calling setMediaConfiguration after the setters does not lose them; with no
            // camera config none of them is applied, the AI engine configuration included.
            if (mediaConfig.getCameraConfig() != null) {
                mediaConfig.getCameraConfig().setPreviewParams(previewParams);
                mediaConfig.getCameraConfig().setArCorePreviewParams(arCoreParams);
                // View id and size are applied only when both are non-zero, while the focus
                // settings are passed even at their default of 0.
                if (viewId != 0 && viewSize != 0) {
                    mediaConfig.getCameraConfig().setViewIdAndSize(viewId, viewSize);
                }
                mediaConfig.getCameraConfig().setFocusConfig(focusMode, focusWidth);
                mediaConfig.setAiEngineConfiguration(aiEngineConfig);
            }

            Boolean openAiEngine = mediaConfig.getAiEngineEnabled();
            if (openAiEngine != null) {
                hubContext.setAiEngineEnabled(openAiEngine);
            }

            // Node observers get the engine and their create callbacks before initBundle runs
            // onInit.
            MTCameraHubImpl hubImpl = new MTCameraHubImpl(this, fromBundle);
            hubImpl.notifyNodesObservers(createTime);
            hubImpl.initBundle(fromBundle);
            long endTime = TimeUtilsDebug.currentTime();
            if (Logger.isEnabled()) {
                Logger.debug(nodesServer.getTag(), "camera create cost time:" + TimeUtilsDebug.formatDuration(endTime - beginTime));
            }
            return hubImpl;
        }

        /**
         * Replaces the whole configuration object, including any camera config settings made on
         * the previous one.
         */
        public Builder setMediaConfiguration(MTMediaConfiguration config) {
            mediaConfig = config;
            return this;
        }

        public Builder setAiEngineConfiguration(MTAiEngineConfiguration aiEngineConfiguration) {
            aiEngineConfig = aiEngineConfiguration;
            return this;
        }

        public Builder setCameraListeners(MTCameraListeners cameraListeners) {
            this.cameraListeners = cameraListeners;
            return this;
        }

        /** The engine to render on; without one (and without a common resource) the hub makes its own. */
        public Builder setEngine(@Nullable MTEngine engine) {
            this.engine = engine;
            return this;
        }

        /**
         * Takes effect only when both values are non-zero, as build() checks.
         */
        public Builder setViewAndSize(@IdRes int viewId, int viewSize) {
            this.viewId = viewId;
            this.viewSize = viewSize;
            return this;
        }
    }
}
