/*
 * Scene-recognition component that runs detection on its own lazily started handler thread with a
 * separate AI engine. SceneNodesProvider receives each detect frame as an async node, asks the
 * listener whether to detect, and if so posts a SceneDetectTask carrying a frame copy to the work
 * thread. The engine manager, engine frame, recognition option and frameData are read and written
 * by those tasks. onDestroy disables the component, queues a ReleaseEngineTask and quits the
 * thread; the other lifecycle callbacks do nothing.
 */
package com.renvozo.library.media.camera.hub.base;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.hub.detector.recognition.BaseSceneRecognitionDetector;
import com.renvozo.library.media.camera.nodes.AbsNodesAsyncProvider;
import com.renvozo.library.media.camera.nodes.HubCameraNodes;
import com.renvozo.library.media.camera.nodes.HubImageNodes;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesGroupObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.eglengine.MTHandlerThread;
import com.renvozo.library.media.renderarch.config.MTAiEngineBaseConfiguration;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;

import java.util.List;
import java.util.Map;

/**
 * 通过独立引擎，实现的场景识别Hub
 */
public final class SceneRecognitionDetector extends BaseSceneRecognitionDetector implements
        HubCameraNodes,
        HubImageNodes,
        NodesGroupObserver,
        NodesUiStatusObserver {

    static final String TAG = "MTSceneRecognitionDetectorIndependentAiEngineImpl";

    public final MTAiEngineBaseConfiguration config;
    public final SceneNodesProvider providerNodes = new SceneNodesProvider();

    public MTHandlerThread handlerThread;
    public MTAiEngineManager aiEngineManager;
    public volatile Handler workHandler;
    /**
     * Starts true and is set false by onDestroy. Once it is false, no new work thread is created
     * and queued detection tasks return early.
     */
    public boolean enabled = true;

    // 场景识别
    public MTAiEngineFrame aiEngineFrame;
    /**
     * Reused by every SceneDetectTask and passed to the listener with the result. It is separate
     * from the provider's own frameData, which serves only for shouldDetect.
     */
    public final MTCameraDetectorFrameData frameData = new MTCameraDetectorFrameData();
    public MTImageRecognitionOption recognitionOption;

    public SceneRecognitionDetector(MTAiEngineBaseConfiguration configuration) {
        config = configuration;
    }

    /**
     * When no handler is available, as after onDestroy, the runnable is dropped without any
     * notice. The first successful call starts the thread.
     */
    public final void postToWorkThread(NamedRunnable runnable) {
        Handler handler = getWorkHandler();
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Double-checked locking on the volatile workHandler, using the class object as the lock,
     * which all instances share. The first caller starts the thread and waits until it is ready,
     * so the returned handler can be used at once. After onDestroy, the disabled check prevents a
     * new thread from starting.
     */
    private Handler getWorkHandler() {
        if (workHandler == null) {
            synchronized (SceneRecognitionDetector.class) {
                if (workHandler == null) {
                    if (!enabled) {
                        if (Logger.isEnabled()) {
                            Logger.debug(TAG, "getWorkHandler ignore, has stopped working");
                        }
                        return null;
                    }
                    handlerThread = new MTHandlerThread("MTCamera-Scene");
                    handlerThread.startThread();
                    handlerThread.awaitReady();
                    workHandler = handlerThread.getHandler();
                }
            }
        }
        return workHandler;
    }

    @Override
    public final void addNodes(@NonNull List<Nodes> nodes) {
        // Registering the provider in the nodes list is what routes detect frames to processFrame.
        nodes.add(providerNodes);
    }

    @Override
    public final void onDestroy(MTCameraContainer container) {
        // Holding the same lock as thread creation, enabled is cleared before teardown, so a
        // concurrent getWorkHandler cannot start a new thread.
        synchronized (SceneRecognitionDetector.class) {
            enabled = false;
            if (workHandler != null) {
                // The release task is posted while workHandler is still set, so postToWorkThread
                // uses the existing handler and queues the task behind any detection tasks already
                // posted.
                postToWorkThread(new ReleaseEngineTask(this));
                handlerThread.quitThread();
                handlerThread = null;
                workHandler = null;
            }
        }
    }

    @Override
    public final void onCreate(MTCameraContainer container, Bundle savedInstanceState) {

    }

    @Override
    public final void onStart(MTCameraContainer container) {

    }

    @Override
    public final void onResume(MTCameraContainer container) {

    }

    @Override
    public final void onPause(MTCameraContainer container) {

    }

    @Override
    public final void onSaveInstanceState(MTCameraContainer container, Bundle outState) {

    }

    @Override
    public final void onContainerRestoreState(MTCameraContainer container, Bundle inState) {

    }

    @Override
    public final void onStop(MTCameraContainer container) {

    }

    /**
     * 异步节点，将需要识别的帧交给场景识别线程
     */
    public final class SceneNodesProvider extends AbsNodesAsyncProvider {

        public final MTCameraDetectorFrameData frameData = new MTCameraDetectorFrameData();
        public NodesServer server;

        @Override
        public final boolean isAsyncEnabled() {
            return SceneRecognitionDetector.this.asyncDetectEnabled;
        }

        @Override
        public final void onProviderResult(Object result) {

        }

        @Override
        public final void onServerAttached(NodesServer server) {
            super.onServerAttached(server);
            this.server = server;
        }

        @Override
        public final Object processFrame(DetectFrameData frameData, Map<String, Object> bundle) {
            // Frame info is copied into the reused holder before the listener is asked. A null
            // listener or a false shouldDetect skips the frame.
            this.frameData.reset();
            this.frameData.setFrameInfo(frameData.frameInfo);
            // Check should detect or not
            BaseSceneRecognitionDetector.SceneRecognitionListener listener = SceneRecognitionDetector.this.listener;
            if (listener == null || !listener.shouldDetect(this.frameData)) {
                return null;
            }
            // The task receives frameData.copy(), which SceneDetectTask recycles. The method
            // returns null in every case, so results reach the listener only from the work thread.
            postToWorkThread(new SceneDetectTask(SceneRecognitionDetector.this, frameData.copy()));
            return null;
        }

        @Override
        public final void onAsyncFrame(@Nullable Object provideObj, RenderFrameData frameData) {

        }

        @Override
        public final String getProviderName() {
            return "MTSceneProvider";
        }

        @Override
        public final int getPriority() {
            return 1;
        }
    }
}
