package com.renvozo.library.media.camera.render.core.protocol;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.util.NodesCacheUtil;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.source.BaseController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The base of a hub's renderer: its render thread (the thread that inits its GL resources and
 * draws its frames; tasks for it wait for the next frame), a task queue for controller work, the
 * hub's controllers and nodes, and the renderer's GL lifecycle (onGlResourceInit, onGlResourceRelease,
 * onRelease).
 *
 * @param <C> the controller type the renderer hands to the app
 * @param <P> the protocol the renderer implements
 */
public abstract class MTBaseRenderImpl<C, P> implements Nodes {
    protected final Map<Class<?>, BaseController> controllers;
    protected final ControllerState controllerState = new ControllerState();
    protected final NodesCacheUtil nodesCache = new NodesCacheUtil();
    private final List<NamedRunnable> renderQueue = new ArrayList<>();
    private final ExecutorService taskQueue;
    private NodesServer nodesServer;
    private volatile Thread renderThread;
    private volatile boolean renderReady;
    private volatile boolean textEditing;
    private volatile boolean textMoving;
    private volatile boolean touchIdle = true;

    protected MTBaseRenderImpl(MTRenderProtocolFactory factory) {
        controllers = factory.getControllerMap();
        String tag = factory.getHubTag();
        taskQueue = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "MTRender-Task-" + tag);
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
        nodesCache.setNodesServer(nodesServer);
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    /** Called on the render thread once GL is ready: that thread becomes the render thread. */
    public final void glResourceInit() {
        renderThread = Thread.currentThread();
        onGlResourceInit();
        renderReady = true;
        controllerState.setReady(true);
        drainRenderQueue();
    }

    /** Called on the render thread before GL goes away. */
    public final void glResourceRelease() {
        drainRenderQueue();
        renderReady = false;
        controllerState.setReady(false);
        onGlResourceRelease();
    }

    public final void release() {
        onRelease();
        taskQueue.shutdown();
    }

    protected void onGlResourceInit() {
    }

    public abstract String getLogTag();

    /** Takes the frame about to be drawn (on the render thread). */
    public abstract void prepareRender(RenderFrameData renderFrameData);

    /**
     * Draws the frame of texture cameraBufferId (previewBufferWidth x previewBufferHeight) towards
     * previewBufferId; returns the texture holding the result.
     */
    public abstract int renderToTexture(int width, int height, int cameraBufferId, int previewBufferId,
                                        int previewBufferWidth, int previewBufferHeight);

    protected void onGlResourceRelease() {
    }

    protected void onRelease() {
    }

    public boolean isRenderThread() {
        return renderThread != null && Thread.currentThread() == renderThread;
    }

    /** Whether GL resources are ready (between glResourceInit and glResourceRelease). */
    public boolean isRenderReady() {
        return renderReady;
    }

    public boolean isPrepared() {
        return renderReady;
    }

    /** Runs now when on the render thread, else at the start of the next frame. */
    public void runOnRenderThread(NamedRunnable runnable) {
        if (isRenderThread()) {
            runnable.run();
            return;
        }
        synchronized (renderQueue) {
            renderQueue.add(runnable);
        }
    }

    public void queueEvent(NamedRunnable runnable) {
        runOnRenderThread(runnable);
    }

    /** Runs the render-thread tasks that waited for a frame (on the render thread). */
    public void drainRenderQueue() {
        List<NamedRunnable> tasks;
        synchronized (renderQueue) {
            if (renderQueue.isEmpty()) {
                return;
            }
            tasks = new ArrayList<>(renderQueue);
            renderQueue.clear();
        }
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).run();
        }
    }

    /** Runs the task on the renderer's task queue, in order with the other tasks. */
    public void enqueueTask(NamedRunnable runnable) {
        taskQueue.execute(runnable);
    }

    public void setTextEditing(boolean editing) {
        textEditing = editing;
    }

    public boolean isTextEditing() {
        return textEditing;
    }

    public void setTextMoving(boolean moving) {
        textMoving = moving;
    }

    public boolean isTextMoving() {
        return textMoving;
    }

    public void setTouchIdle(boolean idle) {
        touchIdle = idle;
    }

    public boolean isTouchIdle() {
        return touchIdle;
    }
}
