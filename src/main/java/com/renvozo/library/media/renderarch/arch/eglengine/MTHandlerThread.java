/*
 * Wraps one Android HandlerThread and its Handler. start makes them lazily, and quit or quitSafely
 * drops them, so the same object can start a fresh thread after quitting. Every field change holds
 * the object's lock; post and isCurrentThread read the handler once and give false when no thread
 * runs.
 */
package com.renvozo.library.media.renderarch.arch.eglengine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A named looper thread and its handler.
 */
public class MTHandlerThread {
    private final String name;
    private HandlerThread thread;
    private Handler handler;

    public MTHandlerThread(String name) {
        this.name = name;
    }

    /**
     * Only the first call after construction or a quit makes a thread; getLooper blocks until the
     * new looper is prepared, so the handler is bound to a running looper.
     */
    public synchronized void start() {
        if (thread == null) {
            thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public void startThread() {
        start();
    }

    /** Returns once the thread's looper runs (at once if the thread was not started). */
    public void awaitReady() {
        HandlerThread t;
        synchronized (this) {
            t = thread;
        }
        if (t != null) {
            t.getLooper();
        }
    }

    public void quitThread() {
        quitSafely();
    }

    public synchronized Handler getHandler() {
        return handler;
    }

    public synchronized boolean isAlive() {
        return thread != null && thread.isAlive();
    }

    public boolean isCurrentThread() {
        Handler h = getHandler();
        return h != null && Looper.myLooper() == h.getLooper();
    }

    public boolean post(Runnable runnable) {
        Handler h = getHandler();
        return h != null && h.post(runnable);
    }

    /** Lets the queued work finish, then ends the thread. */
    public synchronized void quitSafely() {
        // Nulling both fields makes post return false at once and lets a later start make a new
        // thread; messages already queued still run.
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public synchronized void quit() {
        // Unlike quitSafely, messages still queued are dropped.
        if (thread != null) {
            thread.quit();
            thread = null;
            handler = null;
        }
    }

    public String getName() {
        return name;
    }
}
