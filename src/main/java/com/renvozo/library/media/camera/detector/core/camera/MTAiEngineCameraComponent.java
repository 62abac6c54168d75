package com.renvozo.library.media.camera.detector.core.camera;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.detector.MTCameraDetectorComponentFactoryReflectImpl;
import com.renvozo.library.media.camera.detector.face.camera.MTFaceNodesReceiver;
import com.renvozo.library.media.camera.detector.imagerecognition.camera.MTImageRecognitionNodesReceiver;
import com.renvozo.library.media.camera.detector.shoulder.camera.MTShoulderNodesReceiver;
import com.renvozo.library.media.camera.detector.cg.camera.MTCgStyleNodesReceiver;
import com.renvozo.library.media.camera.detector.segment.camera.MTSegmentNodesReceiver;
import com.renvozo.library.media.camera.detector.skin.camera.MTSkinNodesReceiver;
import com.renvozo.library.media.camera.nodes.AbsNodesAsyncProvider;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderOption;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinOption;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;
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
    private final MTAiEngineManager engineManager;
    private final MTAiEngineManager glEngine;
    private final Map<String, Long> detectOption;
    private final List<AbsNodesAsyncProvider> asyncProviders = new ArrayList<>();
    private final MTCameraDetectorFrameData detectorFrameData = new MTCameraDetectorFrameData();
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

    public void setDetectOption(String detectorType, long option) {
        detectOption.put(detectorType, option);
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
        Long option = detectOption.get(detectorType);
        return option == null ? 0L : option;
    }

    private <T> List<T> nodesOf(Class<T> type) {
        List<T> list = new ArrayList<>();
        if (nodesServer != null) {
            List<Nodes> all = nodesServer.getAllNodes();
            for (int i = 0; i < all.size(); i++) {
                if (type.isInstance(all.get(i))) {
                    list.add(type.cast(all.get(i)));
                }
            }
        }
        return list;
    }

    /** Sets each module's option from the app's flags and what the receivers ask for. */
    private void configureOptions() {
        MTFaceOption face = new MTFaceOption();
        face.option = appOption(MTCameraDetectorComponentFactoryReflectImpl.FACE);
        for (MTFaceNodesReceiver receiver : nodesOf(MTFaceNodesReceiver.class)) {
            if (receiver.isFaceOptionEnabled()) {
                receiver.configureFaceOption(face, detectorFrameData);
            }
        }
        engineManager.applyDetectorOption(MTCameraDetectorComponentFactoryReflectImpl.FACE, face);

        MTSkinOption skin = new MTSkinOption();
        skin.option = appOption(MTCameraDetectorComponentFactoryReflectImpl.SKIN);
        for (MTSkinNodesReceiver receiver : nodesOf(MTSkinNodesReceiver.class)) {
            if (receiver.isSkinEnabled()) {
                receiver.configureSkinOption(skin, detectorFrameData);
            }
        }
        engineManager.applyDetectorOption(MTCameraDetectorComponentFactoryReflectImpl.SKIN, skin);

        MTShoulderOption shoulder = new MTShoulderOption();
        shoulder.option = appOption(MTCameraDetectorComponentFactoryReflectImpl.SHOULDER);
        for (MTShoulderNodesReceiver receiver : nodesOf(MTShoulderNodesReceiver.class)) {
            if (receiver.isShoulderEnabled()) {
                receiver.configureShoulderOption(shoulder, detectorFrameData);
            }
        }
        engineManager.applyDetectorOption(MTCameraDetectorComponentFactoryReflectImpl.SHOULDER, shoulder);

        MTSegmentOption segment = new MTSegmentOption();
        segment.option = appOption(MTCameraDetectorComponentFactoryReflectImpl.SEGMENT);
        for (MTSegmentNodesReceiver receiver : nodesOf(MTSegmentNodesReceiver.class)) {
            if (receiver.isSegmentEnabled()) {
                receiver.configureSegmentOption(segment, detectorFrameData);
            }
        }
        engineManager.applyDetectorOption(MTCameraDetectorComponentFactoryReflectImpl.SEGMENT, segment);

        MTImageRecognitionOption recognition = new MTImageRecognitionOption();
        recognition.option = appOption(MTCameraDetectorComponentFactoryReflectImpl.IMAGE_RECOGNITION);
        for (MTImageRecognitionNodesReceiver receiver : nodesOf(MTImageRecognitionNodesReceiver.class)) {
            if (receiver.shouldDetect(detectorFrameData)) {
                receiver.configureOption(recognition, detectorFrameData);
            }
        }
        engineManager.applyDetectorOption(MTCameraDetectorComponentFactoryReflectImpl.IMAGE_RECOGNITION, recognition);
    }

    /** The engine's image of the frame: its RGBA pixels, or its YUV ones. */
    private static MTAiEngineImage imageOf(DetectFrameData frameData) {
        if (frameData.rgbaData.data != null) {
            return MTAiEngineImage.createImageFromFormatByteBuffer(frameData.rgbaData.width, frameData.rgbaData.height,
                    frameData.rgbaData.data, MTAiEngineImage.PIXEL_FORMAT_RGBA, frameData.rgbaData.orientation,
                    frameData.rgbaData.rowStride > 0 ? frameData.rgbaData.rowStride : frameData.rgbaData.width * 4);
        }
        if (frameData.yuvData.data != null) {
            return MTAiEngineImage.createImageFromFormatByteArray(frameData.yuvData.width, frameData.yuvData.height,
                    frameData.yuvData.data, MTAiEngineImage.PIXEL_FORMAT_NV21, frameData.yuvData.orientation,
                    frameData.yuvData.width);
        }
        return null;
    }

    @Override
    public Object provide(DetectFrameData frameData) {
        MTAiEngineImage image = imageOf(frameData);
        if (image == null || engineManager == null) {
            return null;
        }
        detectorFrameData.reset();
        detectorFrameData.width = image.getWidth();
        detectorFrameData.height = image.getHeight();
        detectorFrameData.orientation = image.getOrientation();
        detectorFrameData.frameTime = frameData.frameTime;
        detectorFrameData.rgbaData = frameData.rgbaData;
        detectorFrameData.yuvData = frameData.yuvData;
        configureOptions();
        MTAiEngineFrame frame = new MTAiEngineFrame();
        frame.colorImage = image;
        MTAiEngineResult result = engineManager.detect(frame, true, this);
        if (result != null) {
            lastResult = result;
        }
        return result;
    }

    @Override
    public boolean needSendData() {
        return true;
    }

    /** Hands each receiver its part of the frame's result (on the render thread). */
    @Override
    public void send(Object data, RenderFrameData frameData) {
        if (!(data instanceof MTAiEngineResult)) {
            return;
        }
        MTAiEngineResult result = (MTAiEngineResult) data;
        if (result.faceResult != null) {
            for (MTFaceNodesReceiver receiver : nodesOf(MTFaceNodesReceiver.class)) {
                receiver.onFaceDetected(result.faceResult);
            }
        }
        if (result.skinResult != null) {
            for (MTSkinNodesReceiver receiver : nodesOf(MTSkinNodesReceiver.class)) {
                receiver.onSkinDetected(result.skinResult);
            }
        }
        if (result.shoulderResult != null) {
            for (MTShoulderNodesReceiver receiver : nodesOf(MTShoulderNodesReceiver.class)) {
                receiver.onShoulderDetected(result.shoulderResult);
            }
        }
        if (result.segmentResult != null) {
            for (MTSegmentNodesReceiver receiver : nodesOf(MTSegmentNodesReceiver.class)) {
                receiver.onSegmentDetected(result.segmentResult);
            }
        }
        if (result.imageRecognitionResult != null) {
            for (MTImageRecognitionNodesReceiver receiver : nodesOf(MTImageRecognitionNodesReceiver.class)) {
                receiver.onDetectResult(result.imageRecognitionResult, detectorFrameData);
            }
        }
        if (result.cgStyleResult != null) {
            for (MTCgStyleNodesReceiver receiver : nodesOf(MTCgStyleNodesReceiver.class)) {
                receiver.onCgStyleDetected(result.cgStyleResult);
            }
        }
    }

    public static class Builder {
        private MTAiEngineManager engineManager;
        private MTAiEngineManager glEngine;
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
