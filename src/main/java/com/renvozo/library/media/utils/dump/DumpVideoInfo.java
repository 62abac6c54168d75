package com.renvozo.library.media.utils.dump;

import org.json.JSONObject;

/**
 * The video encoder's description (as JSON) in a dump.
 */
public class DumpVideoInfo {
    public JSONObject encoderInfo;
}
