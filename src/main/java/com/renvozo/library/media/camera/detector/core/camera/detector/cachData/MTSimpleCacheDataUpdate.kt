/*
 * Holds one result field's canonical type name and returns it from getType.
 */
package com.renvozo.library.media.camera.detector.core.camera.detector.cachData

class MTSimpleCacheDataUpdate(private val type: String) : BaseCacheDataUpdate<Any> {
    override fun getType(): String {
        return type
    }
}
