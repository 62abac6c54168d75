package com.renvozo.lib.videocache3.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A dispatch answer of one video (its JSON), keyed by the video's id. */
@Entity(tableName = "dispatch_result")
class DispatchResultEntity(
    @PrimaryKey @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "bean_json") val json: String?
)
