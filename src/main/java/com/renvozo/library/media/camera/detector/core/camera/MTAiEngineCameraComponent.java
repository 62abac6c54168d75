/*
 * Runs the AI engine once per frame and gives each detection receiver its part of the result.
 * provide resets the shared frame data and builds one option per module. Each option starts from
 * the app's flags, then every matching receiver adds its own flags. The options are applied to the
 * engine, detection runs, and the result is returned; send later dispatches it to the receivers by
 * interface. The stage path (configureOptions, detect, dispatchResult) follows the same steps and
 * can also trim options against a cached result. detectorTypeOptions and detectorFrameData are
 * reused from pass to pass, so configureOptions must run before detect for the returned options to
 * describe that frame.
 */
package com.renvozo.library.media.camera.detector.core.camera;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.detector.MTCameraDetectorComponentFactoryReflectImpl;
import com.renvozo.library.media.camera.detector.core.camera.detector.cachData.MTCacheDataUpdateManager;
import com.renvozo.library.media.camera.detector.core.util.MTDetectorFrameUtil;
import com.renvozo.library.media.camera.detector.face.camera.MTFaceNodesReceiver;
import com.renvozo.library.media.camera.detector.imagerecognition.camera.MTImageRecognitionNodesReceiver;
import com.renvozo.library.media.camera.detector.shoulder.camera.MTShoulderNodesReceiver;
import com.renvozo.library.media.camera.detector.cg.camera.MTCgStyleNodesReceiver;
import com.renvozo.library.media.camera.detector.segment.camera.MTSegmentNodesReceiver;
import com.renvozo.library.media.camera.detector.skin.camera.MTSkinNodesReceiver;
import com.renvozo.library.media.camera.nodes.AbsNodesAsyncProvider;
import com.renvozo.library.media.camera.nodes.NodesReceiver;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderOption;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinOption;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineOption;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's AI engine component: for each frame of the producer it asks the receivers among the
 * hub's nodes which detections they want, runs the engine on the frame's pixels, and on the render
 * thread hands each receiver its part of the result (faces, skin, shoulders, scene recognition).
 */
public class MTAiEngineCameraComponent extends AbsNodesAsyncProvider implements MTAIEngineComponent {
    /**
     * Runs the detections. provide returns null while it is null.
     */
    private final MTAiEngineManager engineManager;
    /**
     * Stored from the builder and only returned by getGlEngine in this class.
     */
    private final MTAiEngineManager glEngine;
    /**
     * The app's option flags by detector name. Every read and write locks this map.
     */
    private final Map<String, Long> detectOption;
    private final List<AbsNodesAsyncProvider> asyncProviders = new ArrayList<>();
    /**
     * One instance is reused for every pass. Receivers read it while they set options, and image
     * recognition receivers get it again at dispatch.
     */
    private final MTCameraDetectorFrameData detectorFrameData = new MTCameraDetectorFrameData();
    private final MTAiEngineFrame engineFrame = new MTAiEngineFrame();
    /** The option each detector type was set to in the last pass. */
    private final Map<Integer, Object> detectorTypeOptions = new HashMap<>();
    /**
     * Only non-null results are stored, so a pass that returns nothing leaves the previous result
     * readable.
     */
    private volatile MTAiEngineResult lastResult;

    private MTAiEngineCameraComponent(Builder builder) {
        this.engineManager = builder.engineManager;
        this.glEngine = builder.glEngine;
        this.detectOption = builder.detectOption;
    }

    public MTAiEngineManager getEngineManager() {
        return engineManager;
    }

    public MTAiEngineManager getGlEngine() {
        return glEngine;
    }

    public void addAsyncProvider(AbsNodesAsyncProvider provider) {
        asyncProviders.add(provider);
    }

    public List<AbsNodesAsyncProvider> getAsyncProviders() {
        return asyncProviders;
    }

    /**
     * The flag takes effect at the next configureOptions call, because app flags are read fresh
     * each pass.
     */
    public void setDetectOption(String detectorType, long option) {
        synchronized (detectOption) {
            detectOption.put(detectorType, option);
        }
    }

    public long getDetectOption(String detectorType) {
        return appOption(detectorType);
    }

    public MTAiEngineResult getLastResult() {
        return lastResult;
    }

    @Override
    public String getComponentName() {
        return "MTAiEngineCameraComponent";
    }

    @Override
    public String getProviderKey() {
        return "MTAiEngine";
    }

    private long appOption(String detectorType) {
        Long option;
        synchronized (detectOption) {
            option = detectOption.get(detectorType);
        }
        // A detector type the app never set counts as 0, so the app asks that module for nothing.
        return option == null ? 0L : option;
    }

    /** The hub's receivers (empty before the component joins a hub). */
    private List<NodesReceiver> receivers() {
        // The receivers come from the hub's server, in its order. A new empty list is returned
        // while the component is not bound.
        return nodesServer == null ? new ArrayList<NodesReceiver>() : nodesServer.getNodesReceivers();
    }

    /**
     * Keeps the receivers of the given type in their original order. A receiver that implements
     * several receiver interfaces shows up in each matching list.
     */
    private static <T> List<T> nodesOf(List<? extends NodesReceiver> receivers, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < receivers.size(); i++) {
            if (type.isInstance(receivers.get(i))) {
                list.add(type.cast(receivers.get(i)));
            }
        }
        return list;
    }

    /**
     * Leaves out of the option what the cache already holds, applies it to the engine and keeps
     * the option the detector type runs with; returns whether anything is left to detect.
     */
    private boolean applyOption(String detectorType, MTAiEngineOption option,
                                MTCacheDataUpdateManager cacheManager, MTCameraDetectorResult cache) {
        // The option is trimmed only when both a cache manager and a cache are given. provide
        // passes neither, so it always asks for the full option.
        if (cacheManager != null && cache != null) {
            cacheManager.modifyOption(cache, option);
        }
        engineManager.applyDetectorOption(detectorType, option);
        // Keyed by the engine's module type number, holding the boxed long flags actually applied
        // after any cache trimming.
        detectorTypeOptions.put(option.detectorType(), option.option);
        // Example: the app face option is 0 and no face receiver is enabled. The flags stay 0, so
        // this returns false and face adds nothing to needDetect.
        return option.option != 0L;
    }

    @Override
    public boolean configureOptions(List<? extends NodesReceiver> receivers, MTCacheDataUpdateManager cacheManager,
                                    MTCameraDetectorResult cache, MTCameraDetectorFrameData frameData,
                                    long frameTime, boolean isCapture) {
        // These fields are written before any receiver reads frameData.
        frameData.frameTime = frameTime;
        frameData.isCapture = isCapture;
        // The map is emptied so it holds only the options applied in this pass.
        detectorTypeOptions.clear();
        boolean needDetect = false;

        // Each module's option starts from the app's flags. Enabled receivers then add their flags
        // to the same option object, one after another.
        MTFaceOption face = new MTFaceOption();
        face.option = appOption(MTCameraDetectorComponentFactoryReflectImpl.FACE);
        for (MTFaceNodesReceiver receiver : nodesOf(receivers, MTFaceNodesReceiver.class)) {
            if (receiver.isFaceOptionEnabled()) {
                receiver.configureFaceOption(face, frameData);
            }
        }
        // A compound |= always evaluates its right side. applyOption therefore runs for every
        // module, even after needDetect is already true.
        needDetect |= applyOption(MTCameraDetectorComponentFactoryReflectImpl.FACE, face, cacheManager, cache);

        MTSkinOption skin = new MTSkinOption();
        skin.option = appOption(MTCameraDetectorComponentFactoryReflectImpl.SKIN);
        for (MTSkinNodesReceiver receiver : nodesOf(receivers, MTSkinNodesReceiver.class)) {
            if (receiver.isSkinEnabled()) {
                receiver.configureSkinOption(skin, frameData);
            }
        }
        needDetect |= applyOption(MTCameraDetectorComponentFactoryReflectImpl.SKIN, skin, cacheManager, cache);

        MTShoulderOption shoulder = new MTShoulderOption();
        shoulder.option = appOption(MTCameraDetectorComponentFactoryReflectImpl.SHOULDER);
        for (MTShoulderNodesReceiver receiver : nodesOf(receivers, MTShoulderNodesReceiver.class)) {
            if (receiver.isShoulderEnabled()) {
                receiver.configureShoulderOption(shoulder, frameData);
            }
        }
        needDetect |= applyOption(MTCameraDetectorComponentFactoryReflectImpl.SHOULDER, shoulder, cacheManager, cache);

        MTSegmentOption segment = new MTSegmentOption();
        segment.option = appOption(MTCameraDetectorComponentFactoryReflectImpl.SEGMENT);
        for (MTSegmentNodesReceiver receiver : nodesOf(receivers, MTSegmentNodesReceiver.class)) {
            if (receiver.isSegmentEnabled()) {
                receiver.configureSegmentOption(segment, frameData);
            }
        }
        needDetect |= applyOption(MTCameraDetectorComponentFactoryReflectImpl.SEGMENT, segment, cacheManager, cache);

        MTImageRecognitionOption recognition = new MTImageRecognitionOption();
        recognition.option = appOption(MTCameraDetectorComponentFactoryReflectImpl.IMAGE_RECOGNITION);
        for (MTImageRecognitionNodesReceiver receiver : nodesOf(receivers, MTImageRecognitionNodesReceiver.class)) {
            // Image recognition receivers decide for each frame with shouldDetect, where the other
            // modules use a plain enabled switch.
            if (receiver.shouldDetect(frameData)) {
                receiver.configureOption(recognition, frameData);
            }
        }
        needDetect |= applyOption(MTCameraDetectorComponentFactoryReflectImpl.IMAGE_RECOGNITION, recognition,
                cacheManager, cache);
        // This is true if at least one module still has non-zero flags after trimming.
        return needDetect;
    }

    @Override
    public MTCameraDetectorFrameData getDetectorFrameData() {
        return detectorFrameData;
    }

    @Override
    public MTAiEngineFrame getEngineFrame() {
        return engineFrame;
    }

    @Override
    public void setCachedResult(MTCameraDetectorResult cache) {
        // A null cache clears the engine's last result, so the next pass builds on nothing.
        engineManager.setLastResult(cache == null ? null : cache.aiEngineResult);
    }

    @Override
    public DetectResult detect(MTAiEngineFrame frame, boolean syncLock) {
        MTAiEngineResult result = engineManager.detect(frame, syncLock, this);
        // A null result leaves lastResult unchanged.
        if (result != null) {
            lastResult = result;
        }
        // The options map is copied by the DetectResult constructor, so the next configureOptions
        // call does not change it.
        return new DetectResult(result, detectorTypeOptions);
    }

    @Override
    public void releaseEngine(boolean needUnregisterGpu) {
        engineManager.releaseEngine(needUnregisterGpu, false);
    }

    @Override
    public void release() {
        // This is the same as releaseEngine with the GPU environment unregistered too.
        releaseEngine(true);
    }

    @Override
    public Object provide(DetectFrameData frameData) {
        // No usable image from the frame, or no engine, means no result. send then ignores the
        // null.
        MTAiEngineImage image = MTDetectorFrameUtil.INSTANCE.imageOf(frameData);
        if (image == null || engineManager == null) {
            return null;
        }
        // The frame data is reset first, so nothing from an earlier frame carries over, such as
        // isCapture set by dispatchResult.
        detectorFrameData.reset();
        detectorFrameData.setFrameInfo(frameData.frameInfo);
        detectorFrameData.rgbaData = frameData.rgbaData;
        detectorFrameData.yuvData = frameData.yuvData;
        // No cache is used and the frame is never a capture. The needDetect answer is ignored, and
        // detection runs anyway.
        configureOptions(receivers(), null, null, detectorFrameData, frameData.frameTime, false);
        // A fresh frame is used, separate from the engineFrame field that the stage path fills.
        MTAiEngineFrame frame = new MTAiEngineFrame();
        frame.colorImage = image;
        // This may return null when the engine gives no result.
        return detect(frame, true).getResult();
    }

    @Override
    public boolean needSendData() {
        return true;
    }

    /** Hands each receiver its part of the frame's result (on the render thread). */
    @Override
    public void send(Object data, RenderFrameData frameData) {
        // Null data, or data of another type, is dropped without dispatching.
        if (!(data instanceof MTAiEngineResult)) {
            return;
        }
        dispatch(receivers(), (MTAiEngineResult) data);
    }

    @Override
    public void dispatchResult(List<? extends NodesReceiver> receivers, MTCameraDetectorResult result, boolean isCapture) {
        // Without an engine result there is nothing to dispatch.
        if (result == null || result.aiEngineResult == null) {
            return;
        }
        // isCapture is set on the shared frame data, which image recognition receivers get in
        // dispatch.
        detectorFrameData.isCapture = isCapture;
        dispatch(receivers, result.aiEngineResult);
    }

    private void dispatch(List<? extends NodesReceiver> receivers, MTAiEngineResult result) {
        // Each part is sent only when the engine filled it. Receivers of a part that is missing
        // get no call at all.
        if (result.faceResult != null) {
            for (MTFaceNodesReceiver receiver : nodesOf(receivers, MTFaceNodesReceiver.class)) {
                receiver.onFaceDetected(result.faceResult);
            }
        }
        if (result.skinResult != null) {
            for (MTSkinNodesReceiver receiver : nodesOf(receivers, MTSkinNodesReceiver.class)) {
                receiver.onSkinDetected(result.skinResult);
            }
        }
        if (result.shoulderResult != null) {
            for (MTShoulderNodesReceiver receiver : nodesOf(receivers, MTShoulderNodesReceiver.class)) {
                receiver.onShoulderDetected(result.shoulderResult);
            }
        }
        if (result.segmentResult != null) {
            for (MTSegmentNodesReceiver receiver : nodesOf(receivers, MTSegmentNodesReceiver.class)) {
                receiver.onSegmentDetected(result.segmentResult);
            }
        }
        if (result.imageRecognitionResult != null) {
            for (MTImageRecognitionNodesReceiver receiver : nodesOf(receivers, MTImageRecognitionNodesReceiver.class)) {
                receiver.onDetectResult(result.imageRecognitionResult, detectorFrameData);
            }
        }
        // The cg style part is dispatched although configureOptions sets no option for it.
        if (result.cgStyleResult != null) {
            for (MTCgStyleNodesReceiver receiver : nodesOf(receivers, MTCgStyleNodesReceiver.class)) {
                receiver.onCgStyleDetected(result.cgStyleResult);
            }
        }
    }

    public static class Builder {
        private MTAiEngineManager engineManager;
        private MTAiEngineManager glEngine;
        /**
         * build passes this same map to every component it makes. Components built from one
         * builder therefore share their app flags.
         */
        private final Map<String, Long> detectOption = new HashMap<>();

        public Builder setEngineManager(MTAiEngineManager engineManager) {
            this.engineManager = engineManager;
            return this;
        }

        public Builder setGlEngine(MTAiEngineManager glEngine) {
            this.glEngine = glEngine;
            return this;
        }

        public Builder setDetectOption(Map<String, Long> detectOption) {
            // A null map is ignored. Repeated calls merge into the map, and later values replace
            // earlier ones for the same key.
            if (detectOption != null) {
                this.detectOption.putAll(detectOption);
            }
            return this;
        }

        public MTAiEngineCameraComponent build() {
            return new MTAiEngineCameraComponent(this);
        }
    }
}
