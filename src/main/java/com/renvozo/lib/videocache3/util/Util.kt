/*
 * Gives the MP4 reader Kotlin-friendly static access to timestamp scaling, clamping and
 * sorted-array searches, plus a shared empty array and UTF-8 charset.
 */
package com.renvozo.lib.videocache3.util

import java.nio.charset.Charset

/** Byte and time helpers of the MP4 reader (the same rules as ExoPlayer's Util, which does the work). */
object Util {
    @JvmField
    val EMPTY_BYTE_ARRAY = ByteArray(0)

    @JvmField
    val DEFAULT_CHARSET: Charset = Charsets.UTF_8

    @JvmStatic
    fun constrainValue(value: Int, min: Int, max: Int): Int =
        com.google.android.exoplayer2.util.Util.constrainValue(value, min, max)

    /**
     * The result is timestamp × multiplier / divisor, computed so that the intermediate product
     * does not overflow a long.
     */
    @JvmStatic
    fun scaleLargeTimestamp(timestamp: Long, multiplier: Long, divisor: Long): Long =
        com.google.android.exoplayer2.util.Util.scaleLargeTimestamp(timestamp, multiplier, divisor)

    @JvmStatic
    fun scaleLargeTimestampsInPlace(timestamps: LongArray, multiplier: Long, divisor: Long) =
        com.google.android.exoplayer2.util.Util.scaleLargeTimestampsInPlace(timestamps, multiplier, divisor)

    /**
     * This returns the index of the last element below the value, or at it when inclusive. For
     * [10, 20, 30] and 25 the result is 1. With stayInBounds, a value below every element gives 0
     * instead of -1.
     */
    @JvmStatic
    fun binarySearchFloor(array: LongArray, value: Long, inclusive: Boolean, stayInBounds: Boolean): Int =
        com.google.android.exoplayer2.util.Util.binarySearchFloor(array, value, inclusive, stayInBounds)

    /**
     * This returns the index of the first element above the value, or at it when inclusive. For
     * [10, 20, 30] and 25 the result is 2. With stayInBounds, a value above every element gives
     * the last index instead of the length.
     */
    @JvmStatic
    fun binarySearchCeil(array: LongArray, value: Long, inclusive: Boolean, stayInBounds: Boolean): Int =
        com.google.android.exoplayer2.util.Util.binarySearchCeil(array, value, inclusive, stayInBounds)
}
