package com.renvozo.library.vchatbeauty.camera

/** The control panel of the app's camera screens. */
class CameraControlPanel : AbsCameraControlPanel()
