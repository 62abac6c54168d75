/*
 * Caches one capture request builder per template id, asking the factory for it on first use and
 * returning that same builder on later calls. Any settings made on a returned builder therefore
 * carry over to later callers.
 */
package com.renvozo.library.media;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.util.SparseArray;

/**
 * Keeps one request builder per template, made on first use.
 */
public class RequestTemplateCache {
    private final RequestTemplateFactory factory;
    private final SparseArray<CaptureRequest.Builder> builders = new SparseArray<>();

    public RequestTemplateCache(RequestTemplateFactory factory) {
        this.factory = factory;
    }

    /**
     * The method is synchronized, so two threads asking for the same uncached template cannot both
     * call the factory. If the factory throws, nothing is cached.
     */
    public synchronized CaptureRequest.Builder get(int template) throws CameraAccessException {
        CaptureRequest.Builder builder = builders.get(template);
        if (builder == null) {
            builder = factory.create(template);
            builders.put(template, builder);
        }
        return builder;
    }

    public RequestTemplateFactory getFactory() {
        return factory;
    }
}
