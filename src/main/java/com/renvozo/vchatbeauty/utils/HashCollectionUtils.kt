package com.renvozo.vchatbeauty.utils

object HashCollectionUtils {

    /** A HashMap capacity that holds expectedSize entries without resizing at the 0.75 load factor. */
    fun mapCapacity(expectedSize: Int): Int = if (expectedSize < 3) expectedSize + 1 else (expectedSize / 0.75f + 1f).toInt()
}
