/*
 * Render-thread task that gives the color-correct component the newest RGBA frame and detection
 * result from its processing pipeline. Under the pipeline's sync lock, it applies the stored last
 * frame at once if one exists. Otherwise it turns off keeping the preview RGBA and registers a
 * callback so that a later frame is applied when it arrives. Both paths pass the owner to
 * ColorCorrectComponent.applyLastFrame.
 */
package com.renvozo.library.media.camera.hub;

import android.util.Pair;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorResult;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;

/**
 * [ColorCorrect]分享上一帧信息
 */
public final class ShareLastFrameRunnable extends NamedRunnable {
    public final ColorCorrectComponent owner;

    public ShareLastFrameRunnable(ColorCorrectComponent hub) {
        super("shareLastFrame");
        this.owner = hub;
    }

    @Override
    @RenderThread
    public final void execute() {
        // Holding the pipeline's lock makes the last-frame read and the fallback callback
        // registration one step with respect to other code that synchronizes on this lock.
        synchronized (owner.processPipeline.getSyncLock()) {
            Pair<MTRgbaData, MTCameraDetectorResult> result = owner.processPipeline.getLastRgbaFrame();
            // A null pair and a pair whose RGBA part is null are treated the same and both take
            // the wait-for-next-frame path.
            if (result != null && result.first != null) {
                ColorCorrectComponent.applyLastFrame(owner, result.first, result.second);
            } else {
                if (Logger.isEnabled()) {
                    Logger.debug(owner.getTag(), "[ColorCorrect]getLastFrameRgba is null,wait for next frame");
                }
                owner.processPipeline.changeKeepPreviewRgba(false, null);
                owner.processPipeline.requestLastFrame(new ProcessPipeline.OnLastFrameCallback() {
                    @Override
                    @RenderThread
                    public final void onLastFrame(MTRgbaData lastFrameRgba, Object detectResult) {
                        if (Logger.isEnabled()) {
                            Logger.debug(owner.getTag(), "[ColorCorrect]Next frame rgba call back");
                        }
                        // The detection result arrives as Object and is cast without a check, so a
                        // result of another type would throw ClassCastException here.
                        ColorCorrectComponent.applyLastFrame(owner, lastFrameRgba, (MTCameraDetectorResult) detectResult);
                    }
                });
            }
        }
    }
}
