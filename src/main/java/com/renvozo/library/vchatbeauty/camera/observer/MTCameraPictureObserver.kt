package com.renvozo.library.vchatbeauty.camera.observer

import android.graphics.BitmapFactory
import com.renvozo.library.media.camera.common.PictureInfo
import com.renvozo.library.media.camera.nodes.HubCameraNodes
import com.renvozo.library.media.camera.nodes.NodesServer
import com.renvozo.library.media.camera.nodes.observer.HubNodesJpegPictureObserver
import com.renvozo.library.media.renderarch.arch.data.CaptureFrameInfo
import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager

/**
 * A camera node that hands each still picture the camera took to the capture listener the
 * listener source gives (none: the picture is dropped): the JPEG decoded, with the camera's
 * facing and the picture's rotation.
 */
class MTCameraPictureObserver(
    private val listenerSource: () -> AbsRenderManager.OnFrameCapturedListener?
) : HubCameraNodes, HubNodesJpegPictureObserver {

    private var captureCount = 0

    override fun bindServer(nodesServer: NodesServer?) {}

    override fun onJpegPictureReceived(info: PictureInfo?) {
        val listener = listenerSource() ?: return
        val data = info?.data ?: return
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        val frameInfo = CaptureFrameInfo(++captureCount)
        frameInfo.facing = info.facing
        frameInfo.orientation = info.rotation
        listener.onBitmapCaptured(bitmap, frameInfo)
    }
}
