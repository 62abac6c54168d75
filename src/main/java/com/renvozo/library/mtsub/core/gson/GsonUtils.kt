package com.renvozo.library.mtsub.core.gson

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson

    @JvmStatic
    fun <T> fromJson(json: String?, clz: Class<T>): T? = safeParse(json, clz)

    /** Null on any parse error or empty text. */
    @JvmStatic
    fun <T> safeParse(json: String?, clz: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, clz)
        } catch (e: Exception) {
            null
        }
    }

    /** A bean's fields as request parameters: nulls left out, nested values as JSON text. */
    @JvmStatic
    fun toParams(bean: Any?): HashMap<String, String> {
        val map = HashMap<String, String>()
        val tree: JsonElement = gson.toJsonTree(bean ?: return map)
        if (tree !is JsonObject) return map
        for ((key, value) in tree.entrySet()) {
            if (value.isJsonNull) continue
            map[key] = if (value is JsonPrimitive) value.asString else value.toString()
        }
        return map
    }
}
