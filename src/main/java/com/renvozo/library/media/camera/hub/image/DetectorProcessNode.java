package com.renvozo.library.media.camera.hub.image;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.detector.core.camera.MTAIEngineComponent;
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorResult;
import com.renvozo.library.media.camera.detector.core.camera.detector.cachData.MTCacheDataUpdateManager;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesReceiver;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.core.NodesGroupObserver;
import com.renvozo.library.media.camera.util.RenderDataExifUtil;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.renderarch.pipeline.framedata.MTPLFrameData;
import com.renvozo.library.media.renderarch.pipeline.nodes.observers.PLNodesProcessRequireExtraDataObserver;
import com.renvozo.library.media.renderarch.pipeline.processor.MTPLAbsProcessor;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs AI detection on the frame's RGBA or YUV data and attaches the result to the frame.
 * requireRgbaData returns true and requireYuvData returns false, and ImageSourceNode reads these
 * to load RGBA but not YUV.
 */
public final class DetectorProcessNode
        extends MTPLAbsProcessor
        implements Nodes, NodesGroupObserver, PLNodesProcessRequireExtraDataObserver {

    public MTCacheDataUpdateManager mCacheDataUpdateManager;
    public MTAIEngineComponent engineComponent;
    public NodesServer nodesServer;

    @Override
    public void onStart() {
        // Created lazily here and in process, whichever runs first.
        if (mCacheDataUpdateManager == null) {
            mCacheDataUpdateManager = new MTCacheDataUpdateManager("MTPLDetectorAi-ALL", true);
        }
        mCacheDataUpdateManager.releaseTextures();
        // engineComponent is never assigned in this class, so it must be set before onStart,
        // process, onStop or onRelease run.
        engineComponent.onResumeDetect();
    }

    @Override
    public boolean requireYuvData() {
        return false;
    }

    @Override
    public boolean requireRgbaData() {
        return true;
    }

    @Override
    public MTPLFrameData process(MTPLFrameData input) {
        // nodesServer comes from bindServer and must be set before the first frame arrives.
        ArrayList<NodesReceiver> receivers = this.nodesServer.getNodesReceivers();

        if (mCacheDataUpdateManager == null) {
            mCacheDataUpdateManager = new MTCacheDataUpdateManager("MTPLDetectorAi-ALL", true);
        }

        MTCacheDataUpdateManager recyclableDataProvider = mCacheDataUpdateManager;

        MTCameraDetectorResult cache = input.getDetectorResult() == null ? null : (MTCameraDetectorResult) input.getDetectorResult();
        MTCameraDetectorFrameData frameData = engineComponent.getDetectorFrameData();
        boolean shouldDetect = engineComponent.configureOptions(receivers,
                recyclableDataProvider,
                cache,
                frameData,
                0, true);
        // When no detection is needed, the frame passes through unchanged and no result is
        // attached.
        if (!shouldDetect) {
            return input;
        }
        MTAiEngineFrame mtAiEngineFrame = engineComponent.getEngineFrame();

        MTAiEngineImage mtAiEngineImage = createEngineImage(input.rgbaData, input.yuvData);

        mtAiEngineFrame.colorImage = mtAiEngineImage;
        mtAiEngineFrame.frameTextureID = 0;
        engineComponent.setCachedResult(cache);
        MTAIEngineComponent.DetectResult result = engineComponent.detect(mtAiEngineFrame, true);
        MTAiEngineResult mtAiEngineResult = result.getResult();
        MTCameraDetectorResult detectorResult = new MTCameraDetectorResult();
        detectorResult.aiEngineResult = mtAiEngineResult;
        detectorResult.detectorTypeOptions.putAll(result.getDetectorTypeOptions());
        // When the frame already carried a result, the new result is merged through the cache
        // manager, and the returned object replaces detectorResult.
        if (cache != null) {
            detectorResult = recyclableDataProvider.combineResult(cache, detectorResult);
        }
        input.setDetectorResult(detectorResult);

        // Receivers are notified only after the result is stored on the frame, so later stages and
        // receivers see the same object.
        engineComponent.dispatchResult(receivers, detectorResult, true);
        return input;
    }

    /**
     * The engine's image of a frame's pixels, turned by their EXIF orientation (the scene task and the
     * camera's detection take theirs from here too).
     */
    public static MTAiEngineImage createEngineImage(MTRgbaData rgbaData, MTYuvData yuvData) {
        MTAiEngineImage mtAiEngineImage = null;

        ByteBuffer bytes = rgbaData.data;
        // RGBA is preferred. YUV is used only when the RGBA buffer is null and yuvData.hasData is
        // true. If neither applies, colorImage is set to null.
        if (bytes == null) {
            if (yuvData.hasData) {
                mtAiEngineImage = MTAiEngineImage.createImageFromFormatByteArray(yuvData.width,
                        yuvData.height,
                        yuvData.data,
                        yuvData.gray ? 0 : 4,
                        yuvData.exif,
                        yuvData.width);
            }
        } else {
            // A direct buffer may have no accessible backing array, so it goes through the
            // ByteBuffer variant. Heap buffers pass their array instead.
            if (bytes.isDirect()) {
                mtAiEngineImage = MTAiEngineImage.createImageFromFormatByteBuffer(rgbaData.width,
                        rgbaData.height,
                        rgbaData.data,
                        1,
                        RenderDataExifUtil.getExifOrientation(rgbaData.orientation),
                        rgbaData.stride);
            } else {
                mtAiEngineImage = MTAiEngineImage.createImageFromFormatByteArray(rgbaData.width,
                        rgbaData.height,
                        rgbaData.data.array(),
                        1,
                        RenderDataExifUtil.getExifOrientation(rgbaData.orientation),
                        rgbaData.stride);
            }
        }
        return mtAiEngineImage;
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        engineComponent.releaseEngine(false);
    }

    @Override
    public String getName() {
        return "MTPLDetector";
    }

    @Override
    public void onRelease() {
        // Only a stage that a pipeline joined (and so may have started the engine) releases it.
        if (getProcessorNodesServer() != null) {
            engineComponent.release();
        }
    }

    @Override
    public void addNodes(@NonNull List<Nodes> nodes) {
        nodes.add(this.engineComponent);
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }
}
