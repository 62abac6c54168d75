/*
 * Holds mutable camera state (flash mode, an integer state and the facing) next to an aspect ratio
 * that is fixed at construction. Setting any of these values triggers no other action.
 */
package com.renvozo.library.vchatbeauty.camera.service

import com.renvozo.library.media.camera.common.AspectRatio

class CameraStateService(
    val aspectRatio: AspectRatio
) {
    /**
     * 记录闪光灯的状态
     */
    var flashMode = "off"

    @CameraState
    var cameraState = 1

    /** Whether the camera opens facing the user. */
    var isFrontFacing = true
        private set

    fun setCameraFacing(frontFacing: Boolean) {
        isFrontFacing = frontFacing
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class CameraState

    companion object
}
