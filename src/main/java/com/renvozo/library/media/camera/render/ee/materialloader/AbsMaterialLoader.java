package com.renvozo.library.media.camera.render.ee.materialloader;

import com.renvozo.library.media.camera.render.core.protocol.ControllerState;
import com.renvozo.library.media.camera.render.core.sharedee.MTSharedEERenderInfo;
import com.renvozo.library.media.camera.render.ee.callback.LoadMTEEMaterialListener;
import com.renvozo.library.media.camera.render.ee.data.AbsMaterialAppliedResult;
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.mtee.MTEEInterface;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads materials into the render engine on a resource thread, one at a time: each load's
 * configurations go to the engine, the result waits to be applied on the render thread, and the
 * next load starts when the renderer unlocks the loader.
 * Load types: 0 apply, 1 replace all, 2 clear the material's types, 3 clear everything.
 */
public abstract class AbsMaterialLoader {
    public static final int OPT_APPLY = 0;
    public static final int OPT_REPLACE = 1;
    public static final int OPT_CLEAR_MATERIAL = 2;
    public static final int OPT_CLEAR_ALL = 3;

    protected final String hubTag;
    protected final boolean quickOpt;
    protected final AbsMaterialAppliedResult appliedResult;
    protected final MTSharedEERenderInfo sharedInfo;
    protected final ControllerState controllerState;
    private final ExecutorService resourceThread;
    protected volatile MTEEInterface mteeInterface;

    protected AbsMaterialLoader(String hubTag, boolean quickOpt, AbsMaterialAppliedResult appliedResult,
                                MTSharedEERenderInfo sharedInfo, ControllerState controllerState) {
        this.hubTag = hubTag;
        this.quickOpt = quickOpt;
        this.appliedResult = appliedResult;
        this.sharedInfo = sharedInfo;
        this.controllerState = controllerState;
        this.resourceThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "MTEE-Resource-" + hubTag));
    }

    public void setInterface(MTEEInterface mteeInterface) {
        this.mteeInterface = mteeInterface;
    }

    /**
     * Loads on the resource thread. listener may refuse the load (shouldRun false: the renderer
     * keeps the task and runs it later); when it ran, listener is told it finished.
     */
    public void load(final MTEEMaterial material, final int optType, final LoadMTEEMaterialListener loadListener,
                     final ResourceThreadListener listener) {
        resourceThread.execute(new NamedRunnable("MTEE-load-material") {
            @Override
            public void execute() {
                if (listener != null && !listener.shouldRun(this)) {
                    return;
                }
                MTEEInterface engine = mteeInterface;
                if (engine == null) {
                    return;
                }
                List<MTEEMaterial> applied;
                synchronized (sharedInfo.getLock()) {
                    applied = loadIntoEngine(engine, material, optType);
                }
                boolean keepParams = engine.getOptionParams() != null && engine.getOptionParams().enableKeepParams;
                appliedResult.add(new AbsMaterialAppliedResult.AppliedResult(material, applied, loadListener, keepParams));
                if (listener != null) {
                    listener.onMaterialLoadFinish();
                }
            }
        });
    }

    /** Loads into the engine what the material asks for; returns the materials now applied. */
    protected abstract List<MTEEMaterial> loadIntoEngine(MTEEInterface engine, MTEEMaterial material, int optType);

    public AbsMaterialAppliedResult.AppliedResult pollAppliedResult() {
        return appliedResult.poll();
    }

    /** Whether the effect parameters set before the load stay (rather than the material's own). */
    public boolean isKeepParams(AbsMaterialAppliedResult.AppliedResult result) {
        return result != null && result.isKeepParams();
    }

    /** Called by the renderer once a result was applied. */
    public void unlock() {
        controllerState.setReady(true);
    }

    public void release() {
        resourceThread.shutdown();
    }

    /** The renderer's say on the resource thread's loads. */
    public interface ResourceThreadListener {
        /** false keeps the load from running now (the renderer runs action later). */
        boolean shouldRun(NamedRunnable action);

        void onMaterialLoadFinish();
    }
}
