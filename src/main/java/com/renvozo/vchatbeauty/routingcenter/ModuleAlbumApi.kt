package com.renvozo.vchatbeauty.routingcenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.renvozo.vchatbeauty.data.bean.album.OptionalArgs

/**
 * The album module: opens the album picker; onResult gets the picker's result code and data
 * (null when nothing was picked), and the picked media are in AlbumImportHelper.
 */
interface ModuleAlbumApi {
    fun goAlbumMainActivityForResult(
        activity: Activity,
        args: OptionalArgs,
        extras: Bundle?,
        onResult: (resultCode: Int, data: Intent?) -> Unit
    )
}
