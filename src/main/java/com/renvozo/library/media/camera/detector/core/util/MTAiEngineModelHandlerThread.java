/*
 * Owns one HandlerThread and its Handler under the object's lock. startThread creates them once.
 * post queues work only while they exist. quitThread lets queued work finish, then drops both, so
 * a later startThread makes a fresh thread.
 */
package com.renvozo.library.media.camera.detector.core.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread the AI engine's model work runs on.
 */
public class MTAiEngineModelHandlerThread {
    private final String name;
    private HandlerThread thread;
    private Handler handler;

    public MTAiEngineModelHandlerThread(String prefixName) {
        this.name = prefixName + "-MTAiModel";
    }

    public synchronized void startThread() {
        if (thread == null) {
            thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public synchronized boolean post(Runnable runnable) {
        // Returns false instead of throwing when the thread is not started or the runnable is
        // null.
        return handler != null && runnable != null && handler.post(runnable);
    }

    public synchronized void quitThread() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public synchronized boolean isAlive() {
        return thread != null && thread.isAlive();
    }
}
