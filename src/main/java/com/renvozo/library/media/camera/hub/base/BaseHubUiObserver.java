package com.renvozo.library.media.camera.hub.base;

import android.os.Bundle;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.hub.MTBaseMediaHub;
import com.renvozo.library.media.camera.hub.MTHubCommonResource;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;

/**
 * 基础hub观察对象
 */
public final class BaseHubUiObserver implements NodesUiStatusObserver {

    public final ObserverRegistry registry;
    public final MTBaseMediaHub hub;
    public final MTHubCommonResource commonResource;

    public BaseHubUiObserver(ObserverRegistry registry, MTBaseMediaHub hub, MTHubCommonResource resource) {
        this.registry = registry;
        this.hub = hub;
        this.commonResource = resource;
    }

    @Override
    public final void onStart(MTCameraContainer container) {

    }

    @Override
    public final void onResume(MTCameraContainer container) {

    }

    @Override
    public final void onPause(MTCameraContainer container) {

    }

    @Override
    public final void onDestroy(MTCameraContainer container) {
        // Deactivate the hub if it is still active, then drop it from the registry.
        if (hub.isActive()) {
            hub.deactivate();
        }
        // The hub is dropped from both lists. Each remove takes only the first match and does
        // nothing if the hub is absent.
        registry.activeHubs.remove(hub);
        registry.pendingHubs.remove(hub);
    }

    @Override
    public final void bindServer(NodesServer server) {
        // do nothing
    }

    @Override
    public final void onSaveInstanceState(MTCameraContainer container, Bundle savedInstanceState) {
        // Only a non-null resource is put into the singleton holder, under the fixed key; the
        // recreated hub finds it through the saved state.
        if (commonResource != null) {
            CommonResourceHolder holder = CommonResourceHolder.getInstance();
            savedInstanceState.putString(CommonResourceHolder.COMMON_RESOURCE_KEY, CommonResourceHolder.COMMON_RESOURCE_KEY);
            holder.mResources.put(CommonResourceHolder.COMMON_RESOURCE_KEY, commonResource);
        }
        // The key is written in every case.
        savedInstanceState.putString(CommonResourceHolder.COMMON_RESOURCE_KEY, CommonResourceHolder.COMMON_RESOURCE_KEY);
    }

    @Override
    public final void onStop(MTCameraContainer container) {

    }

    @Override
    public final void onCreate(MTCameraContainer container, Bundle outState) {

    }

    @Override
    public final void onContainerRestoreState(MTCameraContainer container, Bundle inState) {

    }
}
