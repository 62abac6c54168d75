package com.renvozo.library.media.camera.util.thread;

/**
 * A task with a name for logs; run() calls execute().
 */
public abstract class NamedRunnable implements Runnable {
    public static final String DEFAULT_NAME = "NamedRunnable";
    /** The task that draws a frame on the render thread. */
    public static final String TAG_DISPATCH_RENDER = "dispatchRender";

    private final String name;

    public NamedRunnable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void execute();

    @Override
    public final void run() {
        execute();
    }

    @Override
    public String toString() {
        return name;
    }
}
