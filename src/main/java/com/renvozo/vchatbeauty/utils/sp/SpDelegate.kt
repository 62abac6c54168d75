package com.renvozo.vchatbeauty.utils.sp

import com.renvozo.vchatbeauty.utils.SPUtil
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the SharedPreferences table [table] under [key]; reads give [default] until a
 * value is written.
 */
class SpDelegate<T>(private val table: String, private val key: String, private val default: T) :
    ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = SPUtil.get(table, key, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = SPUtil.put(table, key, value)
}
