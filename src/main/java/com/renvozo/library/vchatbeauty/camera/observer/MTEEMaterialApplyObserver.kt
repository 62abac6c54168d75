package com.renvozo.library.vchatbeauty.camera.observer

import com.renvozo.library.media.camera.nodes.HubNodes
import com.renvozo.library.media.camera.nodes.NodesServer
import com.renvozo.library.media.camera.render.ee.MTEEController
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial
import com.renvozo.library.media.camera.render.ee.nodes.HubNodesEEMaterialChangedObserver

/** A hub node that tells the camera screen each time the render engine has applied a loaded material. */
class MTEEMaterialApplyObserver(private val callback: MTEEMaterialApplyCallback?) : HubNodes,
    HubNodesEEMaterialChangedObserver {

    interface MTEEMaterialApplyCallback {
        fun onMaterialApplied()
    }

    override fun bindServer(nodesServer: NodesServer?) {}

    override fun onMaterialApplied(
        controller: MTEEController?,
        loadedMaterial: MTEEMaterial?,
        appliedMaterials: MutableList<MTEEMaterial>?
    ) {
        callback?.onMaterialApplied()
    }
}
