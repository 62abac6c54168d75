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

/**
 * Binds an ext frame input engine as the render source and relays its surface texture events to
 * hub observers. The UI lifecycle callbacks do nothing.
 */
public final class ExtSurfaceTextureRenderBinder extends AbsBaseSourceRenderBinder<ExtFrameInputEngine> implements InternalNodesUiStatusObserver {
    /**
     * A null observer list counts as empty. Only observers that implement
     * HubNodesSourceSurfaceTextureObserver are told; all others are skipped.
     */
    public final ExtFrameInputEngine.TextureListener surfaceTextureListener = new ExtFrameInputEngine.TextureListener() {
        @Override
        public void onSurfaceTextureReleased() {
            ArrayList<NodesObserver> observers = getNodesProvider().getNodesObservers();
            final int count = observers == null ? 0 : observers.size();
            for (int i = 0; i < count; i++) {
                if (observers.get(i) instanceof HubNodesSourceSurfaceTextureObserver) {
                    ((HubNodesSourceSurfaceTextureObserver) observers.get(i)).onSourceSurfaceTextureReleased();
                }
            }

        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
            ArrayList<NodesObserver> observers = getNodesProvider().getNodesObservers();
            final int count = observers == null ? 0 : observers.size();
            for (int i = 0; i < count; i++) {
                if (observers.get(i) instanceof HubNodesSourceSurfaceTextureObserver) {
                    ((HubNodesSourceSurfaceTextureObserver) observers.get(i)).onSourceSurfaceTextureAvailable(surfaceTexture);
                }
            }
        }
    };

    @Override
    public void onCameraAttached(MTCameraContainer container) {
    }

    @Override
    public void onCameraCreated(MTCameraContainer container, Bundle savedInstanceState) {
    }

    @Override
    public void onCameraResumed(MTCameraContainer container) {
    }

    @Override
    public void onCameraPaused(MTCameraContainer container) {
    }

    @Override
    public void onCameraStopped(MTCameraContainer container) {
    }

    @Override
    public void onCameraSaveState(MTCameraContainer container, Bundle outState) {
    }

    @Override
    public void onCameraRestoreState(MTCameraContainer container, Bundle savedInstanceState) {
    }

    @Override
    public void onCameraDetached(MTCameraContainer container) {
    }

    /**
     * Every call builds and binds a new engine. The provider must be an EglEngineProviderInternal,
     * or the cast throws.
     */
    @Override
    public void addSurfaceTextureListener() {
        ExtFrameInputEngine engine = new ExtFrameInputEngine((EglEngineProviderInternal) getRenderContext().getEglEngineProvider());
        engine.addSurfaceTextureListener(surfaceTextureListener);
        bindSource(engine);
    }
}
