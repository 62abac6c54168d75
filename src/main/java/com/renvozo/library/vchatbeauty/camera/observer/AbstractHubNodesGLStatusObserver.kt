/*
 * Gives HubNodesGLStatusObserver implementations a base that stores the bound NodesServer and does
 * nothing on GL init or release, so subclasses override only what they need.
 */
package com.renvozo.library.vchatbeauty.camera.observer

import com.renvozo.library.media.camera.nodes.NodesServer
import com.renvozo.library.media.camera.nodes.observer.HubNodesGLStatusObserver

abstract class AbstractHubNodesGLStatusObserver : HubNodesGLStatusObserver {

    private var nodesServer: NodesServer? = null

    override fun bindServer(server: NodesServer?) {
        nodesServer = server
    }

    override fun onGlInit() {}

    override fun onGlRelease() {}
}
