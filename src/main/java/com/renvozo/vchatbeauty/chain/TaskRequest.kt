package com.renvozo.vchatbeauty.chain

import android.content.Context

/** What a chain of tasks works on: the context and the data its tasks share, by key. */
class TaskRequest(val context: Context?) {
    private val data = HashMap<String, Any?>()

    fun putData(key: String, value: Any?) {
        data[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: String): T? = data[key] as? T
}
