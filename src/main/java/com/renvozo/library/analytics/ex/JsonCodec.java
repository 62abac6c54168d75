/*
 * Turns UTF-8 JSON bytes into a JSONObject and back. read buffers the whole stream in memory
 * before parsing, and write encodes the object's compact text.
 */
package com.renvozo.library.analytics.ex;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's stored JSON files: UTF-8 JSON text.
 */
public final class JsonCodec {
    private JsonCodec() {
    }

    public static JSONObject read(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies 4096-byte chunks until read gives no more bytes; the stream is left open for the
        // caller to close.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    public static byte[] write(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
