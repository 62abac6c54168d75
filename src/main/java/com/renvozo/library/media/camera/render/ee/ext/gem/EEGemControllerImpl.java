package com.renvozo.library.media.camera.render.ee.ext.gem;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.render.core.protocol.ee.MTEERenderProtocol;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The messages the loaded effect sends out through the engine (event name and message), the last
 * one of each event kept for the app.
 */
public class EEGemControllerImpl implements Nodes {
    private NodesServer nodesServer;
    private MTEERenderProtocol<?> render;
    private final Map<String, String> lastMessages = new LinkedHashMap<>();

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public void attachRender(MTEERenderProtocol<?> render) {
        this.render = render;
    }

    public synchronized void onMessage(String event, String message) {
        lastMessages.put(event, message);
    }

    public synchronized String getLastMessage(String event) {
        return lastMessages.get(event);
    }
}
