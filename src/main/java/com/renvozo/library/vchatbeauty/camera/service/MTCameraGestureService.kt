package com.renvozo.library.vchatbeauty.camera.service

import android.view.MotionEvent
import com.renvozo.library.media.camera.nodes.HubNodes
import com.renvozo.library.media.camera.nodes.NodesServer
import com.renvozo.library.media.camera.nodes.observer.NodesUiGestureObserver

/**
 * A hub node that hands the camera screen the scrolls and single taps on the preview; the
 * screen's answer says whether the gesture was used up.
 */
class MTCameraGestureService(private val callback: CameraGestureCallback?) : HubNodes, NodesUiGestureObserver {

    interface CameraGestureCallback {
        fun onScroll(downEvent: MotionEvent?, moveEvent: MotionEvent?): Boolean

        fun onSingleTap(event: MotionEvent?): Boolean
    }

    override fun bindServer(nodesServer: NodesServer?) {}

    override fun onScroll(downEvent: MotionEvent?, currentEvent: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return callback?.onScroll(downEvent, currentEvent) ?: false
    }

    override fun onTap(down: MotionEvent?, up: MotionEvent?): Boolean {
        return callback?.onSingleTap(up) ?: false
    }
}
