/*
 * Gates activation and deactivation of one hub's camera pipeline, and tracks whether the last
 * change came from the lifecycle or from an explicit call. activatePipeline stops the pipeline,
 * prepares the engine, activates input through the MediaController and notifies node observers.
 * deactivatePipeline first blocks until the camera input, producer, consumer and engine all report
 * prepared, then inactivates input and releases the render partner and EGL core. Readiness flags
 * come from engine listener callbacks and onRenderPartnerStateChange and are guarded by
 * prepareLock, whose notifyAll wakes the waiting deactivation. Listeners added in the constructor
 * are removed through release.
 */
package com.renvozo.library.media.renderarch.arch.input.camerainput;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.renvozo.library.media.camera.nodes.observer.NodesActiveStatusObserver;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesActiveStatusObserver;
import com.renvozo.library.media.camera.util.BusyLogger;
import com.renvozo.library.media.camera.util.LifecycleLogger;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.NodesCacheUtil;
import com.renvozo.library.media.renderarch.arch.customlifecycle.MTCustomLifecycleEglEngine;
import com.renvozo.library.media.renderarch.arch.eglengine.EglEngineListener;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.source.MediaController;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.media.renderarch.config.MTHubType;
import com.renvozo.library.media.renderarch.gles.EglCore;

public class PipelineActiveManager {
    /**
     * These values are held in ActiveStatus.statusCourse: FROM_LIFECYCLE and FROM_DO_ACTIVE mark
     * which kind of call last changed the state, and INITIAL means no change has been recorded
     * yet.
     */
    private static final int STATUS_FROM_LIFECYCLE = 1;
    private static final int STATUS_FROM_DO_ACTIVE = 2;
    private static final int STATUS_INITIAL = 3;
    private final String logTag;
    private final ProcessPipeline.SuperClassManager superClassManager;
    private final ActiveStatusChangeListener statusListener;
    private final MTEngine engine;
    private MediaController mController;
    /**
     * Chooses which engine listener list holds engineListener; release() reads it again to remove
     * from the same list, so it must match the constructor's choice.
     */
    private boolean customLifecycle;
    private ActiveStatus activeStatus = new ActiveStatus();

    private final String hubName;
    @MTHubType
    private final int hubType;
    @NonNull
    private final NodesServer mNodesServer;

    public PipelineActiveManager(String logTagPrefix, final ProcessPipeline.SuperClassManager superClassManager, final MTEngine engine,
                                 final MediaController controller, final String hubName, @MTHubType int hubType, final boolean customLifecycle,
                                 ActiveStatusChangeListener activeStatusChangeListener,
                                 @NonNull NodesServer nodesServer) {
        this.logTag = logTagPrefix + "PipelineActiveManager";
        this.superClassManager = superClassManager;
        this.statusListener = activeStatusChangeListener;
        this.engine = engine;
        this.mController = controller;
        this.customLifecycle = customLifecycle;
        this.hubName = hubName;
        this.hubType = hubType;
        // eglCoreListener is always registered, while engineListener goes to the custom-lifecycle
        // list or the regular list depending on customLifecycle; release() mirrors both.
        engine.getEglCoreListeners().add(eglCoreListener);
        if (customLifecycle) {
            engine.getCustomLifecycleListeners().add(engineListener);
        } else {
            engine.getEngineListeners().add(engineListener);
        }
        mNodesServer = nodesServer;
    }

    /**
     * Guards the four readiness flags and activeActionFinish; waitPrepared waits on it and
     * tryNotifyPrepareLock notifies it.
     */
    private final Object prepareLock = new Object();
    private boolean cameraInputPrepared;
    private boolean producerPrepared;
    private boolean consumerPrepared;
    private boolean mtEnginePrepared;
    /**
     * Set once all four flags are true during the current activation, and reset at the start of
     * activatePipeline; when it is already true, waitPrepared returns without waiting.
     */
    private boolean activeActionFinish;

    /**
     * Only the release callback acts here: it clears mtEnginePrepared, so a later deactivation
     * waits for the engine to be prepared again.
     */
    private final EglEngineListener eglCoreListener = new EglEngineListener() {
        @Override
        public void onEglCorePrepared(EglCore eglCore) {

        }

        @Override
        public void onEglCoreReleasing() {

        }

        @Override
        public void onEglCoreReleased() {
            onMtEngineStateChanged(false);
        }
    };

    /**
     * Sets mtEnginePrepared when the EGL core is prepared and clears it when released, rechecking
     * each time whether the waiter can be woken.
     */
    private final EglEngineListener engineListener = new EglEngineListener() {
        @Override
        public void onEglCorePrepared(EglCore eglCore) {
            onMtEngineStateChanged(true);
        }

        @Override
        public void onEglCoreReleasing() {

        }

        @Override
        public void onEglCoreReleased() {
            onMtEngineStateChanged(false);
        }
    };

    /**
     * Added only by registerPrepareListener; when the engine finishes preparing it starts the
     * render_partner_prepare timing, which tryNotifyPrepareLock ends, and calls releaseLifecycle
     * on the superclass manager.
     */
    private MTEngine.PrepareListener prepareListener = new MTEngine.PrepareListener() {
        @Override
        public void onPrepareFinish() {
            if (Logger.isEnabled()) {
                logLifecycle("onPrepareFinish, prepareRenderPartner");
            }
            EventsStatisticsManager.getInstance().getPrepareStatistics().start("render_partner_prepare");
            if (Logger.isEnabled()) {
                logLifecycle("start to active render partner");
            }
            superClassManager.releaseLifecycle();
        }
    };

    /**
     * Takes prepareLock so the flag change and the readiness check are atomic with respect to
     * waitPrepared and onRenderPartnerStateChange.
     */
    private void onMtEngineStateChanged(boolean isPrepared) {
        synchronized (prepareLock) {
            mtEnginePrepared = isPrepared;
            OnlineLogHelper.setMTEnginePrepared(isPrepared);
            tryNotifyPrepareLock();
        }
    }

    private void activateRenderPartnerIfPrepared() {
        // engine.prepare() reports whether the EGL core is already prepared; only when it is and
        // the engine is an MTCustomLifecycleEglEngine does this method call releaseLifecycle
        // itself.
        boolean prepared = engine.prepare();
        if (Logger.isEnabled()) {
            logLifecycle(prepared ? "[ActiveLifecycle]already prepared eglCore step(1/4)" : "[ActiveLifecycle]use single instance MTEngine now");
        }
        if (prepared && engine instanceof MTCustomLifecycleEglEngine) {
            if (Logger.isEnabled()) {
                logLifecycle("[ActiveLifecycle]start to active render partner");
            }
            superClassManager.releaseLifecycle();
        }
    }

    /**
     * 激活相机输入
     *
     * @param lifecycleActive true 表示来自生命周期的激活
     */
    private void setInputActive(boolean lifecycleActive) {
        if (Logger.isEnabled()) {
            logLifecycle("[ActiveLifecycle]start to active input lifecycleActive:" + lifecycleActive);
        }
        // lifecycleActive picks between the controller's lifecycle and explicit entry points;
        // deactivatePipeline passes its own flag the same way to setInputInactive.
        if (!lifecycleActive) {
            mController.activeInput();
        } else {
            mController.activeInputFromLifecycle();
        }
    }

    private void releaseEglCore() {
        if (Logger.isEnabled()) {
            logLifecycle("[ActiveLifecycle]start to inactive MTEngine");
        }
        EventsStatisticsManager.getInstance().getReleaseStatistics().start("egl_core_release");
        // release() returns true for a user-defined engine, which here only changes the log
        // message.
        boolean isUserDefinedEngine = engine.release();
        if (Logger.isEnabled()) {
            logLifecycle(isUserDefinedEngine ?
                    "[ActiveLifecycle]release eglCore,but use custom MTEngine, step(1/4)" :
                    "[ActiveLifecycle]use single instance MTEngine now");
        }
        EventsStatisticsManager.getInstance().getReleaseStatistics().end("egl_core_release");
    }

    private void logLifecycleDebug(String msg) {
        if (LifecycleLogger.isEnabled()) {
            LifecycleLogger.logDebug(logTag, msg + ",hub:" + hubName);
        }
    }

    private void logLifecycle(String msg) {
        if (LifecycleLogger.isEnabled()) {
            LifecycleLogger.log(logTag, msg + ",hub:" + hubName);
        }
    }

    /**
     * 对相机输入进行失活操作
     *
     * @param lifecycleActive true 表示来自生命周期的失活
     */
    private void setInputInactive(boolean lifecycleActive) {
        if (Logger.isEnabled()) {
            logLifecycle("[ActiveLifecycle]start to inactive input");
        }
        if (!lifecycleActive) {
            mController.inactiveInput();
        } else {
            mController.inactiveInputFromLifecycle();
        }
    }

    /**
     * Records whether the pipeline is active and which kind of call last changed it; defaultActive
     * only matters before the first update, which clears it to null.
     */
    private static class ActiveStatus {
        private boolean isActive;
        private int statusCourse = STATUS_INITIAL;

        // init with false
        private Boolean defaultActive = Boolean.FALSE;

        private void update(boolean isActive, boolean isLifecycle) {
            this.isActive = isActive;
            this.statusCourse = isLifecycle ? STATUS_FROM_LIFECYCLE : STATUS_FROM_DO_ACTIVE;
            // Clearing defaultActive makes isDefaultActive return false after the first change,
            // unless setDefaultActive is called again.
            this.defaultActive = null;
        }

        private boolean isInitial() {
            return statusCourse == STATUS_INITIAL;
        }

        private boolean isFromLifecycle() {
            return statusCourse == STATUS_FROM_LIFECYCLE;
        }

        private boolean isFromDoActive() {
            return statusCourse == STATUS_FROM_DO_ACTIVE;
        }

        @Override
        public String toString() {
            return "ActiveStatus{" +
                    "isActive=" + isActive +
                    ", statusCourse=" + statusCourse +
                    ", defaultActive=" + defaultActive +
                    '}';
        }
    }

    @MainThread
    public void activatePipeline(final boolean lifecycleActive, final int dataId) {
        if (Logger.isEnabled()) {
            logLifecycle("[ActiveLifecycle]-------------------------active pipeline start,from " + (lifecycleActive ? "lifecycle" : "do active") + "------------------------- active status:" + activeStatus);
        }
        // A second activation while already active is dropped, so repeated lifecycle resumes do
        // not restart the pipeline.
        if (activeStatus.isActive) {
            if (Logger.isEnabled()) {
                logLifecycle("[ActiveLifecycle]active,but current status:" + activeStatus.toString());
            }
            // if already active, just ignore
            return;
        }

        // Before any change, a lifecycle activation proceeds only if setDefaultActive(true) or
        // setActiveState(true) was called; an explicit activation passes this check.
        if (activeStatus.isInitial() && lifecycleActive) {
            if ((activeStatus.defaultActive == null || !activeStatus.defaultActive)) {
                if (Logger.isEnabled()) {
                    logLifecycle("[ActiveLifecycle]active,but current status:" + activeStatus.toString());
                }
                return;
            }
        }

        // After the first change, the pipeline may only be reactivated by the same kind of call
        // that last changed it. Example: deactivatePipeline(false, …) records do-active, so a
        // later activatePipeline(true, …) from the lifecycle returns here, while
        // activatePipeline(false, …) goes on.
        if ((activeStatus.isFromLifecycle() && !lifecycleActive) ||
                (activeStatus.isFromDoActive() && lifecycleActive)) {
            if (Logger.isEnabled()) {
                logLifecycle("[ActiveLifecycle]active from lifecycle fail, current status:" + activeStatus.toString());
            }
            return;
        }

        // onActive is called before any pipeline work starts.
        statusListener.onActive();

        // 开启激活流程之前重置激活完成标志
        activeActionFinish = false;
        superClassManager.stopPipeline();
        activateRenderPartnerIfPrepared();
        setInputActive(lifecycleActive);
        // Status is updated only after input activation was requested, and node observers receive
        // hubName and dataId last.
        activeStatus.update(true, lifecycleActive);

        mNodesServer.iterateNodes(NodesActiveStatusObserver.class, new NodesCacheUtil.ArrayActionIterator<NodesActiveStatusObserver>() {

            @Override
            public void onAction(@NonNull NodesActiveStatusObserver observer) {
                observer.onPipelineActive(hubName, dataId);
            }
        });
    }

    /**
     * Before the first activation: whether the lifecycle activates the pipeline. After it: a
     * pipeline the lifecycle paused is kept off (the lifecycle no longer resumes it).
     */
    @MainThread
    public void setActiveState(boolean active) {
        // Example: before any activation, setActiveState(false) stores defaultActive false, so a
        // later lifecycle activation is ignored; after a lifecycle pause, it turns the recorded
        // source into do-active, so only activatePipeline(false, …) can restart the pipeline.
        if (activeStatus.isInitial()) {
            setDefaultActive(active);
        } else if (!active && !activeStatus.isActive && activeStatus.isFromLifecycle()) {
            activeStatus.update(false, false);
        }
    }

    /** Whether the pipeline is inactive because the lifecycle paused it (not by the hub). */
    @MainThread
    public boolean isPaused() {
        return !activeStatus.isActive && activeStatus.isFromLifecycle();
    }

    /**
     * 设置管线默认激活状态
     *
     * @param defaultActivate true 默认激活，false 默认失活
     */
    public void setDefaultActive(boolean defaultActivate) {
        // Can be set at any time, but activatePipeline reads it only while the status is still
        // initial.
        activeStatus.defaultActive = defaultActivate;
    }

    /**
     * 是否激活
     *
     * @return 当前时刻相机处于激活状态的话，返回true，否则返回false
     */
    @MainThread
    public boolean isActive() {
        return activeStatus.isActive;
    }

    /**
     * 是否设置默认激活
     *
     * @return 默认为 false
     */
    public boolean isDefaultActive() {
        // defaultActive is a Boolean that becomes null after the first state change, and null
        // reads as false here.
        return activeStatus.defaultActive != null && activeStatus.defaultActive;
    }

    @MainThread
    public void deactivatePipeline(final boolean lifecycleActive, final int dataId, boolean forceFinish) {
        if (Logger.isEnabled()) {
            logLifecycle("[ActiveLifecycle]-------------------------inactive pipeline start,from " + (lifecycleActive ? "lifecycle" : "do active") + "");
        }

        // Deactivating an already inactive pipeline does no teardown.
        if (!activeStatus.isActive) {
            if (Logger.isEnabled()) {
                logLifecycle("[ActiveLifecycle]inactive,but current status:" + activeStatus.toString());
            }
            // inactive from do active while the status came from lifecycle: mark it as coming from do active
            if (!lifecycleActive && activeStatus.isFromLifecycle()) {
                activeStatus.update(false, false);
            }
            return;
        }

        // The logger stays busy and the hub is marked as inactivating for the whole teardown; the
        // last lines of this method clear both.
        BusyLogger.setBusy(true);

        OnlineLogHelper.setHubInactivating(this.hubType, true, this.engine);

        statusListener.onInactive();
        superClassManager.resetProducer();

        OnlineLogHelper.startEvent("pt_wait_resume", 0);
        // Blocks the calling main thread until every readiness flag is true for the current
        // activation, so teardown does not start while activation is still completing;
        // pt_wait_resume times this wait.
        waitPrepared();
        OnlineLogHelper.endEvent("pt_wait_resume", 0);
        // 输入失活
        setInputInactive(lifecycleActive);
        // Nodes hear onPipelineInactive after input is inactivated but before the render partner
        // and EGL core are released, and onPipelineInactiveFinish after both.
        mNodesServer.iterateNodes(NodesActiveStatusObserver.class, new NodesCacheUtil.ArrayActionIterator<NodesActiveStatusObserver>() {

            @Override
            public void onAction(@NonNull NodesActiveStatusObserver observer) {
                observer.onPipelineInactive(hubName, dataId);
            }
        });

        // 销毁
        releaseRenderPartner(forceFinish);
        // The render partner is released before the EGL core, and each call is wrapped in its own
        // release timing.
        releaseEglCore();
        // Recording the source here lets activatePipeline refuse a reactivation of the other kind.
        activeStatus.update(false, lifecycleActive);

        mNodesServer.iterateNodes(NodesActiveStatusObserver.class, new NodesCacheUtil.ArrayActionIterator<NodesActiveStatusObserver>() {
            @Override
            public void onAction(@NonNull NodesActiveStatusObserver observer) {
                observer.onPipelineInactiveFinish();
            }
        });

        OnlineLogHelper.setHubInactivating(this.hubType, false, null);

        BusyLogger.setBusy(false);
    }

    /**
     * finish renderPartner
     */
    private void releaseRenderPartner(boolean forceFinish) {
        if (Logger.isEnabled()) {
            logLifecycle("[ActiveLifecycle]start to inactive render partner");
        }
        EventsStatisticsManager.getInstance().getReleaseStatistics().start("render_partner_release");
        // forceFinish is passed through unchanged.
        superClassManager.inactiveRenderPartner(forceFinish);
        EventsStatisticsManager.getInstance().getReleaseStatistics().end("render_partner_release");
    }

    /**
     * 等待各个部分准备完成
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private void waitPrepared() {
        if (Logger.isEnabled()) {
            logLifecycle("[ActiveLifecycle]waitPrepared,ActiveActionFinish:" + activeActionFinish);
        }
        synchronized (prepareLock) {
            // If activation already finished, no wait happens; otherwise the current flags are
            // published to OnlineLogHelper while waiting and reset to null once woken.
            if (!activeActionFinish) {
                OnlineLogHelper.setCameraInputPrepared(cameraInputPrepared);
                OnlineLogHelper.setProducerPrepared(producerPrepared);
                OnlineLogHelper.setConsumerPrepared(consumerPrepared);
                OnlineLogHelper.setMTEnginePrepared(mtEnginePrepared);
                try {
                    // Woken by notifyAll in tryNotifyPrepareLock; an interrupt is printed and the
                    // deactivation then continues.
                    prepareLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    OnlineLogHelper.setCameraInputPrepared(null);
                    OnlineLogHelper.setProducerPrepared(null);
                    OnlineLogHelper.setConsumerPrepared(null);
                    OnlineLogHelper.setMTEnginePrepared(null);
                }
            }
        }
        if (Logger.isEnabled()) {
            logLifecycle("[ActiveLifecycle]waitPrepared completed.");
        }
    }

    private void tryNotifyPrepareLock() {
        synchronized (prepareLock) {
            boolean prepared;
            // All four must be true; any false flag, such as mtEnginePrepared after
            // onEglCoreReleased, keeps the waiter blocked.
            prepared = cameraInputPrepared &&
                    producerPrepared &&
                    consumerPrepared &&
                    mtEnginePrepared;
            // activeActionFinish makes the notify and the end of render_partner_prepare happen
            // once per activation, even if the flags are reported again.
            if (prepared && !activeActionFinish) {
                activeActionFinish = true;
                EventsStatisticsManager.getInstance().getPrepareStatistics().end("render_partner_prepare");
                prepareLock.notifyAll();
                if (Logger.isEnabled()) {
                    logLifecycle("tryNotifyPrepareLock success ," + "this:" + this);
                }
            } else {
                if (Logger.isEnabled()) {
                    logLifecycle("tryNotifyPrepareLock" + " but " + "mCameraInputPrepared：" + cameraInputPrepared + "，mProducerPrepared：" + producerPrepared + "，mConsumerPrepared：" + consumerPrepared + "，mMTEnginePrepared：" + mtEnginePrepared + "，mActiveActionFinish：" + activeActionFinish);
                }
            }
        }
    }

    /**
     * 配置各个是否准备好
     *
     * @param setInputPrepare    相机是否准备好
     * @param setProducerPrepare 生产者是否准备好
     * @param setConsumerPrepare 消费者是否准备好
     */
    public void onRenderPartnerStateChange(Boolean setInputPrepare, Boolean setProducerPrepare, Boolean setConsumerPrepare) {
        synchronized (prepareLock) {
            // A null argument leaves that flag unchanged; if all three are null, no flag changes
            // and no readiness check runs.
            if (setInputPrepare == null && setProducerPrepare == null && setConsumerPrepare == null) {
                if (Logger.isEnabled()) {
                    logLifecycleDebug("onOneRenderPartnerStateChange error,state all null!");
                }
                return;
            }
            if (setInputPrepare != null) {
                // Example: (true, null, null) sets only cameraInputPrepared, and the waiter wakes
                // only if the producer, consumer and engine were already prepared.
                cameraInputPrepared = setInputPrepare;
                OnlineLogHelper.setCameraInputPrepared(setInputPrepare);
            }

            if (setProducerPrepare != null) {
                producerPrepared = setProducerPrepare;
                OnlineLogHelper.setProducerPrepared(setProducerPrepare);
            }

            if (setConsumerPrepare != null) {
                consumerPrepared = setConsumerPrepare;
                OnlineLogHelper.setConsumerPrepared(setConsumerPrepare);
            }

            tryNotifyPrepareLock();

            // This check and the next one only log; they change no state.
            if (cameraInputPrepared && producerPrepared && consumerPrepared) {
                if (Logger.isEnabled()) {
                    logLifecycle("[ActiveLifecycle]RenderPartner prepare end, prepare preview step(2/4)");
                }
            }

            if (!cameraInputPrepared && !producerPrepared && !consumerPrepared) {
                logLifecycle("[ActiveLifecycle]RenderPartner stop end, stop preview step(2/4)");
            }
        }
    }

    /**
     * add prepare listener
     */
    public void registerPrepareListener() {
        // prepareListener runs only after this call; release() removes it.
        engine.addPrepareListener(prepareListener);
    }

    /**
     * remove listeners
     */
    public void release() {
        // Removes listeners from the same lists the constructor chose, then tells internal
        // observers that this hub's pipeline is released.
        engine.removePrepareListener(prepareListener);
        engine.getEglCoreListeners().remove(eglCoreListener);
        if (customLifecycle) {
            engine.getCustomLifecycleListeners().remove(engineListener);
        } else {
            engine.getEngineListeners().remove(engineListener);
        }
        mNodesServer.iterateNodes(InternalNodesActiveStatusObserver.class, new NodesCacheUtil.ArrayActionIterator<InternalNodesActiveStatusObserver>() {

            @Override
            public void onAction(@NonNull InternalNodesActiveStatusObserver observer) {
                observer.onPipelineRelease(hubName);
            }
        });
    }

    /**
     * activatePipeline calls onActive and deactivatePipeline calls onInactive, each before its
     * pipeline work and only when the call is not ignored.
     */
    public interface ActiveStatusChangeListener {
        void onActive();

        void onInactive();
    }
}
