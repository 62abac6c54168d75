package com.renvozo.library.media.render.hub;

import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;

public final class ForceUpsideDownTask extends NamedRunnable {
    public ExtFrameInputEngine engine;
    public boolean forceUpsideDown;

    @Override
    public final void execute() {
        if (Logger.isEnabled()) {
            Logger.log("ExtFrameInputEngine", "setPreviewForceUpsideDown:" + forceUpsideDown);
        }
        // engine must be set before this runs, and its info manager must be an ExtFrameInfoManager
        // or the cast throws.
        ExtFrameInputEngine.ExtFrameInfoManager extFrameFrame = (ExtFrameInputEngine.ExtFrameInfoManager) ExtFrameInputEngine.getInfoManager(engine);
        // Only the stored flip flag changes here; the texture orientation takes it when it is next
        // recomputed.
        extFrameFrame.previewInfo.flipped = forceUpsideDown;
    }

    protected ForceUpsideDownTask() {
        super(null);
    }
}
