/*
 * Relays the camera node server's camera-status and hub-lifecycle events to one callback, as eight
 * calls that carry no arguments. Each override forwards at once and keeps no state, so the
 * callback sees events in the order and on the thread the server delivers them; with a null
 * callback every event is dropped. The camera, camera info, error text and aspect ratio the server
 * passes are not forwarded.
 */
package com.renvozo.library.vchatbeauty.camera.observer

import com.renvozo.library.media.camera.MTCamera
import com.renvozo.library.media.camera.common.AspectRatio
import com.renvozo.library.media.camera.common.CameraInfo
import com.renvozo.library.media.camera.nodes.HubCameraNodes
import com.renvozo.library.media.camera.nodes.NodesServer
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver
import com.renvozo.library.media.camera.nodes.observer.NodesHubLifecycleObserver

/**
 * A camera node that tells the camera screen what happens to the camera: opened, closed, failed,
 * the hub resumed or paused, the first frame, a new aspect ratio, and the preview started or
 * stopped.
 */
class MTCameraStatusObserver(private val callback: OnCameraStatusCallback?) : HubCameraNodes,
    NodesCameraStatusObserver, NodesHubLifecycleObserver {

    /**
     * No method carries data, so a receiver learns only which event fired.
     */
    interface OnCameraStatusCallback {
        fun onCameraOpened()
        fun onCameraClosed()
        fun onCameraError()
        fun onCameraResumed()
        fun onCameraPaused()
        fun onFirstFrame()
        fun onAspectRatioChanged()
        fun onPreviewStateChanged()
    }

    /**
     * Nothing is kept from the server; the node only listens.
     */
    override fun bindServer(nodesServer: NodesServer?) {}

    override fun onCameraOpenSuccess(camera: MTCamera?, cameraInfo: CameraInfo?) {
        callback?.onCameraOpened()
    }

    override fun onCameraClosed() {
        callback?.onCameraClosed()
    }

    /**
     * The error string is dropped here, so the receiver only learns that an error occurred.
     */
    override fun onCameraError(error: String?) {
        callback?.onCameraError()
    }

    override fun onHubResume() {
        callback?.onCameraResumed()
    }

    override fun onHubPause() {
        callback?.onCameraPaused()
    }

    override fun onFirstFrameAvailable() {
        callback?.onFirstFrame()
    }

    override fun onAspectRatioSwitchFinish(aspectRatio: AspectRatio) {
        callback?.onAspectRatioChanged()
    }

    /**
     * Preview start and stop both map to onPreviewStateChanged, so the call alone does not tell
     * the receiver which one happened.
     */
    override fun afterCameraStartPreview() {
        callback?.onPreviewStateChanged()
    }

    override fun afterCameraStopPreview() {
        callback?.onPreviewStateChanged()
    }
}
