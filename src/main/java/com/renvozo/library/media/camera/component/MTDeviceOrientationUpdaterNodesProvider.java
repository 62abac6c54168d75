/*
 * Feeds the device orientation to the hub's device-status observers. On create it first tells
 * every such observer the device status is ready, then builds an orientation listener from the
 * container's context; resume enables the listener and pause disables it. Each reading is rounded
 * to a quarter turn, and only a change of quarter is sent, together with the display's current
 * rotation in degrees.
 */
package com.renvozo.library.media.camera.component;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesDeviceStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

import java.util.ArrayList;

/**
 * Tells the hub's device-status observers the device's orientation: once the screen is created
 * (device status ready), and each time the device turns to another quarter while it is resumed,
 * with the display's rotation and the device's orientation rounded to 0/90/180/270.
 */
public class MTDeviceOrientationUpdaterNodesProvider implements NodesUiStatusObserver {
    private NodesServer nodesServer;
    private OrientationEventListener orientationListener;
    /**
     * -1 matches no rounded value, so the first known reading is always sent.
     */
    private int deviceOrientation = -1;

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    @Override
    public void onCreate(MTCameraContainer container, android.os.Bundle savedInstanceState) {
        ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            // Observers are picked by type from the server's full list; the ready call comes
            // before the context check, so it is made even when no listener can be built.
            if (observers.get(i) instanceof NodesDeviceStatusObserver) {
                ((NodesDeviceStatusObserver) observers.get(i)).onDeviceStatusReady();
            }
        }
        final Context context = container.getContext();
        if (context == null) {
            return;
        }
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Readings the sensor can't place are dropped, keeping the last quarter sent.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Adding 45 rounds to the nearest quarter: 44 gives 0, 46 gives 90, and 350 gives
                // 360, which the modulo turns to 0.
                int rounded = ((orientation + 45) / 90 * 90) % 360;
                if (rounded != deviceOrientation) {
                    deviceOrientation = rounded;
                    dispatch(displayRotation(context), rounded);
                }
            }
        };
    }

    @Override
    public void onResume(MTCameraContainer container) {
        // On a device whose sensor can't detect orientation the listener is never enabled, so only
        // the ready call is made.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    public void onPause(MTCameraContainer container) {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    private void dispatch(int displayOrientation, int orientation) {
        ArrayList<NodesObserver> observers = nodesServer.getNodesObservers();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof NodesDeviceStatusObserver) {
                ((NodesDeviceStatusObserver) observers.get(i)).onDisplayOrientationChanged(displayOrientation, orientation);
            }
        }
    }

    private static int displayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the display counts as unrotated.
        int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
