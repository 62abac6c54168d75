package com.renvozo.library.media.camera.render.ee.data;

import com.renvozo.library.media.camera.detector.core.camera.data.MTAiEngineParams;

/**
 * What the effects ask of the AI engine: the detection level (lower on weaker devices) and whether
 * faces are detected.
 */
public class MTEEAiEngineParams implements Cloneable {
    private int detectLevel;
    private boolean faceDetectEnabled = true;

    public int getDetectLevel() {
        return detectLevel;
    }

    public void setDetectLevel(int detectLevel) {
        this.detectLevel = detectLevel;
    }

    public boolean isFaceDetectEnabled() {
        return faceDetectEnabled;
    }

    public void setFaceDetectEnabled(boolean faceDetectEnabled) {
        this.faceDetectEnabled = faceDetectEnabled;
    }

    /** The engine-side form of these parameters. */
    public MTAiEngineParams toAiEngineParams(Object aiEngine) {
        MTAiEngineParams params = new MTAiEngineParams();
        params.detectLevel = detectLevel;
        params.faceDetectEnabled = faceDetectEnabled;
        return params;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
