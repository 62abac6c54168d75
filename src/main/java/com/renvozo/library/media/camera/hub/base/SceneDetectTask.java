/*
 * Runs one scene-recognition pass on the detector's work thread for a copied frame. On first use
 * it lazily creates the owner's CPU-only engine manager and engine frame, then looks up the
 * image-recognition detector. It fills the engine frame and calls detect, then passes the result
 * with the owner's reused frame data to the listener. The frame copy is recycled in the finally
 * block, so this also happens on early returns and exceptions.
 */
package com.renvozo.library.media.camera.hub.base;

import com.renvozo.library.media.camera.detector.core.MTAiEngineDetector;
import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.util.MTDetectorFrameUtil;
import com.renvozo.library.media.camera.detector.imagerecognition.MTImageRecognitionDetector;
import com.renvozo.library.media.camera.hub.detector.recognition.BaseSceneRecognitionDetector;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;

/**
 * 检测任务
 */
public final class SceneDetectTask extends NamedRunnable {

    public final DetectFrameData frameData;
    public final SceneRecognitionDetector owner;

    public SceneDetectTask(SceneRecognitionDetector sceneRecognitionDetector, DetectFrameData frameData) {
        super("postAsyncDetect");
        this.owner = sceneRecognitionDetector;
        this.frameData = frameData;
    }

    @Override
    public final void execute() {
        try {
            // A task queued before onDestroy cleared the enabled flag still runs, and this check
            // makes it skip detection.
            if (!owner.enabled) {
                Logger.debug(SceneRecognitionDetector.TAG, "handle detect ignore, has stopped working");
                return;
            }
            if (owner.aiEngineManager == null) {
                // The manager is stored on the owner so that later tasks reuse it.
                // ReleaseEngineTask nulls it, after which a later task would rebuild it.
                owner.aiEngineManager = new MTAiEngineManager.Builder(2)
                        .setName("MTCameraHub-Scene")
                        .setConfiguration(owner.config)
                        .setCpuOnly(true)
                        .setMultiThread(false)
                        .setEngineReusable(true)
                        .build();
            }
            if (owner.aiEngineFrame == null) {
                owner.aiEngineFrame = new MTAiEngineFrame();
            }

            MTAiEngineDetector baseAiEngineDetector = owner.aiEngineManager.getDetector("[MTHubAi]imageRecognitionDetector");
            // The instanceof test also fails for null, so a missing detector and one of another
            // type both end the task without detecting.
            if (!(baseAiEngineDetector instanceof MTImageRecognitionDetector)) {
                if (Logger.isEnabled()) {
                    Logger.debug(SceneRecognitionDetector.TAG, "detector is null");
                }
                return;
            }

            MTImageRecognitionDetector detector = (MTImageRecognitionDetector) baseAiEngineDetector;

            // The option is fetched once and kept, so the flag changes below mutate that same
            // stored object.
            if (owner.recognitionOption == null) {
                owner.recognitionOption = detector.getDetectOption();
            }

            owner.frameData.reset();
            owner.frameData.setFrameInfo(frameData.frameInfo);

            MTImageRecognitionOption option = owner.recognitionOption;
            if (owner.listener != null) {
                // With a listener present, 1L is OR-ed into option.option and deviceType is set to
                // 1. Because the stored option is mutated, these values stay set for later tasks
                // even after the listener is removed.
                option.option |= 1L;
                option.deviceType = 1;
            }
            MTDetectorFrameUtil.INSTANCE.fillEngineFrame(frameData, owner.aiEngineFrame, true);
            detector.setDetectOption(owner.recognitionOption);
            MTAiEngineResult result = owner.aiEngineManager.detect(owner.aiEngineFrame, false, null);
            MTImageRecognitionResult recognitionResult = null;
            // A null engine result still reaches the listener, as a null recognition result.
            if (result != null) {
                recognitionResult = result.imageRecognitionResult;
            }
            BaseSceneRecognitionDetector.SceneRecognitionListener listener = owner.listener;
            if (listener != null) {
                listener.onResult(recognitionResult, owner.frameData);
            }
        } catch (Exception e) {
            Logger.exception(SceneRecognitionDetector.TAG, e);
        } finally {
            frameData.recycle();
        }
    }
}
