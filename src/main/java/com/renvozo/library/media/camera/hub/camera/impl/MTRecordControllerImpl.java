/*
 * Wraps a VideoRecorderHolder and contributes its video recorder and audio processor to the nodes
 * server when it is added as nodes. CameraController keeps sourceCtrl pointed at the current
 * source's controller. Display-rect callbacks copy a rectangle into previewRect. dump reports the
 * video recorder's dump info to a supplied callback.
 */
package com.renvozo.library.media.camera.hub.camera.impl;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.hub.ComponentFactories;
import com.renvozo.library.media.camera.hub.VideoRecorderHolder;
import com.renvozo.library.media.camera.hub.camera.controller.MTRecordController;
import com.renvozo.library.media.camera.hub.camera.listener.MTCameraListeners;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesGroupObserver;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.source.camera.AbsBaseCameraSourceCtrl;
import com.renvozo.library.media.renderarch.common.MTCameraHubContext;
import com.renvozo.library.media.renderarch.config.CommonConfiguration;
import com.renvozo.library.media.utils.dump.DumpInfoCallback;
import com.renvozo.library.media.utils.dump.DumpSourceInfo;

import java.util.List;

public class MTRecordControllerImpl extends BaseNodesObject
        implements MTRecordController, NodesDisplayRectObserver, NodesGroupObserver {

    /**
     * Built in the constructor from the listeners, factories and audio, gallery-effect and denoise
     * flags; its videoRecorder and audioProcessor are the contributed nodes.
     */
    public final VideoRecorderHolder recordNodes;
    public final ProcessPipeline pipeline;
    public final CommonConfiguration configuration;
    public final MTCameraHubContext context;
    /**
     * Public and mutable; CameraController sets it on construction and on every source bind.
     */
    public AbsBaseCameraSourceCtrl sourceCtrl;

    /**
     * Final and updated in place, so references to it keep seeing the latest rectangle.
     */
    public final RectF previewRect = new RectF();

    public MTRecordControllerImpl(MTCameraHubContext context,
                                  MTCameraListeners listeners,
                                  ComponentFactories hubFactory,
                                  boolean enableAudioRecorder,
                                  boolean disableGalleryEffect,
                                  ProcessPipeline pipeline,
                                  CommonConfiguration configuration,
                                  boolean disableDenoise) {
        this.pipeline = pipeline;
        this.configuration = configuration;
        this.recordNodes = new VideoRecorderHolder(listeners, hubFactory, enableAudioRecorder, disableGalleryEffect, context, disableDenoise);
        this.context = context;
    }

    @Override
    public void collectNodes(@NonNull List<Nodes> nodesList) {
        // Adds two entries to the list, video recorder first, then audio processor.
        nodesList.add(recordNodes.videoRecorder);
        nodesList.add(recordNodes.audioProcessor);
    }

    @Override
    public void addNodes(@NonNull List<Nodes> nodesList) {
        // Both node-registration entry points contribute the same pair of nodes.
        collectNodes(nodesList);
    }

    public void setSourceCtrl(AbsBaseCameraSourceCtrl sourceCtrl) {
        this.sourceCtrl = sourceCtrl;
    }

    @Override
    public void onValidRectChange(RectF oldDisplayRect, boolean isScaleChanged, Rect cropOrPaddingRect, boolean isCropOrPaddingSizeChanged, Rect oldCropOrPaddingRect) {
        // Copies the first argument's values into the existing previewRect instead of keeping a
        // reference to it.
        previewRect.set(oldDisplayRect);
    }

    public void dump(DumpInfoCallback callback) {
        // When there is no video recorder, the callback still runs and receives null; a null
        // callback makes this a no-op.
        DumpSourceInfo recordDumpInfo = null;
        if (recordNodes.videoRecorder != null) {
            recordDumpInfo = recordNodes.videoRecorder.getDumpInfo();
        }
        if (callback != null) {
            callback.onDumpInfo(recordDumpInfo);
        }
    }

}
