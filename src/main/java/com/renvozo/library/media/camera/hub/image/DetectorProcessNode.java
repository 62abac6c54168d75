package com.renvozo.library.media.camera.hub.image;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.detector.core.camera.MTAIEngineComponent;
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorResult;
import com.renvozo.library.media.camera.detector.core.camera.detector.cachData.MTCacheDataUpdateManager;
import com.renvozo.library.media.camera.detector.core.util.MTDetectorFrameUtil;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesReceiver;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.core.NodesGroupObserver;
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
 * Runs AI detection on the frame's RGBA or YUV data and attaches the result to the frame. y3
 * returns true and o2 returns false, and ImageSourceNode reads these to load RGBA but not YUV.
 */
public final class DetectorProcessNode
        extends MTPLAbsProcessor
        implements Nodes, NodesGroupObserver, PLNodesProcessRequireExtraDataObserver {

    public MTCacheDataUpdateManager mCacheDataUpdateManager;
    public MTAIEngineComponent engineComponent;
    public NodesServer nodesServer;

    @Override
    public void u0() {
        // Created lazily here and in y0, whichever runs first.
        if (mCacheDataUpdateManager == null) {
            mCacheDataUpdateManager = new MTCacheDataUpdateManager("MTPLDetectorAi-ALL", true);
        }
        mCacheDataUpdateManager.g();
        // engineComponent is never assigned in this class, so it must be set before u0, y0, A0 or
        // o0 run.
        engineComponent.t5();
    }

    @Override
    public boolean o2() {
        return false;
    }

    @Override
    public boolean y3() {
        return true;
    }

    @Override
    public MTPLFrameData y0(MTPLFrameData input) {
        // nodesServer comes from e3 and must be set before the first frame arrives.
        ArrayList<NodesReceiver> receivers = this.nodesServer.p();

        if (mCacheDataUpdateManager == null) {
            mCacheDataUpdateManager = new MTCacheDataUpdateManager("MTPLDetectorAi-ALL", true);
        }

        MTCacheDataUpdateManager recyclableDataProvider = mCacheDataUpdateManager;

        MTCameraDetectorResult cache = input.c() == null ? null : (MTCameraDetectorResult) input.c();
        MTCameraDetectorFrameData param = engineComponent.a5();
        boolean shouldDetect = engineComponent.n5(receivers,
                recyclableDataProvider,
                cache,
                param,
                0, true);
        // When no detection is needed, the frame passes through unchanged and no result is
        // attached.
        if (!shouldDetect) {
            return input;
        }
        MTAiEngineFrame mtAiEngineFrame = engineComponent.Z4();

        MTAiEngineImage mtAiEngineImage = null;
        MTRgbaData rgbaData = input.c;
        MTYuvData yuvData = input.d;

        ByteBuffer bytes = rgbaData.a;
        // RGBA is preferred. YUV is used only when the RGBA buffer is null and yuvData.b() is
        // true. If neither applies, colorImage is set to null.
        if (bytes == null) {
            if (yuvData.b()) {
                mtAiEngineImage = MTAiEngineImage.createImageFromFormatByteArray(yuvData.b,
                        yuvData.c,
                        yuvData.a,
                        yuvData.d ? 0 : 4,
                        yuvData.f,
                        yuvData.b);
            }
        } else {
            // A direct buffer may have no accessible backing array, so it goes through the
            // ByteBuffer variant. Heap buffers pass their array instead.
            if (bytes.isDirect()) {
                mtAiEngineImage = MTAiEngineImage.createImageFromFormatByteBuffer(rgbaData.b,
                        rgbaData.c,
                        rgbaData.a,
                        1,
                        MTDetectorFrameUtil.a.b(rgbaData.e),
                        rgbaData.d);
            } else {
                mtAiEngineImage = MTAiEngineImage.createImageFromFormatByteArray(rgbaData.b,
                        rgbaData.c,
                        rgbaData.a.array(),
                        1,
                        MTDetectorFrameUtil.a.b(rgbaData.e),
                        rgbaData.d);
            }
        }

        mtAiEngineFrame.colorImage = mtAiEngineImage;
        mtAiEngineFrame.frameTextureID = 0;
        engineComponent.s5(cache);
        MTAIEngineComponent.DetectResult result = engineComponent.c5(mtAiEngineFrame, true);
        MTAiEngineResult mtAiEngineResult = result.a();
        MTCameraDetectorResult detectorResult = new MTCameraDetectorResult();
        detectorResult.e(mtAiEngineResult);
        detectorResult.d().putAll(result.b());
        // When the frame already carried a result, the new result is merged through the cache
        // manager, and the returned object replaces detectorResult.
        if (cache != null) {
            detectorResult = recyclableDataProvider.j(cache, detectorResult);
        }
        input.f(detectorResult);

        // Receivers are notified only after the result is stored on the frame, so later stages and
        // receivers see the same object.
        engineComponent.d5(receivers, detectorResult, true);
        return input;
    }


    @Override
    public void r0() {

    }

    @Override
    public void A0() {
        engineComponent.p5(false);
    }

    @Override
    public String d() {
        return "MTPLDetector";
    }

    @Override
    public void o0() {
        if (m().a()) {
            engineComponent.b5();
        }
    }

    @Override
    public void Q2(@NonNull List<Nodes> nodes) {
        nodes.add(this.engineComponent);
    }

    @Override
    public void e3(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }
}
