/*
 * Collects what CameraDelegaterImpl.setupCamera needs to build a camera hub: renderers, camera id,
 * preview and media configuration, listeners, plain nodes, camera nodes and async providers.
 * Callers fill it through the add, bind and eeProcessor setters. setupCamera then reads the lists
 * while building the hub, adding plain nodes before camera nodes. Orientation observers, face
 * components and addNodes entries go to nodes, while status, display-rect and GL-status observers
 * and the effect apply observer go to cameraNodes.
 */
package com.renvozo.library.vchatbeauty.camera.delegater

import com.renvozo.library.media.camera.component.MTCameraZoomer
import com.renvozo.library.media.camera.hub.MTHubCommonResource
import com.renvozo.library.media.camera.hub.camera.listener.MTCameraListeners
import com.renvozo.library.media.camera.nodes.AbsNodesAsyncProvider
import com.renvozo.library.media.camera.nodes.HubCameraNodes
import com.renvozo.library.media.camera.nodes.HubNodes
import com.renvozo.library.media.camera.nodes.observer.HubNodesDisplayRectObserver
import com.renvozo.library.media.camera.nodes.observer.HubNodesGLStatusObserver
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager
import com.renvozo.library.media.renderarch.config.MTConfigPreviewParams
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration
import com.renvozo.library.vchatbeauty.aiengine.receiver.MTAIFaceComponent
import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor
import com.renvozo.library.vchatbeauty.camera.observer.MTCameraDeviceOrientationObserver
import com.renvozo.library.vchatbeauty.camera.observer.MTCameraStatusObserver
import com.renvozo.library.vchatbeauty.camera.observer.MTEEApplyObserver
import com.renvozo.library.vchatbeauty.camera.render.MTCameraDefaultRender
import com.renvozo.library.vchatbeauty.camera.service.VideoRecorderService
import java.util.ArrayList

class MTCameraFunctionOperate {
    /**
     * Passed to the hub's setRenderers after build; the eeProcessor setter appends to it too.
     */
    val renderers = arrayListOf<RendererManager.Renderer>()
    var previewParams: MTConfigPreviewParams? = null
    val commonResource: MTHubCommonResource? = null
    /**
     * setupCamera passes this same object to the builder, and the zoom, record and
     * permission-denied listeners are set on it.
     */
    val cameraListeners = MTCameraListeners()
    /**
     * Set only through bindVideoRecorderService.
     */
    var videoRecorderService: VideoRecorderService? = null
        private set
    var cameraId = 0
    val nodes = ArrayList<HubNodes>()
    val cameraNodes = ArrayList<HubCameraNodes>()
    val asyncProviders = ArrayList<AbsNodesAsyncProvider>()
    /**
     * Fixed at true, so setupCamera enables the exposure filter and fetches its controller.
     */
    val isEnabled = true
    var mediaConfiguration: MTMediaConfiguration? = null
    /**
     * Fixed at 0, which makes setupCamera skip the focus configuration.
     */
    val focusMode: Int = 0
    /**
     * Each assignment appends one apply observer and one default renderer built from the new
     * value, even when it is null or repeats the old one. Two assignments therefore leave two of
     * each.
     */
    var eeProcessor: MTEEProcessor? = null
        set(value) {
            field = value
            cameraNodes.add(MTEEApplyObserver(value))
            renderers.add(MTCameraDefaultRender(value))
        }

    fun addCameraStatusListener(cameraStatusNotifyListener: MTCameraStatusObserver.OnCameraStatusCallback) {
        cameraNodes.add(MTCameraStatusObserver(cameraStatusNotifyListener))
    }

    fun addOrientationObserver(orientationObserver: MTCameraDeviceOrientationObserver?) {
        // A null observer is ignored, as is a null argument to addNodes.
        orientationObserver?.let {
            nodes.add(it)
        }
    }

    fun addDisplayRectObserver(displayRectObserver: HubNodesDisplayRectObserver) {
        cameraNodes.add(displayRectObserver)
    }

    fun addFaceComponent(mtaiFaceComponent: MTAIFaceComponent) {
        nodes.add(mtaiFaceComponent)
    }

    fun addGLStatusObserver(hubNodesGLStatusObserver: HubNodesGLStatusObserver) {
        cameraNodes.add(hubNodesGLStatusObserver)
    }

    fun addNodes(nodes: HubNodes?) {
        nodes?.let { this.nodes.add(it) }
    }

    fun addPinchZoomListener(listener: MTCameraZoomer.OnPinchZoomListener) {
        this.cameraListeners.setZoomListener(listener)
    }

    fun bindVideoRecorderService(videoRecorderService: VideoRecorderService) {
        // The same service becomes both the record listener and the permission-denied listener.
        this.videoRecorderService = videoRecorderService
        cameraListeners.setRecordListener(videoRecorderService)
        cameraListeners.setPermissionDeniedListener(videoRecorderService)
    }



}
