package com.renvozo.library.media.utils.dump;

import org.json.JSONObject;

/**
 * The AR camera's description (as JSON) in a dump.
 */
public class DumpArCoreCameraInfo {
    public JSONObject json;
}
