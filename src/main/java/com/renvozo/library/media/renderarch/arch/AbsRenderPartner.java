package com.renvozo.library.media.renderarch.arch;

import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stage of the pipeline (producer or consumer) on an engine thread: prepared, started, stopped and
 * released there, it hands each frame on to its frame-flow listeners (sent or dropped).
 */
public abstract class AbsRenderPartner {
    public static final String STATE_IDLE = "STATE_IDLE";
    public static final String STATE_PREPARE_FINISH = "STATE_PREPARE_FINISH";
    public static final String STATE_PAUSED = "STATE_PAUSED";
    public static final String STATE_STOPPED = "STATE_STOPPED";
    public static final String STATE_RELEASED = "STATE_RELEASED";

    protected final EglEngineProviderInternal eglEngineProvider;
    protected volatile String state = STATE_IDLE;
    protected volatile boolean isStopping;
    private final List<FrameFlowListener> frameFlowListeners = new CopyOnWriteArrayList<>();

    protected AbsRenderPartner(EglEngineProviderInternal eglEngineProvider) {
        this.eglEngineProvider = eglEngineProvider;
    }

    /** The stage's name in logs (its tag unless the stage names itself). */
    public String getName() {
        return getTag();
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    /** Runs on the engine thread once its context is ready; the stage is then prepared. */
    public void prepare() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                onPrepare();
                isStopping = false;
                state = STATE_PREPARE_FINISH;
                for (FrameFlowListener listener : frameFlowListeners) {
                    listener.onPrepared();
                }
                onStart();
                for (FrameFlowListener listener : frameFlowListeners) {
                    listener.onStarted();
                }
            }
        });
    }

    protected void onPrepare() {
    }

    protected void onStart() {
    }

    protected abstract void onRelease();

    public void postRunnable(Runnable runnable) {
        eglEngineProvider.post(runnable);
    }

    public void onPause() {
        state = STATE_PAUSED;
    }

    public void onStopPreview() {
        isStopping = true;
    }

    /** Stops the stage on its thread, then runs runnable; synchronize waits for it. */
    public void postStop(final Runnable runnable, boolean synchronize) {
        isStopping = true;
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        boolean posted = eglEngineProvider.post(new Runnable() {
            @Override
            public void run() {
                state = STATE_STOPPED;
                isStopping = false;
                if (runnable != null) {
                    runnable.run();
                }
                for (FrameFlowListener listener : frameFlowListeners) {
                    listener.onStopped();
                }
                latch.countDown();
            }
        });
        if (posted && synchronize && !eglEngineProvider.isCurrentThread()) {
            try {
                latch.await(3, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Releases the stage's GL resources on its thread. */
    public void release() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                onRelease();
                state = STATE_RELEASED;
            }
        });
    }

    public void onDestroy() {
        frameFlowListeners.clear();
    }

    public void destroy() {
        onDestroy();
    }

    /** Runs the task on the stage's thread. */
    public void executeTask(Runnable runnable) {
        postRunnable(runnable);
    }

    /** Runs the task on the stage's thread after those queued before it; sync waits for it (run now on that thread). */
    public void executeTaskOrdered(final Runnable runnable, boolean sync) {
        if (!sync) {
            postRunnable(runnable);
            return;
        }
        if (eglEngineProvider.isCurrentThread()) {
            runnable.run();
            return;
        }
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        boolean posted = eglEngineProvider.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        if (posted) {
            try {
                latch.await(3, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public String getState() {
        return state;
    }

    public void addFrameFlowListener(FrameFlowListener listener) {
        if (listener != null && !frameFlowListeners.contains(listener)) {
            frameFlowListeners.add(listener);
        }
    }

    protected List<FrameFlowListener> getFrameFlowListeners() {
        return frameFlowListeners;
    }

    /** Hands the frame on to the next stage (type 0 preview, 2 capture). */
    protected void sendFrame(int type, StageDataContainer data) {
        for (FrameFlowListener listener : frameFlowListeners) {
            listener.onFrameSent(type, data);
        }
    }

    /** Gives up the frame (result < 0), with the reason. */
    protected void dropFrame(int result, StageDataContainer data, String reason) {
        for (FrameFlowListener listener : frameFlowListeners) {
            listener.onFrameDropped(result, data, reason);
        }
    }

    /** Follows the frames a stage sends on or drops. */
    public interface FrameFlowListener {
        /** The stage was prepared on its thread. */
        default void onPrepared() {
        }

        /** The stage started after being prepared. */
        default void onStarted() {
        }

        /** The stage stopped on its thread. */
        default void onStopped() {
        }

        default void onFrameSent(int type, StageDataContainer data) {
        }

        default void onFrameDropped(int result, StageDataContainer data, String reason) {
        }
    }
}
