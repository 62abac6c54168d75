package com.danikula.videocache.lib3.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The dispatch answer (JSON) of a video, the network it was made on and where it came from (2 = rewritten locally). */
@Entity(tableName = "dispatch_result")
class DispatchResultEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "bean_json") val json: String?,
    @ColumnInfo(name = "network_type") val networkType: Int
) {
    @ColumnInfo(name = "dispatch_from")
    var dispatchFrom: Int = 0
}
