package com.renvozo.puff;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How one file goes up: its MIME type and the extra fields handed to the storage server.
 */
public class PuffOption {
    public String mimeType = "application/octet-stream";
    private final Map<String, String> extraFields = new LinkedHashMap<>();
    /** Waits for the network when a block fails for want of it; made on first need. */
    public NetworkReadyHandler readyHandler;

    public Map<String, String> getExtraFields() {
        return extraFields;
    }

    public interface NetworkReadyHandler {
        void waitForNetwork();
    }
}
