package com.renvozo.vchatbeauty.utils

import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia

/**
 * The media the user picked in the album on its last import, kept for the screen that asked.
 */
object AlbumImportHelper {

    private var selectedMediaList: List<AlbumMedia>? = null

    fun setSelectedMediaList(list: List<AlbumMedia>?) {
        selectedMediaList = list
    }

    fun getSelectedMediaList(): List<AlbumMedia>? = selectedMediaList
}
