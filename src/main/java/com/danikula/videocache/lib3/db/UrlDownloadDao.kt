/*
 * Room access to url_download_info, one stored download URL per id; addUrlDownloadInfo fails if
 * the id already exists.
 */
package com.danikula.videocache.lib3.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface UrlDownloadDao {
    @Query("delete from url_download_info where id=?")
    fun delete(id: String)

    @Query("select url from url_download_info where id=?")
    fun getUrlDownload(id: String): String?

    @Insert
    fun addUrlDownloadInfo(entity: UrlDownloadEntity)
}
