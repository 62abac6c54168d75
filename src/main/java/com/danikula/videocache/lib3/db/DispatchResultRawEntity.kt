package com.danikula.videocache.lib3.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The dispatch server's answer as received. */
@Entity(tableName = "raw_dispatch_result")
class DispatchResultRawEntity(@PrimaryKey val id: String, @ColumnInfo(name = "bean_json") val json: String?)
