package com.renvozo.library.media.camera.render.ee;

import java.util.HashSet;
import java.util.Set;

/**
 * The engine's sound service, shared by the hubs' renderers: it runs while some hub is
 * registered and stops when the last one leaves.
 */
public class MTEESoundServiceManager {
    private static final Set<String> REGISTERED = new HashSet<>();

    public void register(String hubTag) {
        synchronized (REGISTERED) {
            REGISTERED.add(hubTag);
        }
    }

    public void unregister(String hubTag) {
        synchronized (REGISTERED) {
            REGISTERED.remove(hubTag);
        }
    }

    public boolean isStopped() {
        synchronized (REGISTERED) {
            return REGISTERED.isEmpty();
        }
    }
}
