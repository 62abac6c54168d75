package com.renvozo.library.media.camera.detector.core.config

import java.lang.reflect.Modifier

/**
 * Which detectors' results can be combined from two passes (a result detected with some option
 * bits and a cached one with others), and how: parts the new result lacks are taken from the
 * cached one.
 */
object MTDetectorOptionResultRelationMapping {

    /** Face (1) and segment (2) results are made of parts that different option bits fill. */
    @JvmStatic
    fun needCombine(detectorType: Int): Boolean = detectorType == 1 || detectorType == 2

    /** Fills the fields of original that are null (or empty arrays) from cache. */
    @JvmStatic
    fun combine(requestOption: Long, cachedOption: Long, original: Any?, cache: Any?) {
        if (original == null || cache == null || original.javaClass != cache.javaClass) {
            return
        }
        for (field in original.javaClass.declaredFields) {
            if (Modifier.isStatic(field.modifiers) || Modifier.isFinal(field.modifiers)) {
                continue
            }
            field.isAccessible = true
            val mine = field.get(original)
            val empty = mine == null || (mine.javaClass.isArray && java.lang.reflect.Array.getLength(mine) == 0)
            if (empty) {
                val cached = field.get(cache)
                if (cached != null) {
                    field.set(original, cached)
                }
            }
        }
    }
}
