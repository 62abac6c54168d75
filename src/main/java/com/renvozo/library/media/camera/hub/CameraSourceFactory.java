/*
 * Creates the camera input source from the nodes server and media configuration given at
 * construction. createSource builds a render strategy adapter from the strategy manager's flags
 * and passes it, with the factory itself, to CameraInputSource. The source then reads the hub
 * context, listeners, nodes server and container back from this factory.
 */
package com.renvozo.library.media.camera.hub;

import com.renvozo.library.media.camera.hub.camera.listener.MTCameraListeners;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.strategy.MTCameraStrategyManager;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.AbsSourceFactory;
import com.renvozo.library.media.renderarch.arch.strategy.MTCameraRenderStrategyAdapter;
import com.renvozo.library.media.renderarch.common.MTCameraHubContext;
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration;

public final class CameraSourceFactory extends AbsSourceFactory<MTMediaConfiguration> {

    public final MTCameraHubContext hubContext;
    /**
     * Read by CameraInputSource when it creates the zoomer holder, so it must be assigned before
     * createSource is called.
     */
    public MTCameraListeners listeners;

    public CameraSourceFactory(MTCameraHubContext context,
                               NodesServer nodesServer,
                               MTMediaConfiguration configuration) {
        super(nodesServer, configuration);
        hubContext = context;
    }

    @Override
    public final AbsBaseSource createSource() {
        // Each call returns a new source with its own adapter, built from the manager's flags as
        // they stand at that moment.
        CameraInputSource.CameraSourceParams params = new CameraInputSource.CameraSourceParams(this);
        //初始化Builder
        MTCameraRenderStrategyAdapter.Builder builder = new MTCameraRenderStrategyAdapter.Builder();
        builder.setEnabled(MTCameraStrategyManager.getInstance().isRenderStrategyEnabled());
        builder.setTextureSizeStrategyEnabled(MTCameraStrategyManager.getInstance().isTextureSizeStrategyEnabled());
        params.strategyAdapter = builder.build();
        return new CameraInputSource(params);
    }

    @Override
    public final String getSourceName() {
        // The same name the source passes to its base class.
        return "camera";
    }
}
