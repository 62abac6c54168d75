package com.renvozo.webview.core

import android.content.Context
import android.content.SharedPreferences
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.utils.GsonHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The pages' local storage: one preferences file a scope, each entry kept as JSON under its key.
 */
object LocalStorageManager {

    /**
     * The most a scope may hold, in bytes of stored text.
     */
    const val LIMIT_SIZE = 5 * 1024 * 1024L

    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    private fun prefs(context: Context, scope: String): SharedPreferences {
        return context.applicationContext.getSharedPreferences("webview_storage_$scope", Context.MODE_PRIVATE)
    }

    private fun read(prefs: SharedPreferences, key: String): LocalStorage? {
        val json = prefs.getString(key, null) ?: return null
        return try {
            GsonHelper.fromJson(json, LocalStorage::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun isExpired(entry: LocalStorage): Boolean {
        val expired = entry.expiredDate ?: return false
        return expired in 1..System.currentTimeMillis()
    }

    /**
     * The entry, or null when there is none or it has expired (an expired one is removed).
     */
    suspend fun getValue(context: Context, scope: String, key: String): LocalStorage? = withContext(Dispatchers.IO) {
        val prefs = prefs(context, scope)
        val entry = read(prefs, key) ?: return@withContext null
        if (isExpired(entry)) {
            prefs.edit().remove(key).commit()
            return@withContext null
        }
        entry
    }

    /**
     * Stores the entry under its scope and key, keeping the first creation date.
     *
     * @throws ProtocolException 431 when the scope would hold more than [LIMIT_SIZE]
     */
    suspend fun setValue(context: Context, entry: LocalStorage) = withContext(Dispatchers.IO) {
        val scope = entry.scope ?: throw ProtocolException(422, "Invalid Parameter Value")
        val key = entry.key ?: throw ProtocolException(422, "Invalid Parameter Value")
        val prefs = prefs(context, scope)
        val now = System.currentTimeMillis()
        val old = read(prefs, key)
        entry.createdDate = old?.createdDate ?: now
        entry.updatedDate = now
        val json = GsonHelper.toJson(entry)
        val others = prefs.all.filterKeys { it != key }.values.sumOf { (it as? String)?.length ?: 0 }
        if (others + json.length > LIMIT_SIZE) {
            throw ProtocolException(431, "Storage Data Too Large")
        }
        prefs.edit().putString(key, json).commit()
    }

    suspend fun removeValue(context: Context, scope: String, key: String) = withContext(Dispatchers.IO) {
        prefs(context, scope).edit().remove(key).commit()
    }

    /**
     * The scope's live keys, its size and its limit, in KB. A null scope has no keys.
     */
    suspend fun getStorageInfo(context: Context, scope: String?): Map<String, Any> = withContext(Dispatchers.IO) {
        val keys = ArrayList<String>()
        var size = 0L
        if (scope != null) {
            val prefs = prefs(context, scope)
            for ((key, value) in prefs.all) {
                val entry = read(prefs, key) ?: continue
                if (isExpired(entry)) continue
                keys.add(key)
                size += (value as? String)?.length ?: 0
            }
        }
        mapOf(
            "keys" to keys,
            "currentSize" to (size + 1023) / 1024,
            "limitSize" to LIMIT_SIZE / 1024
        )
    }
}
