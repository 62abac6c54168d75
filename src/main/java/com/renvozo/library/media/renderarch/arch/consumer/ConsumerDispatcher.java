/*
 * Routes each rendered frame through an ordered chain of handlers. A texture-processing step lets
 * texture providers add results to the frame's detection map. An internal handler then notifies
 * GL-status observers, sends detection results to normal providers and runs the renderer chain,
 * which replaces the frame's fbo with the renderer output. outputTexture hands the final texture
 * to each registered output receiver, making surface receivers current first when they ask for it.
 * Receivers are added and removed on the render thread when that thread exists, and are
 * initialized or released according to engine preparation and eglListenerExists; the engine
 * prepare and stop callbacks create and drop the shared EffectFrameData and initialize or release
 * every receiver.
 */
package com.renvozo.library.media.renderarch.arch.consumer;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.renvozo.library.media.RenderOutputDispatcher;
import com.renvozo.library.media.RenderFrameHandler;
import com.renvozo.library.media.TextureProcessDispatcher;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesNormalProvider;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.NodesTextureProvider;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesDrawSceneObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesTextureSendToOutputObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesGLStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesRenderProcessExtObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.util.BusyLogger;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.MethodTimeUtils;
import com.renvozo.library.media.camera.util.NodesCacheUtil;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.AbsRenderPartner;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTDrawScene;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.output.AbsTextureOutputReceiver;
import com.renvozo.library.media.renderarch.arch.producer.Detector;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.media.renderarch.common.MTMediaHubGlobalContext;
import com.renvozo.library.media.renderarch.config.MTHubType;
import com.renvozo.library.media.renderarch.gles.EglCore;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCache;
import com.renvozo.library.media.renderarch.util.TimeUtils;
import com.renvozo.library.media.renderarch.util.TimeUtilsDebug;
import com.renvozo.library.media.utils.dump.MTMediaDumpControl;
import com.renvozo.library.media.utils.dump.continuous.MTContinuousConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * 对输出参与者进行分发
 */
public class ConsumerDispatcher implements RenderOutputDispatcher, RenderFrameHandler {

    private static final String TAG = "ConsumerDispatcher";

    /**
     * Answers whether the caller is on the render thread, posts tasks to it, supplies the EGL
     * cores and reports preparation state; receiver changes use it to decide between running
     * inline and posting.
     */
    private final EglEngineProviderInternal eglEngineProvider;

    /**
     * When false, a receiver added or removed while the engine is prepared is kept in or dropped
     * from the list, but is neither initialized nor released here.
     */
    private volatile boolean eglListenerExists;//记录接收外部线程eglListener是否已经被添加了

    /**
     * Serializes receiver-list changes made from addOutputReceiver and from the no-render-thread
     * branch of removeOutputReceiver with the engine prepare and stop callbacks that iterate the
     * list.
     */
    private final Object lock = new Object();

    @MTHubType
    private final int hubType;

    /**
     * Fixed order from createDispatchers: texture processing runs first, so its results are
     * already in the detection map when the internal dispatcher sends that map to providers.
     */
    private List<RenderFrameHandler> dispatchers;

    /**
     * Kept free of duplicates by contains checks before every add; iterated by index in
     * outputTexture and onEnginePrepareAfter.
     */
    private final List<AbsTextureOutputReceiver> outputReceivers;

    private RendererManager rendererManager;

    /**
     * One reusable instance, created in prepareEffectFrame and set to null in releaseEffectFrame;
     * dispatchTexture refills it for every frame, so observers receive the same object each time
     * and must not keep its contents across frames.
     */
    private EffectFrameData mEffectFrameData;

    private final List<DetectDataListener> frameFlowListeners = new ArrayList<>();

    /**
     * Starts at -1, and isValidStream rejects every frame until a positive id is set.
     */
    private volatile int streamId = -1;
    private NodesServer nodesServer;
    /**
     * Pointed at the same server as nodesServer by setNodesServer; notifyRenderProcessExt iterates
     * observers through it.
     */
    private final NodesCacheUtil nodesCacheUtil = new NodesCacheUtil();
    /**
     * When true, onEngineStopBefore wraps the release of all receivers in an internal_release
     * statistics event.
     */
    private boolean enableStatistics;
    /**
     * Stored and returned only; no frame path in this class reads it.
     */
    private volatile int mode;

    //内置dispatcher，参见createDispatchers
    private RenderFrameHandler internalDispatcher = new RenderFrameHandler() {

        // Order matters: observers get the texture first, detection data is dumped and sent to
        // providers next, and rendering runs last, so observers and providers see the pre-render
        // fbo while later output sees the rendered one.
        @Override
        public void handleFrame(RenderFrameData data, MTFboTextureCache cache) {
            // When rendering is globally disabled the whole frame is skipped, including detection
            // dispatch and rendering.
            if (!MTMediaHubGlobalContext.getInstance().getConfig().isRenderEnabled()) {
                return;
            }
            // Frames from a stream other than the current one, or any frame while streamId is not
            // positive, are dropped here.
            if (!isValidStream(data.streamId)) {
                Logger.debug(TAG, "outputTexture stream data is invalid stream");
                return;
            }
            if (BusyLogger.isEnabled()) {
                BusyLogger.log(TAG, "drawTexture start");
            }
            OnlineLogHelper.begin("pt_texture_callback", 2);
            dispatchTexture(data);
            OnlineLogHelper.end("pt_texture_callback", 2);

            if (BusyLogger.isEnabled()) {
                BusyLogger.log(TAG, "drawTexture onDispatchDetectedData");
            }
            // The detection data is dumped before providers receive it, so the dump reflects what
            // was sent.
            MTMediaDumpControl.getInstance().getDumper(hubType).dump(data.frameId, MTContinuousConstants.TYPE_DETECT_DATA, data.detectData);
            dispatchDetectedData(data);
            if (BusyLogger.isEnabled()) {
                BusyLogger.log(TAG, "drawTexture rendererExecute");
            }
            renderTexture(data, cache);

            if (BusyLogger.isEnabled()) {
                BusyLogger.log(TAG, "drawTexture complete");
            }
        }

        @RenderThread
        private void dispatchDetectedData(RenderFrameData data) {
            // Returns silently when there is no detection data, no wrapper or no node server; the
            // cast below assumes the wrapper type produced by Detector.
            DetectData detectDataWrapper = data.detectData;
            if (detectDataWrapper == null) {
                return;
            }
            Detector.DetectedDataWrapper wrapper = (Detector.DetectedDataWrapper) detectDataWrapper.detectedData;
            if (wrapper == null) {
                return;
            }
            if (nodesServer == null) {
                return;
            }
            ArrayList<NodesNormalProvider> providers = nodesServer.getNodesProviders();
            int size = providers.size();
            for (int i = 0; i < size; i++) {
                NodesNormalProvider provider = providers.get(i);
                // Only providers that ask for data get it; obj is null when the map has no entry
                // under the provider's key, and send is still called with it.
                if (provider.needSendData()) {
                    Object obj = wrapper.dataMap.get(providers.get(i).getProviderKey());
                    long start = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        start = TimeUtilsDebug.now();
                    }
                    // The key is the provider key with a "_Send" suffix, shared by the online log
                    // and the time collector so their timings line up.
                    String key = TimeConsumingCollector.buildKey(provider.getProviderKey(), "_Send");
                    OnlineLogHelper.begin(key, 2);
                    if (TimeConsumingCollector.enabled) {
                        data.timeCollector.begin(key);
                    }
                    provider.send(obj, data);
                    if (TimeConsumingCollector.enabled) {
                        // A cost is recorded only when the collector returns one for this key.
                        Long processCost = data.timeCollector.end(key);
                        if (processCost != null) {
                            OnlineLogHelper.recordCost(key, processCost, 2);
                        }
                    }
                    OnlineLogHelper.end(key, 2);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.printCost(providers.get(i), "send", start);
                    }
                }
            }
        }

        @RenderThread
        private void renderTexture(final RenderFrameData data, MTFboTextureCache cache) {
            MTFbo currTexture = data.fbo;
            // The renderer manager may return a different fbo than it received; writing it back
            // into data.fbo makes later steps such as outputTexture use the rendered result.
            MTFbo renderTexture = rendererManager.execute(data, currTexture, cache);
            data.fbo = renderTexture;
        }

        private void dispatchTexture(RenderFrameData data) {
            if (nodesServer == null) {
                return;
            }
            // A null EffectFrameData means onEnginePrepareAfter has not run yet, or
            // onEngineStopBefore has already run, so there is no GL state to report.
            if (mEffectFrameData == null) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "onDispatchTexture mEffectFrameData is null.");
                }
                return;
            }
            // extraData.set and copyFrom write into containers the EffectFrameData already owns,
            // while the other fields are plain assignments, so yuvData is shared with the frame.
            mEffectFrameData.matchStream = data.matchStream;
            mEffectFrameData.frameId = data.frameId;
            mEffectFrameData.width = data.width;
            mEffectFrameData.height = data.height;
            // Texture and fbo ids come from data.fbo before renderTexture replaces it, so
            // observers see the input texture of this frame.
            mEffectFrameData.textureId = data.fbo.getTextureId();
            mEffectFrameData.fboId = data.fbo.getFboId();
            mEffectFrameData.rotation = data.rotation;
            mEffectFrameData.yuvData = data.yuvData;
            mEffectFrameData.extraData.set(data.extraData);
            mEffectFrameData.inputFrameInfo.copyFrom(data.inputFrameInfo);
            mEffectFrameData.sourceFrameInfo.copyFrom(data.sourceFrameInfo);
            // One timing entry covers the callbacks of all GL-status observers together.
            data.timeCollector.begin("render_texture_callback");
            final ArrayList<NodesObserver> list = nodesServer.getNodesObservers();
            for (int index = 0; index < list.size(); index++) {
                // Only GL-status observers take part; other observer kinds in the same list are
                // skipped.
                if (list.get(index) instanceof NodesGLStatusObserver) {
                    long start = 0;
                    if (MethodTimeUtils.isEnabled()) {
                        start = TimeUtilsDebug.now();
                    }
                    ((NodesGLStatusObserver) list.get(index)).onTextureCallback(mEffectFrameData);
                    if (MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.printCost(list.get(index), "onTextureCallback", start);
                    }
                }
            }
            data.timeCollector.end("render_texture_callback");
        }
    };

    /**
     * Builds the dispatcher chain and the renderer manager once; the receiver list starts empty
     * and is filled through addOutputReceiver.
     */
    public ConsumerDispatcher(@NonNull EglEngineProviderInternal eglEngineProvider, @MTHubType int hubType) {
        this.hubType = hubType;
        this.dispatchers = createDispatchers();
        this.outputReceivers = new ArrayList<>();
        this.rendererManager = new RendererManager(hubType);
        this.eglEngineProvider = eglEngineProvider;
    }

    /**
     * Runs on the render thread. A receiver is kept in the list even when the engine is not
     * prepared, so onEnginePrepareAfter initializes it later. Otherwise it is initialized at once
     * with the engine's own EGL core, or with the shared core when the own core is null.
     */
    @RenderThread
    private void handleAddOutputReceiver(AbsTextureOutputReceiver outputReceiver) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "handleAddOutputReceiver:" + outputReceiver);
        }

        // Adding the same receiver twice is ignored, so it is never initialized twice by this
        // path.
        if (outputReceivers.contains(outputReceiver)) {
            Logger.debug(TAG, "handleAddOutputReceiver failed, it was added!");
            return;
        }

        outputReceivers.add(outputReceiver);

        // Before preparation there is no GL context, so initialization waits for
        // onEnginePrepareAfter.
        if (!eglEngineProvider.isPrepared()) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "the curr state is " + eglEngineProvider.getState() + ",it isn't required to release the output gl resource");
            }
            return;
        }

        if (!eglListenerExists) {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "add a receiver success,but eglEngineListener is not exists,do not notify outputReceiver to prepare gl resource");
            }
            return;
        }

        outputReceiver.initialize(eglEngineProvider.getEglCore() == null ? eglEngineProvider.getSharedEglCore() : eglEngineProvider.getEglCore());
    }

    /**
     * A receiver that was not in the list causes no release and no empty-list notice. The engine
     * is told the list became empty only when the engine is prepared, because the earlier branch
     * returns first.
     */
    @RenderThread
    private void handleRemoveOutputReceiver(AbsTextureOutputReceiver outputReceiver) {
        Logger.debug(TAG, "handleRemoveOutputReceiver");
        if (!outputReceivers.remove(outputReceiver)) {
            Logger.debug(TAG, "handleRemoveOutputReceiver failed, it is not exist!");
            return;
        }

        if (!eglEngineProvider.isPrepared()) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "the curr state is " + eglEngineProvider.getState() + ",it isn't required to release the output gl resource");
            }
            return;
        }

        // Release is skipped without the external EGL listener, mirroring the initialization rule
        // in handleAddOutputReceiver.
        if (eglListenerExists) {
            outputReceiver.release();
        } else if (Logger.isEnabled()) {
            Logger.warn(TAG, "remove a receiver success,but eglEngineListener is not exists,do not notify outputReceiver to release gl resource");
        }

        if (outputReceivers.size() == 0) {
            eglEngineProvider.onOutputReceiversEmpty();
        }
    }

    @RenderThread
    private void prepareEffectFrame() {
        // A fresh object is made on each preparation, and observers get onGLResourceInit only
        // after it exists, so a texture callback never sees a null frame once init has fired.
        mEffectFrameData = new EffectFrameData();
        if (nodesServer != null) {
            final ArrayList<NodesObserver> list = nodesServer.getNodesObservers();
            for (int index = 0; index < list.size(); index++) {
                Nodes nodes = list.get(index);
                if (nodes instanceof NodesGLStatusObserver) {
                    ((NodesGLStatusObserver) nodes).onGLResourceInit();
                }
            }
        }
    }

    @RenderThread
    private void releaseEffectFrame() {
        // Cleared before observers are told to release, so dispatchTexture skips frames from then
        // on.
        mEffectFrameData = null;
        if (nodesServer != null) {
            final ArrayList<NodesObserver> list = nodesServer.getNodesObservers();
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index) instanceof NodesGLStatusObserver) {
                    ((NodesGLStatusObserver) list.get(index)).onGLResourceRelease();
                }
            }
        }
    }

    /**
     * Called by outputTexture before any receiver draws, letting observers see the final texture
     * and fbo ids of the frame.
     */
    private void notifyTextureSendToOutput(final int textureId, final int fboId) {
        if (nodesServer != null) {
            final ArrayList<NodesObserver> list = nodesServer.getNodesObservers();
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index) instanceof InternalNodesTextureSendToOutputObserver) {
                    ((InternalNodesTextureSendToOutputObserver) list.get(index)).onTextureSendToOutput(textureId, fboId);
                }
            }
        }
    }

    /**
     * For each provider that wants the texture, its result is stored in the frame's detection map
     * under the provider key, which is the same key dispatchDetectedData later reads. A null
     * result leaves the map unchanged. It expects data.detectData and its wrapper to be non-null,
     * since the map is read without a check.
     */
    @RenderThread
    private void processTextureProviders(RenderFrameData data) {
        if (nodesServer == null) {
            return;
        }
        ArrayList<NodesTextureProvider> providers = nodesServer.getTextureProviders();
        int size = providers.size();
        for (int i = 0; i < size; i++) {
            NodesTextureProvider textureProvider = providers.get(i);
            if (!textureProvider.needProcessTexture()) {
                continue;
            }
            String nodeName = textureProvider.getProviderKey();
            // Unlike dispatchTexture, this step tolerates a frame without a time collector.
            if (data.timeCollector != null) {
                data.timeCollector.begin(nodeName);
            }
            long start = 0;
            if (MethodTimeUtils.isEnabled()) {
                start = TimeUtilsDebug.now();
            }
            OnlineLogHelper.begin(nodeName, 2);

            Object obj = textureProvider.processTexture(data);
            Map<String, Object> map = ((Detector.DetectedDataWrapper) data.detectData.detectedData).dataMap;
            if (obj != null) {
                // A later provider with the same key overwrites an earlier result.
                map.put(nodeName, obj);
            }
            OnlineLogHelper.end(nodeName, 2);
            if (MethodTimeUtils.isEnabled()) {
                MethodTimeUtils.printCost(providers.get(i), "processTexture", start);
            }
            if (data.timeCollector != null) {
                Long processCost = data.timeCollector.end(nodeName);
                if (processCost != null) {
                    OnlineLogHelper.recordCost(nodeName, processCost, 2);
                }
            }
        }
    }

    /**
     * Example: streamId 5 accepts only stream 5; streamId 0 or -1 accepts nothing.
     */
    private boolean isValidStream(long stream) {
        return streamId > 0 && stream == streamId;
    }

    /**
     * The texture processing dispatcher is added before internalDispatcher, so provider results
     * produced from the texture reach the map before dispatchDetectedData reads it.
     */
    private List<RenderFrameHandler> createDispatchers() {
        List<RenderFrameHandler> dispatchers = new ArrayList<>();

        TextureProcessDispatcher textureProvider = new TextureProcessDispatcher();

        dispatchers.add(textureProvider);
        textureProvider.setCallback(new TextureProcessDispatcher.Callback() {
            @Override
            @RenderThread
            public void onFrame(RenderFrameData renderFrameData) {
                // Frames without input content produce no provider results.
                if (renderFrameData == null) {
                    return;
                }
                if (renderFrameData.inputFrameInfo.content == null) {
                    return;
                }
                processTextureProviders(renderFrameData);
            }
        });
        dispatchers.add(internalDispatcher);

        return dispatchers;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void addRenderInterceptor(RendererManager.RenderInterceptor interceptor) {
        rendererManager.addInterceptor(interceptor);
    }

    /**
     * Provider data is recycled only for frames whose matchStream is false; listeners are told
     * either way, with the flag, but only when detection data, its wrapper and the node server all
     * exist.
     */
    public void recycleDetectedData(RenderFrameData data) {
        if (data.detectData == null || data.detectData.detectedData == null) {
            return;
        }

        if (nodesServer == null) {
            return;
        }

        Detector.DetectedDataWrapper wrapper = (Detector.DetectedDataWrapper) data.detectData.detectedData;
        ArrayList<NodesNormalProvider> providers = nodesServer.getNodesProviders();
        int size = providers.size();
        for (int i = 0; i < size; i++) {
            NodesNormalProvider provider = providers.get(i);
            // Each provider's recycle receives whatever the map holds under its key, which may be
            // null.
            Object obj = wrapper.dataMap.get(providers.get(i).getProviderKey());
            if (!data.matchStream) {
                String key = providers.get(i).getProviderKey();
                OnlineLogHelper.begin(TimeConsumingCollector.buildKey(key, "_recycle"), 2);
                provider.recycle(obj);
                OnlineLogHelper.end(TimeConsumingCollector.buildKey(key, "_recycle"), 2);
            }
        }

        // The listener count is read once, so listeners added during the loop are not called for
        // this frame.
        final int listenerCount = frameFlowListeners.size();
        for (int i = 0; i < listenerCount; i++) {
            frameFlowListeners.get(i).onDetectDataRecycle(data.detectData, data.matchStream);
        }
    }

    @RenderThread
    public void onEnginePrepareBefore() {

    }

    /**
     * Under the lock, the effect frame is released first, so observers get onGLResourceRelease,
     * and then every receiver releases its GL resources while the context is still current.
     */
    @RenderThread
    public void onEngineStopBefore() {
        synchronized (lock) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "start onEngineStopBefore");
            }
            releaseEffectFrame();
            if (enableStatistics) {
                EventsStatisticsManager.getInstance().getReleaseStatistics().startEvent("internal_release");
            }
            for (AbsTextureOutputReceiver textureOutputReceiver : outputReceivers) {
                textureOutputReceiver.release();
            }
            if (enableStatistics) {
                EventsStatisticsManager.getInstance().getReleaseStatistics().endEvent("internal_release");
            }
        }
    }

    /**
     * Drops frames from other streams, tells observers which texture is going out, and then lets
     * each receiver draw it, timing every receiver under its name.
     */
    @RenderThread
    @Override
    public void outputTexture(RenderTexturePrograms texturePrograms, RenderFrameData data, int filterIndex) {
        if (!isValidStream(data.streamId)) {
            Logger.debug(TAG, "outputTexture stream data is invalid stream");
            return;
        }
        notifyTextureSendToOutput(data.fbo.getTextureId(), data.fbo.getFboId());
        int size = outputReceivers.size();
        // With no receivers the frame still counts as consumed in render statistics.
        if (size == 0) {
            EventsStatisticsManager.getInstance().getRenderStatistics().markFrameConsumed();
        }
        for (int i = 0; i < size; i++) {
            AbsTextureOutputReceiver receiver = outputReceivers.get(i);

            if (data.timeCollector != null) {
                data.timeCollector.begin(receiver.getName());
            }
            OnlineLogHelper.begin(receiver.getName(), 2);
            // Only surface receivers that request it are made current. On failure the timing
            // opened for that receiver is closed and the receiver is skipped for this frame, while
            // the remaining receivers still draw.
            if (receiver.isSurfaceOutput()) {
                if (receiver.needMakeCurrent()) {
                    String key = receiver.getName() + "-pt_make_current";
                    OnlineLogHelper.begin(key, 2);
                    boolean r = receiver.makeCurrent();
                    OnlineLogHelper.end(key, 2);
                    if (!r) {
                        Logger.error(TAG, "onOutPutTexture makeCurrent failed!" + receiver);
                        if (data.timeCollector != null) {
                            data.timeCollector.end(receiver.getName());
                        }
                        OnlineLogHelper.end(receiver.getName(), 2);
                        continue;
                    }
                }
            }
            receiver.outputTexture(texturePrograms, data, filterIndex);
            if (data.timeCollector != null) {
                Long processCost = data.timeCollector.end(receiver.getName());
                OnlineLogHelper.recordCost(receiver.getName(), processCost, 2);
            }

            OnlineLogHelper.end(receiver.getName(), 2);
        }
    }

    /**
     * Runs every dispatcher from createDispatchers in list order on the same frame and cache.
     */
    @RenderThread
    @Override
    public void handleFrame(RenderFrameData data, MTFboTextureCache cache) {
        int dispatchersSize = dispatchers.size();
        for (int i = 0; i < dispatchersSize; i++) {
            RenderFrameHandler handler = dispatchers.get(i);
            handler.handleFrame(data, cache);
        }
    }

    /**
     * 删除Renderer
     */
    public void destroyRenderers() {
        // Hands renderer teardown to the renderer manager.
        rendererManager.destroy();
    }

    /**
     * 设置正在处理中的数据流的流id
     */
    /** The dispatch mode the consumer works in (CameraConsumer.setDispatcherMode). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * A positive value enables frames whose streamId equals it; zero or a negative value disables
     * all frame handling and output.
     */
    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    /**
     * 设置NodesServer
     */
    public void setNodesServer(NodesServer server) {
        // Keeps the cache utility on the same server, so both observer lookups stay consistent.
        this.nodesServer = server;
        nodesCacheUtil.setNodesServer(nodesServer);
    }

    /**
     * 初始化Renderer
     */
    public void initRenderers(RenderTexturePrograms programs) {
        // Renderer setup is done by the renderer manager using the given programs.
        rendererManager.init(programs);
    }

    /**
     * 渲染输入数据
     *
     * @param data 当前需要被渲染的数据。
     */
    public void renderFrame(RenderTexturePrograms texturePrograms, RenderFrameData data) {
        rendererManager.renderFrame(texturePrograms, data);
    }

    /**
     * 添加数据流转回调
     *
     * @param listener 回调接口
     */
    public void addFrameFlowListener(DetectDataListener listener) {
        frameFlowListeners.add(listener);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void removeRenderInterceptor(RendererManager.RenderInterceptor interceptor) {
        rendererManager.removeInterceptor(interceptor);
    }

    /**
     * Only draw-scene observers are called, each timed when method timing is enabled.
     */
    public void notifyDrawSceneChanged(final MTDrawScene drawScene) {
        if (nodesServer == null) {
            return;
        }
        final ArrayList<NodesObserver> list = nodesServer.getNodesObservers();
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index) instanceof InternalNodesDrawSceneObserver) {
                long start = 0;
                if (MethodTimeUtils.isEnabled()) {
                    start = TimeUtilsDebug.now();
                }
                ((InternalNodesDrawSceneObserver) list.get(index)).onRenderProcessSceneChanged(drawScene);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.printCost(list.get(index), "renderProcessSceneChanged", start);
                }
            }
        }
    }

    /**
     * Iterates observers through nodesCacheUtil instead of scanning the node server's observer
     * list.
     */
    public void notifyRenderProcessExt(final RenderFrameData data, final RenderTexturePrograms texturePrograms) {
        nodesCacheUtil.forEach(NodesRenderProcessExtObserver.class, new NodesCacheUtil.ArrayActionIterator<NodesRenderProcessExtObserver>() {
            @Override
            public void onAction(NodesRenderProcessExtObserver observer) {
                observer.onRenderProcessExt(data, texturePrograms);
            }
        });
    }

    /**
     * 添加OutputReceiver
     *
     * @param outputReceiver 需要添加的OutPutReceiver
     */
    public void addOutputReceiver(final AbsTextureOutputReceiver outputReceiver) {
        // On the render thread the receiver is handled inline. Elsewhere the work is posted, and
        // the lock covers only the posting, not the later run. If the render thread does not exist
        // yet, the receiver is just added to the list, and onEnginePrepareAfter initializes it
        // later.
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "begin addOutputReceiver");
        }

        final long now = TimeUtilsDebug.now();
        synchronized (lock) {
            if (eglEngineProvider.isInRenderThread()) {
                handleAddOutputReceiver(outputReceiver);
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "added in this render thread");
                }
            } else {
                if (!postToRenderThread(new NamedRunnable("addOutputReceiver") {
                    @Override
                    public void execute() {
                        handleAddOutputReceiver(outputReceiver);
                        if (Logger.isEnabled()) {
                            Logger.debug(TAG, "added in render thread");
                        }
                    }
                })) {
                    // Same duplicate rule as handleAddOutputReceiver, so a receiver added before
                    // the render thread exists is not listed twice.
                    if (outputReceivers.contains(outputReceiver)) {
                        Logger.debug(TAG, "handleAddOutputReceiver failed, it was added!");
                        return;
                    }
                    outputReceivers.add(outputReceiver);
                }
            }

        }
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "addOutputReceiver cost time:" + (TimeUtilsDebug.now() - now));
        }

    }

    /**
     * When waitForCompletion is true and the work is posted, the caller blocks on a two-party
     * barrier until the render thread has finished handleRemoveOutputReceiver. Without it neither
     * side waits.
     */
    public void removeOutputReceiver(final AbsTextureOutputReceiver outputReceiver, final boolean waitForCompletion) {
        final long start = TimeUtils.now();
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[MainLock]removeOutputReceiver begin :" + Thread.currentThread().getName()
                    + " obj:" + outputReceiver);
        }
        if (eglEngineProvider.isInRenderThread()) {
            handleRemoveOutputReceiver(outputReceiver);
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "removed in this render thread");
            }
        } else {
            // Two parties: the calling thread and the posted task.
            final CyclicBarrier barrier = new CyclicBarrier(2);
            if (postToRenderThread(new NamedRunnable("removeOutputReceiver") {
                @Override
                public void execute() {
                    try {

                        if (Logger.isEnabled()) {
                            Logger.debug(TAG, "removeOutputReceiver post run:" + outputReceiver);
                        }
                        handleRemoveOutputReceiver(outputReceiver);
                        if (Logger.isEnabled()) {
                            Logger.debug(TAG, "removed in render thread");
                        }
                    } finally {
                        // Awaiting in finally releases the caller even when
                        // handleRemoveOutputReceiver throws.
                        try {
                            if (waitForCompletion) {
                                barrier.await();
                            }
                        } catch (InterruptedException | BrokenBarrierException e) {
                            Logger.logException(TAG, e);
                            e.printStackTrace();
                        }
                    }
                }
            })) {
                if (waitForCompletion) {
                    try {
                        if (Logger.isEnabled()) {
                            Logger.debug(TAG, "[MainLock]removeOutputReceiver wait");
                        }
                        // Blocks until the posted task reaches its own await; an interrupt or
                        // broken barrier is only logged.
                        barrier.await();
                    } catch (InterruptedException | BrokenBarrierException e) {
                        Logger.logException(TAG, e);
                        e.printStackTrace();
                    }
                }
            } else {
                // the render thread does not exist yet, so remove the receiver directly
                synchronized (lock) {
                    outputReceivers.remove(outputReceiver);
                }
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "remove outputReceiver but gl thread not create, removed in this thread");
                }
            }
        }

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[MainLock]removeOutputReceiver cost time:" + TimeUtils.toMillis(TimeUtils.now() - start));
        }
    }

    /**
     * Under the lock every listed receiver is initialized with the new core, including those added
     * before the render thread existed; prepareEffectFrame then runs outside the lock.
     */
    @RenderThread
    public void onEnginePrepareAfter(EglCore core) {
        synchronized (lock) {
            int size = outputReceivers.size();
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "start onEnginePrepareAfter output:" + size);
            }
            EventsStatisticsManager.getInstance().getRenderStatistics().startEvent("internal_init");
            for (int i = 0; i < size; i++) {
                outputReceivers.get(i).initialize(core);
            }
            EventsStatisticsManager.getInstance().getRenderStatistics().endEvent("internal_init");
        }
        prepareEffectFrame();
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "end onEnginePrepareAfter");
        }
    }

    /**
     * Decides whether receiver add and remove initialize or release GL resources once the engine
     * is prepared.
     */
    public void setEglListenerExists(boolean exists) {
        this.eglListenerExists = exists;
    }

    public void addRenderers(@NonNull RendererManager.Renderer... renderers) {
        rendererManager.addRenderers(renderers);
    }

    /**
     * Returns false when no render thread has been created, so callers fall back to changing the
     * list on the calling thread.
     */
    protected boolean postToRenderThread(NamedRunnable runnable) {
        if (eglEngineProvider.isRenderThreadCreated()) {
            eglEngineProvider.post(runnable);
            return true;
        }

        return false;
    }

    /**
     * Adds a recycle callback to frame-flow listeners, called from recycleDetectedData with the
     * frame's detection data and matchStream flag.
     */
    public interface DetectDataListener extends AbsRenderPartner.FrameFlowListener {

        /**
         * 回调给用户回收检测结果
         *
         * @param data 需要被回收的检测结果，由检测节点返回的数据。
         */
        @RenderThread
        void onDetectDataRecycle(DetectData data, boolean matchStream);
    }

}
