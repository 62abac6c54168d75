package com.renvozo.library.media.camera.strategy;

/**
 * Which configuration keys a lookup accepts.
 */
public interface ConfigConditionFilter<K> {
    boolean isMatch(K key);
}
