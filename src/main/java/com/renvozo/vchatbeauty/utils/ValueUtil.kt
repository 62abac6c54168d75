package com.renvozo.vchatbeauty.utils

/**
 * Null-safe reading of values.
 */
object ValueUtil {

    @JvmStatic
    fun <T> orDefault(value: T?, defaultValue: T): T = value ?: defaultValue

    @JvmStatic
    fun toLong(value: Long?): Long = value ?: 0L

    /** The number in the text, or defaultValue when it is missing or not a number. */
    @JvmStatic
    fun toFloat(value: String?, defaultValue: Float): Float = value?.trim()?.toFloatOrNull() ?: defaultValue

    @JvmStatic
    fun isEqual(a: Any?, b: Any?): Boolean = a == b
}
