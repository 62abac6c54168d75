/*
 * Refuses specific preview sizes on specific device models, checked against the running device's
 * Build.MODEL. isPreviewSizeSupported scans a static list of model-and-size pairs. It returns
 * false at the first pair whose model equals Build.MODEL exactly and whose size equals the one
 * asked about; any other size is supported.
 */
package com.renvozo.library.account.camera.library.adapter;

import android.os.Build;

import com.renvozo.library.account.camera.library.MTCamera;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreviewSizeAdapter {
    // A list rather than a map, so one model can have several unsupported sizes.
    private static final List<Map.Entry<String, MTCamera.PreviewSize>> unsupportedPreviewSizes = new ArrayList<>();

    static {
        // These two entries share one model, each blocking a different size: 640x480 and 320x240.
        unsupportedPreviewSizes.add(new AbstractMap.SimpleEntry<>("ASUS_T00F", new MTCamera.PreviewSize(640, 480)));
        unsupportedPreviewSizes.add(new AbstractMap.SimpleEntry<>("ASUS_T00F", new MTCamera.PreviewSize(320, 240)));
    }

    public static boolean isPreviewSizeSupported(MTCamera.PreviewSize previewSize) {
        for (Map.Entry<String, MTCamera.PreviewSize> entry : unsupportedPreviewSizes) {
            String key = entry.getKey();
            MTCamera.PreviewSize value = entry.getValue();
            // The model match is case-sensitive, and the size match relies on PreviewSize.equals.
            if (key.equals(Build.MODEL) && value.equals(previewSize)) {
                return false;
            }
        }
        return true;
    }
}
