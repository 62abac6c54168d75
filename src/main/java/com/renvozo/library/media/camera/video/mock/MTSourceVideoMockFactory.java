package com.renvozo.library.media.camera.video.mock;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngineProxy;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.AbsSourceFactory;
import com.renvozo.library.media.renderarch.config.mock.MTVideoMockConfiguration;

import java.util.HashMap;

/**
 * Makes the video mock source: a video file played into the hub's pipeline in place of the
 * camera. Its parts (the player's manager and the input texture processor) join the hub's nodes,
 * and its controller the hub's controllers.
 */
public final class MTSourceVideoMockFactory extends AbsSourceFactory<MTVideoMockConfiguration> {

    public MTSourceVideoMockFactory(NodesServer nodesServer, MTVideoMockConfiguration configuration) {
        super(nodesServer, configuration);
        // The hub hands its own controller map over; until then the factory keeps one.
        setControllers(new HashMap<>());
    }

    @Override
    public AbsBaseSource createSource() {
        return new VideoMockSource(this);
    }

    @Override
    public String getSourceName() {
        return "mock";
    }

    /** The engine of the hub's pipeline (a node of the same server). */
    public MTEngineProxy getEngineProxy() {
        NodesServer server = getNodesServer();
        if (server != null) {
            for (Nodes nodes : server.getAllNodes()) {
                if (nodes instanceof ProcessPipeline) {
                    return ((ProcessPipeline) nodes).getEngineProxy();
                }
            }
        }
        throw new IllegalStateException("the video mock source needs the hub's pipeline among its nodes");
    }
}
