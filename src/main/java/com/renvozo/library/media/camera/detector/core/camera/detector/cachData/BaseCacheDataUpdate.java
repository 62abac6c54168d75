package com.renvozo.library.media.camera.detector.core.camera.detector.cachData;

/**
 * How one part of an AI engine result (named by its class) is carried over from a cached result.
 */
public interface BaseCacheDataUpdate<T> {
    String getType();
}
