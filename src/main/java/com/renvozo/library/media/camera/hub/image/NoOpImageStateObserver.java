/*
 * Gives every ImageStateObservers method, and bindServer, an empty body, so using it in place of
 * ImageStateController counts nothing, keeps no state and notifies no one.
 */
package com.renvozo.library.media.camera.hub.image;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageBitmapOutputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageFboOutputData;

/**
 * 图片状态管理的空实现
 */
public final class NoOpImageStateObserver
        implements ImageStateObservers {
    /**
     * Unlike ImageStateController, neither onImageProcessed overload passes its detect data to any
     * callback.
     */
    @Override
    public void onImageProcessed(MTImageInputData inputData, MTImageFboOutputData outputData, DetectData data) {

    }

    @Override
    public void onImageProcessed(MTImageInputData inputData, MTImageBitmapOutputData outputData, DetectData data) {

    }

    /**
     * Pipeline activity changes leave nothing to reset here, since there is no count or state.
     */
    @Override
    public void onPipelineActive(String processorName, int stage) {

    }

    @Override
    public void onPipelineInactiveFinish() {

    }

    /**
     * No server is kept, so no server observers are ever reached.
     */
    @Override
    public void bindServer(NodesServer nodesServer) {

    }

    /**
     * Input updates are dropped; no last input is remembered.
     */
    @Override
    public void onImageInputDataUpdate(@Nullable MTImageInputData inputData) {

    }

    @Override
    public void onPipelineInactive(String processorName, int stage) {

    }

    @Override
    public void onImageProcessedError(MTImageInputData inputData, String errorCode, String errorMsg) {

    }
}
