/*
 * Extends the base dump JSON with the camera, AR camera or video encoder JSON, each added only
 * when its info object is set.
 */
package com.renvozo.library.media.utils.dump;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the input source (camera, AR camera or the recorder's video) tells in a dump.
 */
public class DumpSourceInfo extends DumpInfo {
    public DumpCameraInfo cameraInfo;
    public DumpArCoreCameraInfo arCoreCameraInfo;
    public DumpVideoInfo videoInfo;

    public DumpSourceInfo() {
        super("source");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            if (cameraInfo != null) {
                json.put("camera", cameraInfo.json);
            }
            if (arCoreCameraInfo != null) {
                json.put("arcore", arCoreCameraInfo.json);
            }
            if (videoInfo != null) {
                // Only the video info's encoder JSON goes in, under the key video.
                json.put("video", videoInfo.encoderInfo);
            }
        } catch (JSONException e) {
            // org.json reports put failures as checked exceptions, so they are rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
