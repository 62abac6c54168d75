package com.renvozo.library.vchatbeauty.camera.observer

import android.graphics.Rect
import android.graphics.RectF
import com.renvozo.library.media.camera.nodes.HubCameraNodes
import com.renvozo.library.media.camera.nodes.NodesServer
import com.renvozo.library.media.camera.nodes.observer.HubNodesDisplayRectObserver

/**
 * A camera node that tells the camera screen where the preview is shown: the display rect on the
 * screen and the valid (shown) part of it, normalised.
 */
class MTCameraDisplayObserver(private val callback: MTCameraDisplayCallback?) : HubNodesDisplayRectObserver,
    HubCameraNodes {

    interface MTCameraDisplayCallback {
        fun onDisplayRectChanged(rect: Rect?, displayRect: RectF?)
    }

    override fun bindServer(nodesServer: NodesServer?) {}

    override fun onValidRectChange(
        validDisplayRect: RectF?,
        isDisplayRectChanged: Boolean,
        displayRect: Rect?,
        isCropRectChanged: Boolean,
        cropRect: Rect?
    ) {
        callback?.onDisplayRectChanged(displayRect, validDisplayRect)
    }
}
