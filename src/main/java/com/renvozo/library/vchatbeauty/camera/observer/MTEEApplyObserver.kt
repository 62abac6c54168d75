package com.renvozo.library.vchatbeauty.camera.observer

import com.renvozo.library.media.camera.nodes.HubCameraNodes
import com.renvozo.library.media.camera.nodes.NodesServer
import com.renvozo.library.media.camera.render.ee.nodes.HubNodesMTEELifecycleObserver
import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor

/**
 * A camera node that hands the effects chosen on the processor to the render engine each time the
 * engine is made (on its render thread), so a remade engine draws what was chosen before.
 */
class MTEEApplyObserver(private val processor: MTEEProcessor?) : HubCameraNodes, HubNodesMTEELifecycleObserver {

    override fun bindServer(nodesServer: NodesServer?) {}

    override fun onMTEEInit() {
        processor?.applyAllParams()
    }

    override fun onMTEERelease() {}
}
