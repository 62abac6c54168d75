package com.renvozo.vchatbeauty.basecamera

import android.Manifest
import android.app.Activity
import android.hardware.Camera
import android.os.Looper
import android.view.View
import com.renvozo.library.media.camera.MTCamera
import com.renvozo.library.media.camera.hub.CameraInputSource
import com.renvozo.library.media.camera.hub.CameraSourceCtrl
import com.renvozo.library.media.camera.hub.MTCameraHubImpl
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraInputEngine
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline
import com.renvozo.library.vchatbeauty.camera.simplecamera.SimpleCameraCallback
import com.renvozo.standin.HostFrames
import com.renvozo.vchatbeauty.basecamera.activity.BaseCameraActivity
import com.renvozo.vchatbeauty.basecamera.fragment.BasePreviewFragment
import com.renvozo.vchatbeauty.routingcenter.ModuleBaseCameraApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import java.time.Duration

/** The camera screen's switch icon, as a user taps it, on the host's front and back cameras. */
@RunWith(RobolectricTestRunner::class)
class CameraSwitchTest {

    private var controller: ActivityController<BaseCameraActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun field(target: Any, name: String): Any? {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            try {
                return type.getDeclaredField(name).apply { isAccessible = true }.get(target)
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            }
        }
        return null
    }

    @Test
    fun frontBackFrontEachCameraShowsItsFirstFrameAndHidesTheCover() {
        com.renvozo.library.media.camera.basecamera.CameraInfoManager.clearCache()
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        // The click throttle is static: another test's clicks are not this one's.
        for (name in listOf("lastClickTime", "noClickFrom", "noClickUntil")) {
            com.renvozo.library.util.ui.ClickThrottle::class.java.getDeclaredField(name)
                .apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        getLotusApi(ModuleBaseCameraApi::class.java).goToVChatCameraActivity(host, null)
        val c = Robolectric.buildActivity(BaseCameraActivity::class.java, shadowOf(host).nextStartedActivity)
        controller = c
        shadowOf(c.get().application).grantPermissions(Manifest.permission.CAMERA)
        val activity = c.setup().get()
        val hub = ((activity.getInterfaceImpl(SimpleCameraCallback::class.java) as BasePreviewFragment)
            .getControlPanel().getCameraDelegater()!!.cameraHub as MTCameraHubImpl)
        val camera: MTCamera = (hub.getCameraController()!!.getSourceCtrl() as CameraSourceCtrl).camera!!
        fun texture() = ((((field(hub, "processPipeline") as ProcessPipeline).P4() as CameraInputSource).getInput())
            as CameraInputEngine).surfaceTexture
        fun device() = field(field(field(camera, "mStateCamera")!!, "camera")!!, "camera") as Camera?

        fun previewing(id: Int): Boolean {
            val end = System.currentTimeMillis() + 8000
            while (!(ShadowCamera.getLastOpenedCameraId() == id && device()?.let { shadowOf(it).isPreviewing } == true)
                && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
            return ShadowCamera.getLastOpenedCameraId() == id
        }
        // Each camera, the first and each one switched to, shows its first frame (busy until then, under the cover).
        for ((i, id) in listOf(0, 1, 0).withIndex()) {
            if (i > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
                activity.findViewById<View>(R.id.iv_switch).performClick()
            }
            assertTrue(previewing(id))
            HostFrames.deliver(device(), texture(), true) { !camera.isCameraProcessing() }
            assertFalse(camera.isCameraProcessing())
            assertEquals(false, field(field(camera, "mCameraLayout")!!, "coverShowing"))
        }
    }
}
