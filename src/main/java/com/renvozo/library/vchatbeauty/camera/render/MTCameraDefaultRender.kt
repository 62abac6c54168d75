package com.renvozo.library.vchatbeauty.camera.render

import com.renvozo.library.media.renderarch.arch.consumer.RendererManager
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms
import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor

/**
 * The camera screen's own renderer after the effects: it draws nothing of its own, so the frame
 * the effects drew goes on as it is. It is on while the screen has an effect processor.
 */
class MTCameraDefaultRender(private val processor: MTEEProcessor?) : RendererManager.Renderer {

    override fun getRendererName(): String = "MTCameraDefaultRender"

    override fun isEnabled(): Boolean = processor != null

    override fun render(
        programs: RenderTexturePrograms?,
        data: RenderFrameData?,
        inputTexture: Int,
        outputFbo: Int,
        width: Int,
        height: Int
    ): Int = inputTexture
}
