package com.renvozo.library.media.utils.dump;

import org.json.JSONObject;

/**
 * The camera's own description (as JSON) in a dump.
 */
public class DumpCameraInfo {
    public JSONObject json;
}
