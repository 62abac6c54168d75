/*
 * Binds an ExtFrameInputEngine to the node system and relays its SurfaceTexture events to
 * observers. onCreateEngine builds the engine from the engine context's EGL provider, registers
 * the listener and installs the engine with setEngine. The listener forwards each texture creation
 * and release to every observer implementing HubNodesSourceSurfaceTextureObserver, so those
 * observers learn when the source SurfaceTexture can be used and when it is gone. The internal
 * lifecycle hooks are empty.
 */
package com.renvozo.library.media.render.hub;

import android.graphics.SurfaceTexture;
import android.os.Bundle;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.hub.observer.HubNodesSourceSurfaceTextureObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSourceRenderBinder;

import java.util.ArrayList;

public final class ExtSurfaceTextureRenderBinder extends AbsBaseSourceRenderBinder<ExtFrameInputEngine> implements InternalNodesUiStatusObserver {
    /**
     * Both callbacks read the nodes server's observer list at call time, so observers added after
     * the engine was created are still reached.
     */
    public final ExtFrameInputEngine.TextureListener surfaceTextureListener = new ExtFrameInputEngine.TextureListener() {
        @Override
        public void onTextureReleased() {
            ArrayList<NodesObserver> observers = getNodesServer().getNodesObservers();
            // A null observer list is treated as empty, so no observer is notified.
            final int count = observers == null ? 0 : observers.size();
            for (int i = 0; i < count; i++) {
                if (observers.get(i) instanceof HubNodesSourceSurfaceTextureObserver) {
                    ((HubNodesSourceSurfaceTextureObserver) observers.get(i)).onSourceSurfaceTextureReleased();
                }
            }

        }

        @Override
        public void onTextureCreated(SurfaceTexture surfaceTexture) {
            ArrayList<NodesObserver> observers = getNodesServer().getNodesObservers();
            final int count = observers == null ? 0 : observers.size();
            for (int i = 0; i < count; i++) {
                if (observers.get(i) instanceof HubNodesSourceSurfaceTextureObserver) {
                    ((HubNodesSourceSurfaceTextureObserver) observers.get(i)).onSourceSurfaceTextureAvailable(surfaceTexture);
                }
            }
        }
    };

    @Override
    public void onInternalStart(MTCameraContainer container) {
    }

    @Override
    public void onInternalCreate(MTCameraContainer container, Bundle savedInstanceState) {
    }

    @Override
    public void onInternalResume(MTCameraContainer container) {
    }

    @Override
    public void onInternalPause(MTCameraContainer container) {
    }

    @Override
    public void onInternalStop(MTCameraContainer container) {
    }

    @Override
    public void onInternalSaveInstanceState(MTCameraContainer container, Bundle outState) {
    }

    @Override
    public void onInternalViewCreated(MTCameraContainer container, Bundle savedInstanceState) {
    }

    @Override
    public void onInternalDestroy(MTCameraContainer container) {
    }

    @Override
    protected void onCreateEngine() {
        // The provider is cast to EglEngineProviderInternal because the engine constructor takes
        // that type; a provider of another type would throw ClassCastException here.
        ExtFrameInputEngine engine = new ExtFrameInputEngine((EglEngineProviderInternal) getEngineContext().getEglEngineProvider());
        engine.addSurfaceTextureListener(surfaceTextureListener);
        setEngine(engine);
    }
}
