package com.renvozo.library.media.camera.hub.renderarch.extcamera;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.AbsSourceFactory;
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration;

import java.util.HashMap;

/**
 * Makes the hub's source of frames from an external camera (see ExtFrameSource). Its controller
 * joins the hub's controllers.
 */
public final class ExtFrameSourceFactory extends AbsSourceFactory<MTMediaConfiguration> {

    public ExtFrameSourceFactory(NodesServer nodesServer, MTMediaConfiguration configuration) {
        super(nodesServer, configuration);
        // The hub hands its own controller map over; until then the factory keeps one.
        setControllers(new HashMap<>());
    }

    @Override
    public AbsBaseSource createSource() {
        return new ExtFrameSource(this);
    }

    @Override
    public String getSourceName() {
        return "ext";
    }
}
