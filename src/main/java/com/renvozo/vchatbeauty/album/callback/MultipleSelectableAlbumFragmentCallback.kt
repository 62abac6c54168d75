package com.renvozo.vchatbeauty.album.callback

import android.net.Uri
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia

/**
 * Tells an album fragment how the selection changed; each fragment takes the events it shows.
 */
interface MultipleSelectableAlbumFragmentCallback {
    fun onItemSelected(albumMedia: AlbumMedia, uri: Uri, position: Int) {}

    fun onItemUnselected(albumMedia: AlbumMedia, uri: Uri, position: Int) {}

    /** Inserted into the selected list at position. */
    fun onMediaInserted(albumMedia: AlbumMedia, uri: Uri, position: Int) {}

    /** Removed from the selected list at position. */
    fun onMediaRemoved(albumMedia: AlbumMedia, uri: Uri, position: Int) {}

    /** The item's check mark at position (in the grid) must be redrawn. */
    fun refreshMediaThumb(albumMedia: AlbumMedia, uri: Uri, position: Int) {}

    /** The item at position (in the grid) must be redrawn. */
    fun refreshMediaItem(albumMedia: AlbumMedia, uri: Uri, position: Int) {}

    /** The item at position (in the pages) was picked. */
    fun onMediaPicked(item: Int) {}
}
