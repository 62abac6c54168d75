package com.renvozo.lib.videocache3.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** What the cache knows of one video: its length, mime and the file name it was fetched under. */
@Entity(tableName = "video_cache_info")
class VideoInfoEntity(
    @PrimaryKey @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "content_length") val length: Int,
    @ColumnInfo(name = "mime") val mime: String?,
    @ColumnInfo(name = "cache_file_name") val cacheFileName: String
)
