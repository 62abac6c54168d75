package com.renvozo.library.media.camera.detector.core.camera.data;

/**
 * Parameters the camera's AI engine component applies to its detections.
 */
public class MTAiEngineParams {
    /** Detection level (higher detects less often / less finely). */
    public int detectLevel;
    public boolean faceDetectEnabled = true;
}
