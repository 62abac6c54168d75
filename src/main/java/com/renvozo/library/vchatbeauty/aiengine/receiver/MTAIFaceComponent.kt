package com.renvozo.library.vchatbeauty.aiengine.receiver

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData
import com.renvozo.library.media.camera.detector.face.camera.MTFaceNodesReceiver
import com.renvozo.library.media.camera.nodes.BaseNodesObject
import com.renvozo.library.media.camera.nodes.HubNodes
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult

/**
 * A hub node that asks the AI engine for face detection on the camera frames and hands each face
 * result to the receiver.
 */
class MTAIFaceComponent(private val receiver: MTAIFaceReceiver?) : BaseNodesObject(), HubNodes,
    MTFaceNodesReceiver {

    interface MTAIFaceReceiver {
        fun onFaceResult(face: MTFaceResult?)
    }

    override fun isFaceOptionEnabled(): Boolean = receiver != null

    override fun configureFaceOption(option: MTFaceOption, frameData: MTCameraDetectorFrameData) {
        option.option = option.option or MTFaceOption.MT_FACE_ENABLE_FACE
    }

    override fun onFaceDetected(result: MTFaceResult?) {
        receiver?.onFaceResult(result)
    }
}
