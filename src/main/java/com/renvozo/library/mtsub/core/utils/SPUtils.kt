/*
 * Reads and writes SDK values in the private preferences file mtsub_sp, and a missing string reads
 * as empty. Each setter uses apply, which updates the in-memory preferences at once and writes to
 * disk in the background. This means a read right after a set sees the new value even before it
 * reaches disk.
 */
package com.renvozo.library.mtsub.core.utils

import android.content.Context

/** The SDK's own preferences: config etag and data, redeem-code prefixes and when they were fetched. */
object SPUtils {
    private const val NAME = "mtsub_sp"
    private const val KEY_CONFIG_ETAG = "config_etag"
    private const val KEY_CONFIG_DATA = "config_data"
    private const val KEY_REDEEM_PREFIX_DATA = "redeem_prefix_data"
    private const val KEY_REDEEM_PREFIX_TIME = "redeem_prefix_time"

    /**
     * The file is looked up on each call; Android caches the SharedPreferences instance per name,
     * so repeated lookups return the same object.
     */
    private fun sp(context: Context) = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getConfigEtag(context: Context): String = sp(context).getString(KEY_CONFIG_ETAG, "") ?: ""

    @JvmStatic
    fun setConfigEtag(context: Context, etag: String) = sp(context).edit().putString(KEY_CONFIG_ETAG, etag).apply()

    @JvmStatic
    fun setConfigData(context: Context, data: String) = sp(context).edit().putString(KEY_CONFIG_DATA, data).apply()

    @JvmStatic
    fun getRedeemPrefixData(context: Context): String = sp(context).getString(KEY_REDEEM_PREFIX_DATA, "") ?: ""

    @JvmStatic
    fun setRedeemPrefixData(context: Context, data: String) =
        sp(context).edit().putString(KEY_REDEEM_PREFIX_DATA, data).apply()

    /**
     * The time is stored as epoch milliseconds; getRedeemPrefixInterval subtracts it from the
     * current time, so a save made 1000 ms ago gives 1000.
     */
    @JvmStatic
    fun setRedeemPrefixTime(context: Context, time: Long) =
        sp(context).edit().putLong(KEY_REDEEM_PREFIX_TIME, time).apply()

    /** Milliseconds since the prefixes were last fetched (now, when never fetched). */
    @JvmStatic
    fun getRedeemPrefixInterval(context: Context): Long =
        System.currentTimeMillis() - sp(context).getLong(KEY_REDEEM_PREFIX_TIME, 0L)
}
