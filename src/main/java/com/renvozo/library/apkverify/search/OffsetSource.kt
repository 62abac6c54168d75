package com.renvozo.library.apkverify.search

/**
 * The values a check is run with, one after another.
 */
interface OffsetSource {
    fun scanOffsets(value: (Int) -> Unit)
}
