/*
 * Writes analytics fields into an Encoder stream from strings, JSON text, numbers and bracketed
 * integer lists, each written as an optional value. Empty, unparsable or non-positive inputs
 * produce only index 0, so the output carries no value for them. Maps and arrays follow one
 * pattern: a start marker, the item count, startItem before every element, then an end marker.
 * Callers pass one shared Encoder through a sequence of these calls, so the order of calls must
 * match the schema the reader expects; none of the methods keeps state of its own.
 */
package com.renvozo.library.analytics.base.crypto

import android.text.TextUtils
import androidx.annotation.RestrictTo
import com.renvozo.library.analytics.base.crypto.lightavro.Encoder
import com.renvozo.library.analytics.base.logging.BaseLog
import com.renvozo.library.analytics.base.utils.JsonUtil
import java.io.IOException
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Optional fields are written as a union index, 0 for absent, or 1 followed by the value. Every
 * call writes exactly one leading index.
 */
@RestrictTo
object DataAssemblerUtils {
    @JvmStatic
    @Throws(IOException::class)
    fun encodeString(encoder: Encoder, value: String?) {
        // Null and "" both count as empty, so an empty string cannot be told apart from an absent
        // one in the output.
        if (TextUtils.isEmpty(value)) {
            encoder.writeIndex(0)
        } else {
            encoder.writeIndex(1)
            encoder.writeString(value!!)
        }
    }

    /**
     * json 对象, 值按字符串编码
     */
    @JvmStatic
    @Throws(IOException::class)
    fun encodeJsonObject(encoder: Encoder, jsonString: String?) {
        // Empty text skips parsing entirely; a null wrapper or an object with no keys is written
        // as absent.
        val jsonWrapper = if (TextUtils.isEmpty(jsonString)) null else JsonUtil.wrapIgnoreError(
            jsonString!!
        )
        if (jsonWrapper == null || jsonWrapper.get().length() <= 0) {
            encoder.writeIndex(0)
        } else {
            encoder.writeIndex(1)
            encoder.writeMapStart()
            // The count equals the object's key count and is set once, so the loop below must emit
            // exactly that many startItem, key and value groups.
            encoder.setItemCount(jsonWrapper.get().length())
            val keys = jsonWrapper.get().keys()
            while (keys.hasNext()) {
                val key = keys.next()
                encoder.startItem()
                encoder.writeString(key)
                // Values go out as strings, with "" as the default passed to the wrapper, so the
                // map is string to string whatever the JSON value types are.
                val value = jsonWrapper.getString(key, "")
                encoder.writeString(value)
            }
            encoder.writeMapEnd()
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun encodeOptionalJsonObject(encoder: Encoder, switcher: Int, jsonString: String?) {
        // A switcher of 0 or below writes absent without looking at the JSON; any positive value
        // hands off to encodeJsonObject, which can still write absent for empty input.
        if (switcher > 0) {
            encodeJsonObject(encoder, jsonString)
        } else {
            encoder.writeIndex(0)
        }
    }

    /**
     * json 对象数组.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun encodeJsonArray(encoder: Encoder, jsonString: String?) {
        try {
            if (jsonString == null || jsonString.length == 0) {
                encoder.writeIndex(0)
                return
            }
            // A JSONException here is caught below, logged, and the field is written as absent.
            val jsonArray = JSONArray(jsonString)
            if (jsonArray.length() <= 0) {
                encoder.writeIndex(0)
                return
            }
            encoder.writeIndex(1)
            encoder.writeArrayStart()
            // The count comes from the parsed array before iterating, so each element index needs
            // one startItem below.
            var array_length = jsonArray.length()
            encoder.setItemCount(array_length)
            for (index in 0 until array_length) {
                var jsonObject: JSONObject?
                try {
                    // An element that is not an object, such as 5 in [5, {"a":1}], is replaced by
                    // {"e":"parse"}, so that position still produces a map.
                    jsonObject = jsonArray.getJSONObject(index)
                } catch (e: JSONException) {
                    // 解析失败的元素以 {"e": "parse"} 代替
                    val wrapper = JSONObject()
                    wrapper.put("e", "parse")
                    jsonObject = wrapper
                }
                // skip a missing object
                if (jsonObject == null) {
                    continue
                }
                encoder.startItem()
                // map
                val map_length = jsonObject.length()
                // An empty object is still written as an empty map with count 0, so the array
                // keeps one item for each element.
                if (map_length > 0) {
                    encoder.writeMapStart()
                    encoder.setItemCount(jsonObject.length())
                    val keys = jsonObject.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        encoder.startItem()
                        encoder.writeString(key)
                        try {
                            // If getString throws, an empty string is written so the key still has
                            // a paired value.
                            val value = jsonObject.getString(key)
                            encoder.writeString(value)
                        } catch (e: JSONException) {
                            encoder.writeString("")
                        }
                    }
                    encoder.writeMapEnd()
                } else {
                    encoder.writeMapStart()
                    encoder.setItemCount(0)
                    encoder.writeMapEnd()
                }
            }
            encoder.writeArrayEnd()
        } catch (e: JSONException) {
            // A failure to parse the whole string is logged under "DAUtils" and the field is
            // written as absent.
            BaseLog.error("DAUtils", "", e)
            encoder.writeIndex(0)
        }
    }

    /**
     * 编码可选的 double 值, 非正数视为空
     */
    @JvmStatic
    @Throws(IOException::class)
    fun encodeDouble(encoder: Encoder, value: Double) {
        // Zero and negatives are absent, so 0.0 or -1.5 write only index 0; NaN fails the
        // comparison and is written as a value.
        if (value <= 0) {
            encoder.writeIndex(0)
        } else {
            encoder.writeIndex(1)
            encoder.writeDouble(value)
        }
    }

    /**
     * 编码可选的 long 值, 非正数视为空
     */
    @JvmStatic
    @Throws(IOException::class)
    fun encodeLong(encoder: Encoder, value: Long) {
        // The same rule holds for longs: 0 or any negative value writes only index 0.
        if (value <= 0) {
            encoder.writeIndex(0)
        } else {
            encoder.writeIndex(1)
            encoder.writeLong(value)
        }
    }

    /**
     * 将形如 [1, 2, 3] 的字符串编码为 int 数组
     *
     * @param intArrayString   int数组字符串
     */
    @JvmStatic
    @Throws(IOException::class)
    fun encodeIntList(encoder: Encoder, intArrayString: String?) {
        var intArray: IntArray? = null
        if (!intArrayString.isNullOrEmpty()) {
            // Brackets and spaces are stripped and the rest is split on commas, so "[1, 2, 3]"
            // becomes "1,2,3" and then "1", "2", "3"; trailing empty pieces are dropped.
            var str_tpl = intArrayString.replace("[", "")
            str_tpl = str_tpl.replace("]", "")
            str_tpl = str_tpl.replace(" ", "")
            val intStringArray =
                str_tpl.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            // "[]" strips to "", whose single empty piece is dropped, so the size is 0 and the
            // list stays null.
            if (intStringArray.size > 0) {
                intArray = IntArray(intStringArray.size)
                for (i in intStringArray.indices) {
                    try {
                        val value = intStringArray[i]
                        // A piece that fails toInt leaves its slot at 0, so "[1,x,3]" encodes as
                        // 1, 0, 3; an empty middle piece from "1,,3" also becomes 0.
                        intArray[i] = value.toInt()
                    } catch (e: Exception) {
                        // 格式出错则忽略
                    }
                }
            }
        }
        // The array is null only when the input was empty or produced no pieces; a list with bad
        // entries is still written, with zeros in their place.
        if (intArray == null) {
            encoder.writeIndex(0)
        } else {
            encoder.writeIndex(1)
            encoder.writeArrayStart()
            encoder.setItemCount(intArray.size)
            for (value in intArray) {
                encoder.startItem()
                encoder.writeInt(value)
            }
            encoder.writeArrayEnd()
        }
    }

    /**
     * ab code json. e.g. {"version": "...", "ab_codes": [{"code":800, "count": 2}, {...}]}
     *
     * @param encoder  编码器
     * @param jsonText json text
     */
    @JvmStatic
    @Throws(IOException::class)
    fun encodeAbCodes(encoder: Encoder, jsonText: String?) {
        // Two optional layers are written: an outer index for the whole record, then the version
        // string, then an inner index for the code list.
        val abJson = if (TextUtils.isEmpty(jsonText)) null else JsonUtil.wrapIgnoreError(
            jsonText!!
        )
        val codeAbList = ArrayList<IntArray>()
        if (abJson != null && abJson.get().length() > 0) {
            encoder.writeIndex(1)
            val verName = abJson.getString("version", "")
            encoder.writeString(verName)
            // A missing or non-array "ab_codes" is printed and leaves the list empty; single
            // entries without an integer "code" or "count" are skipped.
            try {
                val codeCntArray = abJson.get().getJSONArray("ab_codes")
                var index = 0
                val code_array_len = codeCntArray.length()
                while (index < code_array_len) {
                    try {
                        val codeCet = codeCntArray.getJSONObject(index)
                        val c = codeCet.getInt("code")
                        val cnt = codeCet.getInt("count")
                        codeAbList.add(intArrayOf(c, cnt))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    index++
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val ab_len = codeAbList.size
            if (ab_len > 0) {
                // Each item is two ints in a row, code then count, so {"code":800,"count":2}
                // becomes 800, 2.
                encoder.writeIndex(1)
                encoder.writeArrayStart()
                encoder.setItemCount(ab_len)
                for (index in 0 until ab_len) {
                    val kv = codeAbList[index]
                    encoder.startItem()
                    encoder.writeInt(kv[0])
                    encoder.writeInt(kv[1])
                }
                encoder.writeArrayEnd()
            } else {
                // A version with no valid codes writes index 1, the version string, then index 0.
                encoder.writeIndex(0)
            }
        } else {
            // Empty or unparsable text writes only index 0, with no version string.
            encoder.writeIndex(0)
        }
    }
}
