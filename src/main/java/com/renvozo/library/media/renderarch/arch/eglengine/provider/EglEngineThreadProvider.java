/*
 * Runs one EGL context on its own looper thread. prepare starts the thread and builds an EglCore
 * there, sharing the given core's context, current on a 1x1 offscreen surface; it tells the
 * listeners while the caller waits up to three seconds. release tells listeners before and after
 * it frees the surface and core on the thread, then quits the thread once its queue drains. state
 * goes from STATE_IDLE to STATE_PREPARED to STATE_RELEASED and gates tryPost and the notice a late
 * listener gets.
 */
package com.renvozo.library.media.renderarch.arch.eglengine.provider;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.opengl.EGL14;

import com.renvozo.library.media.renderarch.arch.eglengine.EglEngineListener;
import com.renvozo.library.media.renderarch.arch.eglengine.MTHandlerThread;
import com.renvozo.library.media.renderarch.gles.EglCore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A looper thread that owns an EglCore, current on a 1x1 offscreen surface; work is posted to it.
 */
public class EglEngineThreadProvider implements EglEngineProviderInternal {
    private final String tag;
    private final MTHandlerThread thread;
    private final CopyOnWriteArrayList<EglEngineListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Read from other threads; null before prepare and after release.
     */
    private volatile EglCore eglCore;
    private volatile EglCore sharedCore;
    /**
     * Written and used by the runnables that run on the engine thread.
     */
    private EGLSurface offscreenSurface;
    private volatile String state = STATE_IDLE;

    public EglEngineThreadProvider(String tag) {
        this.tag = tag;
        this.thread = new MTHandlerThread(tag);
    }

    @Override
    public void prepare(final EglCore sharedCore) {
        // A second prepare while prepared does nothing, and the first shared core stays.
        if (STATE_PREPARED.equals(state)) {
            return;
        }
        this.sharedCore = sharedCore;
        thread.start();
        final CountDownLatch latch = new CountDownLatch(1);
        thread.post(new Runnable() {
            @Override
            public void run() {
                // With no shared core the new context shares with none.
                EglCore core = new EglCore(sharedCore == null ? null : sharedCore.getEglContext(), EglCore.FLAG_RECORDABLE);
                offscreenSurface = core.createOffscreenSurface(1, 1);
                core.makeCurrent(offscreenSurface);
                List<EglEngineListener> told;
                // Core, state and the listener copy change under the same lock addListener checks,
                // so a listener joining now is told either from this copy or by its own posted
                // notice, never both.
                synchronized (listeners) {
                    eglCore = core;
                    state = STATE_PREPARED;
                    told = new ArrayList<>(listeners);
                }
                // Listeners are called outside the lock, on the engine thread.
                for (EglEngineListener listener : told) {
                    tellPrepared(listener, core);
                }
                latch.countDown();
            }
        });
        // If the thread takes longer than three seconds the caller goes on, and state may still be
        // STATE_IDLE.
        await(latch);
    }

    @Override
    public void release() {
        // No running thread means nothing to free, either because prepare never ran or because
        // release already did; only the state moves.
        if (!thread.isAlive()) {
            state = STATE_RELEASED;
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        thread.post(new Runnable() {
            @Override
            public void run() {
                EglCore core = eglCore;
                // Told while the context is still current, before the core is freed.
                for (EglEngineListener listener : listeners) {
                    listener.beforeEglContextRelease();
                    listener.onEglCoreReleasing();
                }
                if (core != null) {
                    core.releaseSurface(offscreenSurface);
                    core.release();
                }
                eglCore = null;
                state = STATE_RELEASED;
                for (EglEngineListener listener : listeners) {
                    listener.onEglCoreReleased();
                    listener.onEngineStopped();
                }
                latch.countDown();
            }
        });
        await(latch);
        // Quit comes after the wait so the release runnable runs first; the thread field is then
        // null and isRenderThreadCreated gives false.
        thread.quitSafely();
    }

    /**
     * The wait is bounded; an interrupt restores the thread's flag and returns early.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public EglCore getEglCore() {
        return eglCore;
    }

    @Override
    public EglCore getDefaultEglCore() {
        return eglCore;
    }

    @Override
    public EglCore getSharedEglCore() {
        // Falls back to this engine's own core when none was shared in.
        return sharedCore != null ? sharedCore : eglCore;
    }

    @Override
    public EGLContext getEglContext() {
        EglCore core = eglCore;
        // EGL_NO_CONTEXT before prepare and after release.
        return core == null ? EGL14.EGL_NO_CONTEXT : core.getEglContext();
    }

    @Override
    public Handler getHandler() {
        return thread.getHandler();
    }

    @Override
    public boolean isEngineReady() {
        return STATE_PREPARED.equals(state);
    }

    @Override
    public boolean isPrepared() {
        return isEngineReady();
    }

    @Override
    public boolean isReady() {
        return isEngineReady();
    }

    @Override
    public boolean isCurrentThread() {
        return thread.isCurrentThread();
    }

    @Override
    public boolean isInRenderThread() {
        return isCurrentThread();
    }

    @Override
    public boolean isRenderThreadCreated() {
        return thread.isAlive();
    }

    @Override
    public boolean post(Runnable runnable) {
        return thread.post(runnable);
    }

    @Override
    public boolean tryPost(Runnable runnable) {
        // When not prepared the runnable is not queued and false comes back.
        return isEngineReady() && thread.post(runnable);
    }

    private static void tellPrepared(EglEngineListener listener, EglCore core) {
        listener.onEglContextCreated(core);
        listener.onEglCorePrepared(core);
        listener.onEglCoreInit(core);
        listener.onPrepareFinish();
    }

    /** A listener joining a prepared thread hears of its core on the thread, as the earlier ones did. */
    @Override
    public void addListener(final EglEngineListener listener) {
        synchronized (listeners) {
            // Null, duplicate and not-yet-prepared listeners get no posted notice; one added
            // before prepare finishes is told from prepare's copy.
            if (listener == null || !listeners.addIfAbsent(listener) || !isEngineReady()) {
                return;
            }
        }
        thread.post(new Runnable() {
            @Override
            public void run() {
                EglCore core = eglCore;
                // Checked again on the thread, since the listener may be removed or the engine
                // released before this runs.
                if (core != null && listeners.contains(listener)) {
                    tellPrepared(listener, core);
                }
            }
        });
    }

    @Override
    public void removeListener(EglEngineListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void releaseSurface() {
        EglCore core = eglCore;
        if (core != null) {
            // Switches the context back to the 1x1 surface; the window surface itself is not
            // destroyed here.
            core.makeCurrent(offscreenSurface);
        }
    }

    @Override
    public void onOutputReceiversEmpty() {
    }
}
