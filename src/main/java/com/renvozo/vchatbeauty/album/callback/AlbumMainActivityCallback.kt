package com.renvozo.vchatbeauty.album.callback

/**
 * The album screen's preview events.
 */
interface AlbumMainActivityCallback {
    /** A thumbnail was tapped: its preview opens. */
    fun onStartPreview()

    /** The preview's transition back to the grid ended. */
    fun onPreviewExit()

    /** The preview page is shown. */
    fun onEnterDetail()

    /** The preview page is left. */
    fun onExitDetail()

    companion object {
        fun from(owner: Any?): AlbumMainActivityCallback? = owner as? AlbumMainActivityCallback
    }
}
