package com.renvozo.vchatbeauty.data

import com.renvozo.vchatbeauty.utils.coroutine.appScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Collects the beans changed in memory ([record]) and writes them to the database together on
 * [updateDataIntx], off the main thread.
 */
abstract class AbsUpdateDataFunction<T> {

    private val changed = LinkedHashSet<T>()

    /** Marks a bean as changed; it is written on the next updateDataIntx. */
    fun record(bean: T) {
        synchronized(changed) {
            changed.add(bean)
        }
    }

    /** Writes the beans recorded since the last call, if any. */
    open fun updateDataIntx() {
        val beans = synchronized(changed) {
            ArrayList(changed).also { changed.clear() }
        }
        if (beans.isEmpty()) {
            return
        }
        appScope().launch(Dispatchers.IO) {
            updateDataToDataBase(beans)
        }
    }

    abstract suspend fun updateDataToDataBase(postCategories: ArrayList<T>)
}
