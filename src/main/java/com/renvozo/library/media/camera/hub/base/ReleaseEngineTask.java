/*
 * Work-thread task that releases the scene detector's AI engine manager with releaseKeepingGpu and
 * then clears the field, so a later detection task would build a new manager. When the manager is
 * already null, the task does nothing.
 */
package com.renvozo.library.media.camera.hub.base;

import com.renvozo.library.media.camera.util.thread.NamedRunnable;

/**
 * 释放引擎任务
 */
public final class ReleaseEngineTask extends NamedRunnable {

    public final SceneRecognitionDetector owner;

    public ReleaseEngineTask(SceneRecognitionDetector sceneRecognitionDetector) {
        super("release");
        this.owner = sceneRecognitionDetector;
    }

    @Override
    public final void execute() {
        if (owner.aiEngineManager != null) {
            owner.aiEngineManager.releaseKeepingGpu();
            owner.aiEngineManager = null;
        }
    }
}
