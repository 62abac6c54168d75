package com.renvozo.vchatbeauty.album.callback

import androidx.recyclerview.widget.RecyclerView
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia

/**
 * The album screen's selection, as its lists and pages see it: what is checked or disabled, and
 * the clicks that change it. `from` is one of AlbumMainActivity.MultipleSelectableFrom.
 */
interface MultipleSelectableItemCallback {
    /** More than one item may be picked (a check mark per item); else a tap picks one. */
    fun isMultipleMode(): Boolean

    fun isCheckVisible(media: AlbumMedia): Boolean

    fun isChecked(media: AlbumMedia): Boolean

    fun isSelected(media: AlbumMedia?): Boolean

    /** An item that can't be picked now (a video over the length limit, or the limit reached). */
    fun isDisabled(media: AlbumMedia): Boolean

    /** A checked item was bound at position. */
    fun onChecked(media: AlbumMedia, position: Int)

    /** An item without its width or height was bound at position. */
    fun onSizeMissing(media: AlbumMedia, position: Int)

    fun onCheckClick(media: AlbumMedia, position: Int, from: Int)

    fun onSelectClick(media: AlbumMedia, position: Int, from: Int)

    fun onCancelSelected(media: AlbumMedia, position: Int, from: Int)

    fun onDisabledClick(media: AlbumMedia)

    fun onMultipleItemClick(media: AlbumMedia, position: Int)

    fun onSingleItemClick(media: AlbumMedia, position: Int, holder: RecyclerView.ViewHolder, from: Int)

    fun onSelectComplete()
}
