/*
 * Wraps one observer and hands it each lifecycle and permission callback only while the enabled
 * flag is set; while the flag is off, the events are dropped. The flag starts true and can be
 * flipped at any time, and it is read again on every callback. The bound server is kept here and
 * is not passed on to the wrapped observer.
 */
package com.renvozo.library.media.camera.confirmhelper;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesPermissionObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;

/**
 * One source's receiver of the container's events (lifecycle, permission results) among the hub's
 * nodes: of several sources only the enabled one's proxy hands the events on to its source.
 */
public class InputSourceEventSingleReceiverEnableProxy<T extends NodesUiStatusObserver & NodesPermissionObserver>
        implements NodesUiStatusObserver, NodesPermissionObserver {
    /**
     * The wrapped observer, fixed at construction; every forwarded callback goes to it.
     */
    private final T proxy;
    /**
     * Volatile, so a write from one thread is seen by callbacks running on another.
     */
    private volatile boolean enabled = true;
    private NodesServer nodesServer;

    public InputSourceEventSingleReceiverEnableProxy(T proxy) {
        this.proxy = proxy;
    }

    public T getProxy() {
        return proxy;
    }

    /**
     * Events that arrive while this is false are not queued or replayed, so after re-enabling, the
     * wrapped observer may have missed steps such as onCreate or onStart.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only stored for getNodesServer; the wrapped observer's own bindServer is never called from
     * here.
     */
    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    @Override
    public void onCreate(MTCameraContainer container, Bundle savedInstanceState) {
        if (enabled) {
            proxy.onCreate(container, savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(MTCameraContainer container, Bundle savedInstanceState) {
        if (enabled) {
            proxy.onViewCreated(container, savedInstanceState);
        }
    }

    @Override
    public void onStart(MTCameraContainer container) {
        if (enabled) {
            proxy.onStart(container);
        }
    }

    @Override
    public void onResume(MTCameraContainer container) {
        if (enabled) {
            proxy.onResume(container);
        }
    }

    @Override
    public void onPause(MTCameraContainer container) {
        if (enabled) {
            proxy.onPause(container);
        }
    }

    @Override
    public void onStop(MTCameraContainer container) {
        if (enabled) {
            proxy.onStop(container);
        }
    }

    @Override
    public void onSaveInstanceState(MTCameraContainer container, Bundle outState) {
        if (enabled) {
            proxy.onSaveInstanceState(container, outState);
        }
    }

    @Override
    public void onDestroy(MTCameraContainer container) {
        if (enabled) {
            proxy.onDestroy(container);
        }
    }

    /**
     * Permission results are dropped like the lifecycle events when disabled, so a request made
     * through a disabled source gets no answer here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (enabled) {
            proxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
