package com.renvozo.library.vchatbeauty.camera.observer

import com.renvozo.library.media.camera.nodes.HubNodes
import com.renvozo.library.media.camera.nodes.NodesServer
import com.renvozo.library.media.camera.nodes.observer.NodesDeviceStatusObserver

/**
 * A hub node that tells the camera screen the orientation the device is held in (0, 90, 180 or
 * 270), once for each change.
 */
class MTCameraDeviceOrientationObserver(private val callback: MTCameraDeviceOrientationCallback?) : HubNodes,
    NodesDeviceStatusObserver {

    interface MTCameraDeviceOrientationCallback {
        fun onOrientationChanged(rot: Int)
    }

    private var lastOrientation = -1

    override fun bindServer(nodesServer: NodesServer?) {}

    override fun onDisplayOrientationChanged(displayOrientation: Int, orientation: Int) {
        if (orientation == lastOrientation) {
            return
        }
        lastOrientation = orientation
        callback?.onOrientationChanged(orientation)
    }
}
