/*
 * Holds what the hubs of one screen share: one engine, the two shared render infos, one observer
 * registry and one keyed data map. The engine and render infos are plain fields that stay null
 * until set, and a later set replaces the value for every hub that reads it afterwards. The
 * registry and the map are made once per instance and never replaced.
 */
package com.renvozo.library.media.camera.hub;

import com.renvozo.library.media.camera.hub.base.ObserverRegistry;
import com.renvozo.library.media.camera.render.core.sharedee.MTSharedBlurRenderInfo;
import com.renvozo.library.media.camera.render.core.sharedee.MTSharedEERenderInfo;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * What the hubs of one screen share: the engine, the shared render infos, the hub registry and
 * keyed data.
 */
public class MTHubCommonResource {
    private MTEngine engine;
    private MTSharedEERenderInfo sharedEERenderInfo;
    private MTSharedBlurRenderInfo sharedBlurRenderInfo;
    private final ObserverRegistry observerRegistry = new ObserverRegistry();
    /**
     * The getter hands out this live map rather than a copy, so a put by one hub is seen by every
     * hub holding this resource, and a put with the same key overwrites the earlier value.
     */
    private final Map<String, Object> sharedData = new HashMap<>();

    public MTEngine getEngine() {
        return engine;
    }

    public void setEngine(MTEngine engine) {
        this.engine = engine;
    }

    public MTSharedEERenderInfo getSharedEERenderInfo() {
        return sharedEERenderInfo;
    }

    public void setSharedEERenderInfo(MTSharedEERenderInfo info) {
        sharedEERenderInfo = info;
    }

    public MTSharedBlurRenderInfo getSharedBlurRenderInfo() {
        return sharedBlurRenderInfo;
    }

    public void setSharedBlurRenderInfo(MTSharedBlurRenderInfo info) {
        sharedBlurRenderInfo = info;
    }

    public ObserverRegistry getObserverRegistry() {
        return observerRegistry;
    }

    public Map<String, Object> getSharedData() {
        return sharedData;
    }
}
