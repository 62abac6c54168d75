package com.renvozo.vchatbeauty.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One beauty slider (its type is the key) with its current, default and range values.
 */
@Entity(tableName = "beauty_item")
class BeautyItem(
    @PrimaryKey var type: Int = 0,
    var index: Int = 0,
    var currentValue: Int = 0,
    var defaultValue: Int = 0,
    var minValue: Int = 0,
    var maxValue: Int = 100,
    var isTwoSeekbar: Boolean = false,
    var enable: Boolean = true
) {
    val isValueZero: Boolean
        get() = currentValue == 0
}
