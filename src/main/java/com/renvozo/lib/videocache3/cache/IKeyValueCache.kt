/*
 * Key-value cache contract: put takes a typed key, while get looks up by String.
 */
package com.renvozo.lib.videocache3.cache

import android.content.Context

interface IKeyValueCache<K : Any, V : Any> {
    fun put(context: Context, key: K, value: V)

    fun get(context: Context, key: String): V?
}
