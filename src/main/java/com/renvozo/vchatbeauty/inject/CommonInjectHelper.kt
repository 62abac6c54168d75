package com.renvozo.vchatbeauty.inject

import com.renvozo.vchatbeauty.downloader.IDownloadEntity
import com.renvozo.vchatbeauty.inject.parser.IBeanParser
import com.renvozo.vchatbeauty.inject.parser.ShopMaterialParser

/**
 * The parsers of the downloadable materials, by material type.
 */
object CommonInjectHelper {
    private val parsers: MutableMap<String, IBeanParser> = mutableMapOf("ShopMaterial" to ShopMaterialParser())

    fun parsers(): MutableMap<String, IBeanParser> = parsers

    /** Whether the entity's files are usable, as the parser of its type says. */
    fun checkFileLegal(type: String, entity: IDownloadEntity): Boolean =
        parsers[type]?.isFileLegal(entity) ?: false
}
