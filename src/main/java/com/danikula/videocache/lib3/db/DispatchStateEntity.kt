package com.danikula.videocache.lib3.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** How the dispatch of a video went, with its error log. */
@Entity(tableName = "VideoDispatchState")
class DispatchStateEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "dispatch_state") val state: Int,
    @ColumnInfo(name = "error_log") val errorLog: String
)
