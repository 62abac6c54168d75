package com.renvozo.library.analytics.zipper;

import com.renvozo.library.analytics.sdk.content.TeemoContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of the SDK's upload bodies; init turns it on for the process (off in the test
 * environment, where bodies are read by hand).
 */
public final class ZipperHelper {
    private static volatile boolean enabled;

    private ZipperHelper() {
    }

    public static void init(TeemoContext context) {
        enabled = !context.isTestEnvironment();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }
}
