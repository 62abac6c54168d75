package com.renvozo.vchatbeauty.basecamera

import android.Manifest
import android.app.Activity
import android.hardware.Camera
import android.os.Looper
import android.view.View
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import java.time.Duration

/** The camera screen sent to the background and brought back (home, then back to the app). */
@RunWith(RobolectricTestRunner::class)
class CameraBackgroundReturnTest {

    private var controller: ActivityController<BaseCameraActivity>? = null

    @Before
    fun setUp() {
        com.renvozo.library.media.camera.basecamera.CameraInfoManager.clearCache()
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT
            orientation = 270
        })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        })
        // The click throttle is static: another test's clicks are not this one's.
        for (name in listOf("lastClickTime", "noClickFrom", "noClickUntil")) {
            com.renvozo.library.util.ui.ClickThrottle::class.java.getDeclaredField(name)
                .apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        }
    }

    @After
    fun tearDown() {
        controller?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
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

    private fun hub(activity: BaseCameraActivity): MTCameraHubImpl =
        (activity.getInterfaceImpl(SimpleCameraCallback::class.java) as BasePreviewFragment)
            .getControlPanel().getCameraDelegater()!!.cameraHub as MTCameraHubImpl

    /** The screen's camera: busy until the screen reports its first frame. */
    private fun camera(activity: BaseCameraActivity) =
        (hub(activity).getCameraController()!!.getSourceCtrl() as CameraSourceCtrl).camera!!

    private fun device(activity: BaseCameraActivity) =
        field(field(field(camera(activity), "mStateCamera")!!, "camera")!!, "camera") as Camera?

    /** The host's camera, previewing again, delivers frames until the screen reports its first frame. */
    private fun framesUntilTheFirstIsReported(activity: BaseCameraActivity) {
        waitFor { device(activity)?.let { shadowOf(it).isPreviewing } == true }
        val pipeline = field(hub(activity), "processPipeline") as ProcessPipeline
        val texture = ((pipeline.P4() as CameraInputSource).getInput() as CameraInputEngine).surfaceTexture
        HostFrames.deliver(device(activity), texture, true) { !camera(activity).isCameraProcessing() }
    }

    @Test
    fun afterHomeAndBackFramesAreDrawnAgainAndCloseCloses() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        getLotusApi(ModuleBaseCameraApi::class.java).goToVChatCameraActivity(host, null)
        val c = Robolectric.buildActivity(BaseCameraActivity::class.java, shadowOf(host).nextStartedActivity)
        controller = c
        shadowOf(c.get().application).grantPermissions(Manifest.permission.CAMERA)
        c.setup()
        val activity = c.get()
        framesUntilTheFirstIsReported(activity)
        assertFalse(camera(activity).isCameraProcessing())

        c.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        c.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The render threads live on: the frames are drawn again and the screen reports its first frame.
        framesUntilTheFirstIsReported(activity)
        assertFalse(camera(activity).isCameraProcessing())

        activity.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(activity.isFinishing)
        // Finishing takes the pipeline down (it waits until its parts were prepared) and the screen goes.
        c.pause().stop().destroy()
        assertTrue(activity.isDestroyed)
    }
}
