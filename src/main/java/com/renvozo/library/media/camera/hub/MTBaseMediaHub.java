/*
 * Base camera and media hub: it picks the render engine and the shared resource a hub runs on,
 * builds the hub's process pipeline and render protocols, and decides which of several hubs
 * sharing one resource is active. The constructor settles the engine (a unity engine, a bundle or
 * builder resource, a passed engine, or a new one) and creates the pipeline. initRenderProtocols
 * then creates the EE, blur-portrait and unity protocols and registers them as nodes.
 * updateRenderers places their renderers between the caller's primary and secondary lists. active
 * and deactivateByMode work through the activeHubs and pendingHubs lists of the ObserverRegistry
 * held in the common resource, passing an action type from the hub being activated to the one it
 * displaces, and continuous frame dumps start and stop with activation while a dump strategy is
 * set.
 */
package com.renvozo.library.media.camera.hub;

import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.hub.adjust.MTBaseMediaAdjustUiFactory;
import com.renvozo.library.media.camera.hub.base.BaseHubUiObserver;
import com.renvozo.library.media.camera.hub.base.CommonResourceHolder;
import com.renvozo.library.media.camera.hub.base.ObserverRegistry;
import com.renvozo.library.media.camera.hub.egl.MTManualRenderEglContextCameraImpl;
import com.renvozo.library.media.camera.hub.egl.MTRenderEglContextCameraImpl;
import com.renvozo.library.media.utils.dump.continuous.MTContinuousDumpControlImpl;
import com.renvozo.library.media.camera.hub.util.MTCreateRenderUtils;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesMTEngineObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesHubLifecycleObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.render.core.initializer.RenderInitializer;
import com.renvozo.library.media.camera.render.core.protocol.LoadMaterialMode;
import com.renvozo.library.media.camera.render.core.protocol.MTRenderProtocolFactory;
import com.renvozo.library.media.camera.render.core.protocol.blurportrait.MTBlurPortraitRenderProtocol;
import com.renvozo.library.media.camera.render.core.protocol.blurportrait.MTBlurRenderProtocolFactory;
import com.renvozo.library.media.camera.render.core.protocol.ee.MTEERenderProtocol;
import com.renvozo.library.media.camera.render.core.protocol.unity.MTUnityRenderProtocol;
import com.renvozo.library.media.camera.render.core.protocol.unity.MTUnityRenderProtocolFactory;
import com.renvozo.library.media.camera.render.core.sharedee.MTSharedBlurRenderInfo;
import com.renvozo.library.media.camera.render.core.sharedee.MTSharedEERenderInfo;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;
import com.renvozo.library.media.renderarch.arch.customlifecycle.MTCustomLifecycleEglEngine;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.source.BaseController;
import com.renvozo.library.media.renderarch.arch.source.MediaController;
import com.renvozo.library.media.renderarch.arch.statistics.CameraReporter;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.media.renderarch.config.MTHubType;
import com.renvozo.library.media.renderarch.util.TimeUtilsDebug;
import com.renvozo.library.media.utils.dump.DumpInfo;
import com.renvozo.library.media.utils.dump.DumpInfoCallback;
import com.renvozo.library.media.utils.dump.MTMediaDumpControl;
import com.renvozo.library.media.utils.dump.continuous.MTContinuousDumpControl;
import com.renvozo.library.media.utils.dump.continuous.MTEmptyContinuousDumpControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * BuilderType is the concrete builder type, bound to itself through BaseBuilder, so the abstract
 * hooks below receive the subclass's own builder with its extra settings.
 */
public abstract class MTBaseMediaHub<BuilderType extends MTMediaHub.BaseBuilder<BuilderType>> implements MTMediaHub {

    /**
     * Nodes Server
     */
    protected final NodesServer nodesServer;
    /**
     * Holds the engine, the observer registry, the shared EE and blur render infos and the shared
     * data; hubs built from the same resource object read and write this one instance, which is
     * how activation state in activeHubs and pendingHubs spans hubs.
     */
    protected MTHubCommonResource commonResource;

    /**
     * Created once in the constructor by the subclass hook createProcessPipeline; activation, the
     * combined renderer list, the media controller and dump info all go through it.
     */
    protected final ProcessPipeline processPipeline;

    /**
     * The three protocol fields stay null until initRenderProtocols runs, and remain null when the
     * feature is off in the builder or its factory can't be obtained; updateRenderers checks each
     * for null, and setDumpCallback checks the EE one.
     */
    protected MTEERenderProtocol eeRenderProtocol;
    protected MTUnityRenderProtocol unityProtocol;
    protected MTBlurPortraitRenderProtocol blurPortraitProtocol;
    /**
     * The engine the hub renders on, after wrapEngine; it can differ from the engine stored in
     * commonResource when a subclass wraps it.
     */
    protected MTEngine engine;

    /**
     * Controllers keyed by their class; the same map instance is handed to the EE, blur, unity and
     * adjust UI factories and is read back by getController.
     */
    protected final Map<Class<?>, BaseController> controllerMap = new HashMap<>(16);

    /**
     * Caller-supplied renderers, replaced as a whole by setRenderers: in updateRenderers the
     * primary ones run ahead of the protocol renderers and the secondary ones after them.
     */
    public final LinkedList<RendererManager.Renderer> primaryRenderers = new LinkedList<>();
    public final LinkedList<RendererManager.Renderer> secondaryRenderers = new LinkedList<>();

    protected String tag;

    public MTBaseMediaHub(BuilderType builder, MTEngine engine, Bundle hubCreateOrResumeBundle) {
        // The tag comes from the builder's nodes server, so the hub's log lines and its nodes
        // share one tag.
        tag = builder.nodesServer.getTag();
        nodesServer = builder.nodesServer;

        // With unity enabled, the engine parameter is swapped for a fresh custom-lifecycle EGL
        // engine built from the builder's engine config; a passed engine is only logged and
        // dropped.
        if (builder.enableUnity) {
            // unity does not use an engine that was set, it gets its own MTCustomLifecycleEglEngine
            if (engine != null) {
                if (Logger.isEnabled()) {
                    Logger.warn(nodesServer.getTag(), "unity don't support use setMtEngine:" + engine);
                }
            }
            engine = new MTCustomLifecycleEglEngine.Builder()
                    .setConfig(builder.engineConfig)
                    .build();
            ((MTCustomLifecycleEglEngine) engine).setCustomLifecycle(true);
        }

        // A resource parked in CommonResourceHolder is looked up only when the bundle carries the
        // common_resource key, and the holder is cleared right after, whether or not the key was
        // there.
        MTHubCommonResource commonResourceFromBundle = null;
        if (hubCreateOrResumeBundle != null && hubCreateOrResumeBundle.containsKey("common_resource")) {
            commonResourceFromBundle = (MTHubCommonResource) CommonResourceHolder.getInstance().getResource(hubCreateOrResumeBundle);
        }
        //clear resource
        CommonResourceHolder.getInstance().clearResource();
        //a resource from the bundle replaces the one of the builder
        if (commonResourceFromBundle != null) {
            // Writing into the builder gives the bundle's resource precedence over one set on the
            // builder for the branch below.
            builder.commonResource = commonResourceFromBundle;
        }

        MTHubCommonResource singleHubCommonResource = builder.commonResource;

        // With a shared resource its engine is used as is, which overrides both a passed engine
        // and the unity engine made above; nothing new is put into the resource.
        if (singleHubCommonResource != null) {
            commonResource = singleHubCommonResource;
            this.engine = commonResource.getEngine();
            if (Logger.isEnabled()) {
                Logger.debug(getTag(), "use common resource engine");
            }
        } else {

            // Without a shared resource the hub starts its own: the passed (or unity) engine if
            // there is one, else a new MTEngine from the builder config, plus fresh shared EE and
            // blur infos, all stored in the new resource.
            commonResource = new MTHubCommonResource();
            if (engine != null) {
                this.engine = engine;
                if (Logger.isEnabled()) {
                    Logger.debug(getTag(), "use set engine");
                }
            } else {
                if (Logger.isEnabled()) {
                    Logger.debug(getTag(), "use create engine");
                }
                this.engine = new MTEngine.Builder()
                        .setConfig(builder.engineConfig)
                        .build();
            }

            commonResource.setSharedEERenderInfo(new MTSharedEERenderInfo());
            commonResource.setSharedBlurRenderInfo(new MTSharedBlurRenderInfo());

            commonResource.setEngine(this.engine);
        }


        if (Logger.isEnabled()) {
            Logger.debug(getTag(),
                    "engine is single t:" + (this.engine == null ? "null" : this.engine.isSingleThread()));
        }

        // wrapEngine runs after the resource has stored its engine, so commonResource keeps the
        // unwrapped engine, while this.engine and whatever uses it later (the EGL contexts in
        // initRenderProtocols, the observers in notifyNodesObservers) get the wrapped one.
        this.engine = wrapEngine(builder, this.engine);

        // createProcessPipeline is a subclass method called from this constructor, so it runs
        // before the subclass's own field initializers and constructor body and can rely only on
        // the builder and the fields set above.
        processPipeline = createProcessPipeline(builder);

        // Registers a UI observer built on the shared observer registry, this hub and its resource
        // as a node of this hub's server.
        nodesServer.addNodes(new BaseHubUiObserver(commonResource.getObserverRegistry(), this, commonResource));
    }

    public String getTag() {
        return tag;
    }

    /**
     * Hook for subclasses to wrap the chosen engine; the default returns it unchanged.
     */
    public MTEngine wrapEngine(BuilderType builder, MTEngine engine) {
        return engine;
    }

    /**
     * Among these hooks, the frame resolution ratio type reaches all three render protocol
     * factories in initRenderProtocols, while the load material mode, controller queue option,
     * resume-music, gyroscope, ArCore and render mode values reach only the EE factory; getHubType
     * also keys the dump controls.
     */
    public abstract @Nullable
    Integer getFrameResolutionRatioType(BuilderType builder);

    public abstract @LoadMaterialMode
    int getLoadMaterialMode(BuilderType builder);

    public abstract ProcessPipeline createProcessPipeline(BuilderType builder);

    public abstract MediaController getMediaController();

    public abstract @MTHubType
    int getHubType();

    public abstract boolean getControllerQueueOptType(BuilderType builder);

    public abstract boolean isResumePlayMusic(BuilderType builder);

    public abstract boolean isSupportGyroscopeSensor();

    public abstract boolean isSupportArCore(BuilderType builder);

    public abstract int getRenderMode(BuilderType builder);

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    /**
     * The camera builder's build calls this after notifyNodesObservers, so onInit sees nodes that
     * have already received their engine and create callbacks.
     */
    public void initBundle(@Nullable Bundle fromBundle) {
        onInit(fromBundle);
    }

    public abstract void onInit(@Nullable Bundle fromBundle);

    /**
     * Arms a one-shot flag: the next active() call consumes it, activates with action type 0 and
     * clears it; deactivateByMode(0) also sets it.
     */
    public void setIgnoreActive(boolean isIgnoreActive) {
        ignoreNextActive = isIgnoreActive;
    }

    public boolean shouldIgnoreActive() {
        return ignoreNextActive;
    }

    public boolean ignoreNextActive = false;

    /**
     * Used as a guard: active() proceeds only at 0 and deactivateByMode only at 1 or more, and
     * setActiveState forces it to 1 or 0, so the methods here keep it at 0 or 1.
     */
    public int activeCount = 0;

    /**
     * Set by dumpFrameDetailInfo; while it is non-null, each doActive starts a continuous dump
     * with it and each doInactive stops that dump.
     */
    public MTContinuousDumpControl.DumpStrategy dumpStrategy;


    /**
     * The shared data map lives in commonResource, so every hub on the same resource sees these
     * entries.
     */
    public void removeSharedData(String key) {
        commonResource.getSharedData().remove(key);
    }

    public void putSharedData(String key, Object data) {
        commonResource.getSharedData().put(key, data);
    }


    /**
     * Sets the pipeline's active state directly, without running doActive or touching the registry
     * lists, and syncs activeCount so that later active() and deactivate() guards agree with it.
     */
    @MainThread
    public void setActiveState(boolean isActive) {
        processPipeline.getActiveManager().setActiveState(isActive);
        activeCount = isActive ? 1 : 0;
    }

    @MainThread
    public boolean isActive() {
        return processPipeline.getActiveManager().isActive();
    }

    @MainThread
    public boolean isPaused() {
        return processPipeline.getActiveManager().isPaused();
    }

    /**
     * Hands the subclass's media controller to the pipeline, then joins the shared activeHubs
     * list. Example: the first hub on a resource finds no active or paused hub, so it is marked
     * active (activeCount 1) and also put in pendingHubs; a second hub finds the first one active,
     * so it is only appended and stays inactive until its active() is called.
     */
    public void addToHubList() {
        processPipeline.setMediaController(getMediaController());
        ObserverRegistry observerRegistry = commonResource.getObserverRegistry();
        //the first hub without an active or paused one becomes active
        boolean noActiveHub = true;
        for (int i = 0; i < observerRegistry.activeHubs.size(); i++) {
            if (observerRegistry.activeHubs.get(i).isActive()
                    || observerRegistry.activeHubs.get(i).isPaused()) {
                noActiveHub = false;
                break;
            }
        }
        if (noActiveHub) {
            setActiveState(true);
            observerRegistry.pendingHubs.add(this);
        }
        observerRegistry.activeHubs.add(this);
    }

    /**
     * Activates this hub and displaces the hub currently active on the same resource. Returns
     * false and does nothing while activeCount is above 0, which includes a hub that addToHubList
     * already marked active.
     */
    @Override
    public final boolean active() {
        long beginTime = TimeUtilsDebug.currentTime();
        if (Logger.isEnabled()) {
            Logger.debug(getTag(), "[ActiveLifecycle]active,mActiveCount:" + activeCount);
        }
        //防止重复进行激活动作
        if (activeCount > 0) {
            if (Logger.isEnabled()) {
                Logger.debug(getTag(), "[ActiveLifecycle]doActive too many times,mActiveCount:" + activeCount);
            }
            return false;
        }
        activeCount++;

        ObserverRegistry observerRegistry = commonResource.getObserverRegistry();

        int actionType = 0;
        int indexOfAll = -1;

        // Scans the other hubs: the last active one found is the hub to displace (its index goes
        // to indexOfAll), and each paused one is reset through setActiveState(false), which also
        // zeroes its activeCount.
        for (int i = 0; i < observerRegistry.activeHubs.size(); i++) {
            if (this != observerRegistry.activeHubs.get(i)) {
                if (observerRegistry.activeHubs.get(i).isActive()) {
                    //容错处理
                    if (indexOfAll >= 0) {
                        if (Logger.isEnabled()) {
                            Logger.warn("HubListManager",
                                    "there are more than 1 active hubs in the hubList,last active hub index:" + indexOfAll + ",current index:" + i);
                        }
                    }
                    indexOfAll = i;
                } else if (observerRegistry.activeHubs.get(i).isPaused()) {
                    observerRegistry.activeHubs.get(i).setActiveState(false);
                }
            }
        }

        // actionType tells both the displaced hub and doActive how to switch: 0 when the ignore
        // flag is set, -1 when this hub is already in pendingHubs, 1 when it is added to
        // pendingHubs now.
        if (shouldIgnoreActive()) {
            actionType = 0;
            setIgnoreActive(false);
        } else {
            //需要实际处理激活，则检查当前是不是已经活跃了
            if (observerRegistry.pendingHubs.contains(this)) {

                // Already pending: the displaced hub leaves pendingHubs, so of the two only this
                // one stays pending; the size check keeps the get call inside the list.
                actionType = -1;
                if (indexOfAll >= 0 && observerRegistry.activeHubs.size() > indexOfAll) {
                    observerRegistry.pendingHubs.remove(observerRegistry.activeHubs.get(indexOfAll));
                }
            } else {
                // Example: hub A is active with activeCount 1, and hub B, with no flag and not
                // pending, calls active(). B's count goes from 0 to 1, B joins pendingHubs and
                // actionType is 1; then A.deactivateByMode(1) drops A's count to 0 and runs
                // A.doInactive(1) before B.doActive(1).
                observerRegistry.pendingHubs.add(this);

                actionType = 1;
            }
        }

        // The old hub is deactivated before this one is activated, with the same action type; a
        // type other than 0 does not arm the old hub's ignore flag.
        if (indexOfAll >= 0) {
            observerRegistry.activeHubs.get(indexOfAll).deactivateByMode(actionType);
        }

        doActive(actionType);


        if (Logger.isEnabled()) {
            long endTime = TimeUtilsDebug.currentTime();
            Logger.debug(getTag(), "active time duration:" + TimeUtilsDebug.formatDuration(endTime - beginTime));
        }
        return true;
    }

    /**
     * Replaces only one group and leaves the other as it is; null empties the group. The combined
     * list is rebuilt and handed to the pipeline on every call.
     */
    @Override
    public void setRenderers(@Nullable List<RendererManager.Renderer> renderers, boolean isPrimary) {
        //clear old renderers and add the new
        if (isPrimary) {
            primaryRenderers.clear();
            if (renderers != null) {
                primaryRenderers.addAll(renderers);
            }
        } else {
            secondaryRenderers.clear();
            if (renderers != null) {
                secondaryRenderers.addAll(renderers);
            }
        }
        updateRenderers();
    }

    /**
     * 更新renders 所有的render在这里处理
     */
    public void updateRenderers() {
        // Order in the pipeline: primary renderers, blur portrait, EE, unity, then secondary; a
        // protocol that is null or returns no renderer is skipped.
        LinkedList<RendererManager.Renderer> renderers = new LinkedList<>();

        renderers.addAll(primaryRenderers);

        if (blurPortraitProtocol != null) {
            RendererManager.Renderer blurPortraitRenderer = blurPortraitProtocol.getRenderer();
            if(blurPortraitRenderer != null) {
                renderers.add(blurPortraitRenderer);
            }
        }

        if (eeRenderProtocol != null) {
            RendererManager.Renderer eeRenderer = eeRenderProtocol.getRenderer();
            if (eeRenderer != null) {
                renderers.add(eeRenderer);
            }
        }

        if (unityProtocol != null) {
            RendererManager.Renderer renderer = unityProtocol.getRenderer();
            if (renderer != null) {
                renderers.add(renderer);
            }
        }

        renderers.addAll(secondaryRenderers);

        // With nothing to add the pipeline isn't called. toArray with a one-slot array returns an
        // array sized to the list, reusing that slot when the list holds exactly one renderer.
        if (!renderers.isEmpty()) {
            processPipeline.addRenderers(renderers.toArray(new RendererManager.Renderer[1]));
        }
    }

    /**
     * Deactivating with mode 0 also arms the ignore flag, so this hub's next active() uses action
     * type 0.
     */
    public final boolean deactivate() {
        return deactivateByMode(0);
    }

    /**
     * Counterpart of active(): it refuses when activeCount is below 1, otherwise it decrements the
     * count and runs doInactive with the given type. The ignore flag for type 0 is set before that
     * check, so a refused call still arms it.
     */
    public final boolean deactivateByMode(int actionType) {
        long beginTime = TimeUtilsDebug.currentTime();
        if (actionType == 0) {
            setIgnoreActive(true);
        }
        if (Logger.isEnabled()) {
            Logger.debug(getTag(), "[ActiveLifecycle]inactive,mActiveCount:" + activeCount + "，" + Thread.currentThread().getName());
        }
        //防止重复进行关闭动作
        if (activeCount < 1) {
            if (Logger.isEnabled()) {
                Logger.debug(getTag(), "[ActiveLifecycle]doInactive too many times,mActiveCount:" + activeCount);
            }
            return false;
        }
        activeCount--;
        doInactive(actionType);
        long endTime = TimeUtilsDebug.currentTime();
        if (Logger.isEnabled()) {
            Logger.debug(getTag(), "[ActiveLifecycle]inactive cost time:" + TimeUtilsDebug.formatDuration(endTime - beginTime));
        }
        return true;
    }

    /**
     * When a strategy is set, it first starts a continuous dump, installing the real dump control
     * for this hub type if another kind is there; then it activates the pipeline with the given
     * action type.
     */
    public void doActive(int actionType) {
        if (dumpStrategy != null) {
            if (Logger.isEnabled()) {
                Logger.debug(getTag(), "doStartDumpFrameContinues");
            }
            int hubType = getHubType();
            if (!(MTMediaDumpControl.getInstance().getContinuousDumpControl(hubType) instanceof MTContinuousDumpControlImpl)) {
                MTMediaDumpControl.getInstance().setContinuousDumpControl(hubType, new MTContinuousDumpControlImpl(
                        GlobalResource.Companion.getInstance().getContext(), hubType));
            }
            MTMediaDumpControl.getInstance().getContinuousDumpControl(hubType).startDump(dumpStrategy);
        }

        long beginTime = TimeUtilsDebug.currentTime();
        if (Logger.isEnabled()) {
            Logger.debug(getTag(), "[ActiveLifecycle]doActive");
        }
        processPipeline.getActiveManager().activatePipeline(false, actionType);

        long endTime = TimeUtilsDebug.currentTime();
        if (Logger.isEnabled()) {
            Logger.debug(getTag(), "[ActiveLifecycle]active cost time:" + TimeUtilsDebug.formatDuration(endTime - beginTime));
        }

    }

    /**
     * Mirrors doActive in reverse order: it reports the inactive event and deactivates the
     * pipeline, then stops any continuous dump and installs the empty control for this hub type,
     * so a dump covers the whole active span.
     */
    public void doInactive(int actionType) {
        CameraReporter.getInstance().onInactive();
        long beginTime = TimeUtilsDebug.currentTime();
        if (Logger.isEnabled()) {
            Logger.debug(getTag(), "[SharedResourceInMultiHub]doInactive");
        }
        processPipeline.getActiveManager().deactivatePipeline(false, actionType, true);
        long endTime = TimeUtilsDebug.currentTime();
        if (Logger.isEnabled()) {
            Logger.debug(getTag(), "[lifecycle]inactive cost time:" + TimeUtilsDebug.formatDuration(endTime - beginTime));
        }

        if (dumpStrategy != null) {
            if (Logger.isEnabled()) {
                Logger.debug(getTag(), "doEndDumpFrameContinues");
            }
            int hubType = getHubType();
            MTMediaDumpControl.getInstance().getContinuousDumpControl(hubType).stopDump();

            if (!(MTMediaDumpControl.getInstance().getContinuousDumpControl(hubType) instanceof MTEmptyContinuousDumpControl)) {
                MTMediaDumpControl.getInstance().setContinuousDumpControl(hubType, new MTEmptyContinuousDumpControl());
            }
        }
    }

    /**
     * Resets the dump control with the app context, then installs callbacks that only save each
     * dump info, since no extra listener is passed.
     */
    @Override
    public void dumpInfo() {
        MTMediaDumpControl.reset(GlobalResource.Companion.getInstance().getContext());
        setDumpCallback(null);
    }

    /**
     * The EE protocol and the pipeline each get a wrapper that saves every DumpInfo under this
     * hub's type and then forwards it to callback when one is given; without an EE protocol only
     * the pipeline is wired.
     */
    public void setDumpCallback(final DumpInfoCallback callback) {
        if (eeRenderProtocol != null) {
            eeRenderProtocol.setDumpInfoCallback(new DumpInfoCallback() {
                @Override
                public void onDumpInfo(DumpInfo dumpInfo) {
                    MTMediaDumpControl.getInstance().saveDumpInfo(GlobalResource.Companion.getInstance().getContext(), getHubType(), dumpInfo);
                    if (callback != null) {
                        callback.onDumpInfo(dumpInfo);
                    }
                }
            });
        }
        if (processPipeline != null) {
            processPipeline.dumpInfo(new DumpInfoCallback() {
                @Override
                public void onDumpInfo(DumpInfo dumpInfo) {
                    MTMediaDumpControl.getInstance().saveDumpInfo(GlobalResource.Companion.getInstance().getContext(), getHubType(), dumpInfo);
                    if (callback != null) {
                        callback.onDumpInfo(dumpInfo);
                    }
                }
            });
        }
    }

    /**
     * Stores a detail-only strategy (duration 3000, interval 1, no images) so that later
     * activations dump too, and starts it at once only when the hub is active or paused; an
     * inactive hub starts dumping on its next doActive.
     */
    @Override
    public void dumpFrameDetailInfo() {
        if (Logger.isEnabled()) {
            Logger.debug(getTag(), "dumpFrameDetailInfo");
        }

        MTContinuousDumpControl.DumpStrategy strategy = new MTContinuousDumpControl.DumpStrategy();
        strategy.setDuration(3000L);
        strategy.setInterval(1L);
        strategy.setSaveImage(false);
        strategy.setSaveDetail(true);
        dumpStrategy = strategy;

        if (isActive() || isPaused()) {
            if (Logger.isEnabled()) {
                Logger.debug(getTag(), "doStartDumpFrameContinues");
            }
            int hubType = getHubType();
            if (!(MTMediaDumpControl.getInstance().getContinuousDumpControl(hubType) instanceof MTContinuousDumpControlImpl)) {
                MTMediaDumpControl.getInstance().setContinuousDumpControl(hubType, new MTContinuousDumpControlImpl(
                        GlobalResource.Companion.getInstance().getContext(), hubType));
            }
            MTMediaDumpControl.getInstance().getContinuousDumpControl(hubType).startDump(strategy);
        }
    }


    /**
     * Returns the resource even when it is null or one of its shared render infos is released;
     * that case is only logged.
     */
    @Override
    public MTHubCommonResource getHubCommonResource() {
        if (commonResource == null || commonResource.getSharedEERenderInfo().isReleased()
                || commonResource.getSharedBlurRenderInfo().isReleased()) {
            if (Logger.isEnabled()) {
                Logger.warn(getTag(), "getHubCommonResource error,current resource has released");
            }
        }
        return commonResource;
    }

    /**
     * Registers the pipeline first, then the EE protocol and the nodes it collects, then blur and
     * unity when enabled, and initializes the adjust UI factory last with the same nodes server
     * and controller map.
     */
    public void initRenderProtocols(BuilderType hubBuilder) {
        nodesServer.addNodes(processPipeline);

        // The EE protocol gets an EGL context over the hub's engine, wrapped or not; blur gets its
        // own context of the same type, and unity gets a manual-render one.
        MTRenderEglContextCameraImpl eglContext = new MTRenderEglContextCameraImpl(engine);

        //EE renderer
        if (hubBuilder.enableEERender) {
            MTEERenderProtocol eeRenderProtocol = null;
            Integer frameResolutionRatioType = getFrameResolutionRatioType(hubBuilder);
            Map<Class<?>, BaseController> allControllersMap = controllerMap;
            MTSharedEERenderInfo eeRenderInfo = commonResource.getSharedEERenderInfo();
            final RenderInitializer renderInitializer = hubBuilder.renderInitializer;
            MTRenderProtocolFactory eeFactory = null;
            // A failure to create the EE factory is logged and reported, not thrown; the hub then
            // runs with eeRenderProtocol set to null.
            try {
                eeFactory = MTCreateRenderUtils.createEERenderProtocolFactory();
            } catch (Exception e) {
                Logger.error(getTag(), e);
                OnlineLogHelper.reportException(e);
            }
            // The EE factory receives the shared EE render info, so hubs on one common resource
            // pass the same instance to their EE protocols.
            if (eeFactory != null) {
                eeFactory.setContext(GlobalResource.Companion.getInstance().getContext());
                eeFactory.setRenderEglContext(eglContext);
                eeFactory.setRenderInitializer(renderInitializer);
                eeFactory.setHubTag(getTag());
                eeFactory.setHubType(getHubType());
                eeFactory.setSharedEERenderInfo(eeRenderInfo);
                eeFactory.setControllerMap(allControllersMap);
                eeFactory.setLoadMaterialMode(getLoadMaterialMode(hubBuilder));
                eeFactory.setFrameResolutionRatioType(frameResolutionRatioType);
                eeFactory.setControllerQueueOptType(getControllerQueueOptType(hubBuilder));
                eeFactory.setResumePlayMusic(isResumePlayMusic(hubBuilder));
                eeFactory.setIsSupportGyroscopeSensor(isSupportGyroscopeSensor());
                eeFactory.setIsSupportArCore(isSupportArCore(hubBuilder));
                eeFactory.setRenderMode(getRenderMode(hubBuilder));
                eeRenderProtocol = (MTEERenderProtocol) eeFactory.create();
            }
            this.eeRenderProtocol = eeRenderProtocol;
        }
        nodesServer.addNodes(this.eeRenderProtocol);

        //ee consumer node data
        ArrayList<Nodes> nodeList = new ArrayList<>();
        // Here eeRenderProtocol is the field; the EE protocol adds the nodes it consumes into
        // nodeList, and each of them is registered on the hub's server.
        if (eeRenderProtocol != null) {
            eeRenderProtocol.collectNodes(nodeList);
        }
        for (int i = 0; i < nodeList.size(); i++) {
            nodesServer.addNodes(nodeList.get(i));
        }

        //Blur Portrait Renderer
        if (hubBuilder.enableBlurPortrait) {
            MTRenderEglContextCameraImpl blurEglContext = new MTRenderEglContextCameraImpl(this.engine);
            Integer frameResolutionRatioType = getFrameResolutionRatioType(hubBuilder);
            Map<Class<?>, BaseController> allControllersMap = controllerMap;
            MTSharedBlurRenderInfo eeRenderInfo = commonResource.getSharedBlurRenderInfo();
            MTBlurRenderProtocolFactory mtBlurRenderProtocolFactory = MTCreateRenderUtils.createBlurRenderProtocolFactory();
            MTBlurPortraitRenderProtocol blurPortraitRenderProtocol = null;
            // A null blur factory leaves blurPortraitProtocol null. Blur gets only the context,
            // hub type, tag, EGL context, controller map, shared blur info and resolution ratio
            // type.
            if (mtBlurRenderProtocolFactory != null) {
                mtBlurRenderProtocolFactory.setContext(GlobalResource.Companion.getInstance().getContext());
                mtBlurRenderProtocolFactory.setHubType(getHubType());
                mtBlurRenderProtocolFactory.setHubTag(getTag());
                mtBlurRenderProtocolFactory.setRenderEglContext(blurEglContext);
                mtBlurRenderProtocolFactory.setControllerMap(allControllersMap);
                mtBlurRenderProtocolFactory.setSharedBlurRenderInfo(eeRenderInfo);
                mtBlurRenderProtocolFactory.setFrameResolutionRatioType(frameResolutionRatioType);

                blurPortraitRenderProtocol = mtBlurRenderProtocolFactory.create();
            }

            this.blurPortraitProtocol = blurPortraitRenderProtocol;
            nodesServer.addNodes(this.blurPortraitProtocol);
        }

        //unity renderer
        if (hubBuilder.enableUnity) {
            MTUnityRenderProtocol unityRenderProtocol = null;
            // Unity uses a manual-render EGL context over the engine, which under unity is the
            // custom-lifecycle engine unless a common resource supplied another.
            MTManualRenderEglContextCameraImpl unityEglContext = new MTManualRenderEglContextCameraImpl(this.engine);
            Integer frameResolutionRatioType = getFrameResolutionRatioType(hubBuilder);
            Map<Class<?>, BaseController> allControllersMap = controllerMap;
            MTUnityRenderProtocolFactory unityRenderProtocolFactory = MTCreateRenderUtils.createUnityRenderProtocolFactory();
            if (unityRenderProtocolFactory != null) {
                unityRenderProtocolFactory.setContext(GlobalResource.Companion.getInstance().getContext());
                unityRenderProtocolFactory.setHubType(getHubType());
                unityRenderProtocolFactory.setHubTag(getTag());
                unityRenderProtocolFactory.setRenderEglContext(unityEglContext);
                unityRenderProtocolFactory.setControllerMap(allControllersMap);
                unityRenderProtocolFactory.setFrameResolutionRatioType(frameResolutionRatioType);
                unityRenderProtocol = unityRenderProtocolFactory.create();
            }
            this.unityProtocol = unityRenderProtocol;
            nodesServer.addNodes(this.unityProtocol);
        }

        //load draw adjuster protocol
        final MTBaseMediaAdjustUiFactory mtMediaAdjustUiFactory = new MTModuleFactory().createAdjustUiFactory();
        // The adjust UI factory comes from MTModuleFactory and may be null, in which case no
        // adjust UI is set up.
        if (mtMediaAdjustUiFactory != null) {
            mtMediaAdjustUiFactory.setMediaHub(this);
            mtMediaAdjustUiFactory.setControllerMap(controllerMap);
            mtMediaAdjustUiFactory.setHubType(getHubType());
            mtMediaAdjustUiFactory.setNodesServer(nodesServer);
            mtMediaAdjustUiFactory.init();
        }
    }

    /** The controller of a type the hub holds (preview, record, external source, ...), or null. */
    @SuppressWarnings("unchecked")
    public <T> T getController(Class<T> type) {
        // The lookup is by exact key class, so asking by a supertype returns null unless a
        // controller was stored under it; a stored value of another type fails with
        // ClassCastException where the caller uses the result.
        return (T) controllerMap.get(type);
    }

    /**
     * Two passes over the same observer list: each engine observer first gets the hub's engine,
     * then each lifecycle observer gets onHubCreate followed by afterNodesInit with the given
     * time, so an observer that is both already has its engine when its lifecycle callbacks run.
     */
    public void notifyNodesObservers(long nanoTime) {
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        for (int i = 0; i < observerList.size(); i++) {
            NodesObserver observer = observerList.get(i);
            if (observer instanceof InternalNodesMTEngineObserver) {
                ((InternalNodesMTEngineObserver) observer).setMTEngine(engine);
            }
        }

        ArrayList<NodesObserver> observerList2 = getNodesServer().getNodesObservers();
        for (int i = 0; i < observerList2.size(); i++) {
            NodesObserver observer = observerList2.get(i);
            if (observer instanceof NodesHubLifecycleObserver) {
                ((NodesHubLifecycleObserver) observer).onHubCreate(nanoTime);
                ((NodesHubLifecycleObserver) observer).afterNodesInit(nanoTime);
            }
        }
    }

}
