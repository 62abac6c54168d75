package com.danikula.videocache.lib3.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The URL a video was last downloaded from. */
@Entity(tableName = "url_download_info")
data class UrlDownloadEntity(@PrimaryKey val id: String, val url: String)
