/*
 * Tests the preview-import picture path on a Robolectric camera screen with native graphics. Each
 * test saves a picture file, switches on the import flag and path in the framework preferences,
 * and opens BaseCameraActivity through the routing API. It then takes the hub from the preview
 * fragment, waits for the hub's producer to finish preparing, and runs one texture frame through
 * it on the primary engine thread. The mock controller's private fields then show whether the
 * frame was drawn from the picture.
 */
package com.renvozo.library.media.camera.hub.camera.impl

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.hardware.Camera
import android.opengl.GLES20
import android.os.Looper
import com.renvozo.library.media.RenderProducer
import com.renvozo.library.media.camera.hub.MTCameraHubImpl
import com.renvozo.library.media.renderarch.arch.AbsRenderPartner
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory
import com.renvozo.library.vchatbeauty.camera.simplecamera.SimpleCameraCallback
import com.renvozo.vchatbeauty.basecamera.activity.BaseCameraActivity
import com.renvozo.vchatbeauty.basecamera.fragment.BasePreviewFragment
import com.renvozo.vchatbeauty.routingcenter.ModuleBaseCameraApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The preview-import picture: with SUPPORT_PREVIEW_IMPORT_PIC set, the camera screen hands the saved
 * picture to its hub's mock controller, and the producer's frames are drawn from it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageMockInputTextureProcessorTest {

    /**
     * Null until a test opens the camera screen; tearDown uses safe calls so a failed open still
     * tears down.
     */
    private var controller: ActivityController<BaseCameraActivity>? = null

    @Before
    fun setUp() {
        com.renvozo.library.media.camera.basecamera.CameraInfoManager.clearCache()
        ShadowCamera.clearCameraInfo()
        // A single front camera at id 0 is registered before the screen opens.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT
            orientation = 270
        })
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // The import flag and path are reset so later tests see no imported picture.
        FrameworkSpManager.VChatApp.isSupportPreviewImportPic = false
        FrameworkSpManager.VChatApp.setPreviewImportPicPath("")
    }

    /** Opens the camera screen the way the app does, with the given picture saved for preview import. */
    private fun openCameraWithImportedPicture(path: String): MTCameraHubImpl {
        // Both values are set before the screen is built, so its setup finds them.
        FrameworkSpManager.VChatApp.isSupportPreviewImportPic = true
        FrameworkSpManager.VChatApp.setPreviewImportPicPath(path)
        // A plain activity to start the camera screen from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        getLotusApi(ModuleBaseCameraApi::class.java).goToVChatCameraActivity(host, null)
        // The routing call only records an intent; the shadow's nextStartedActivity gives that
        // intent to build the camera activity.
        val c = Robolectric.buildActivity(BaseCameraActivity::class.java, shadowOf(host).nextStartedActivity)
        controller = c
        // The permission is granted before setup so the camera screen can open the camera.
        shadowOf(c.get().application).grantPermissions(Manifest.permission.CAMERA)
        c.setup()
        // Runs work the setup posted to the main looper before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = c.get().getInterfaceImpl(SimpleCameraCallback::class.java) as BasePreviewFragment
        // The control panel's camera delegater must exist by now; !! fails the test otherwise.
        return fragment.getControlPanel().getCameraDelegater()!!.cameraHub as MTCameraHubImpl
    }

    /** One camera frame through the hub's producer, on the pipeline's primary thread. */
    private fun produceCameraFrame(hub: MTCameraHubImpl) {
        // Reaches the pipeline's private producer by reflection.
        val producer = field(field(hub, "processPipeline")!!, "producer") as RenderProducer
        // Waits up to 8 s of real time for the producer to reach STATE_PREPARE_FINISH, advancing
        // the main looper 50 ms per round.
        val end = System.currentTimeMillis() + 8000
        while (field(producer, "state") != AbsRenderPartner.STATE_PREPARE_FINISH && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // Fails here if the producer never finished preparing.
        assertEquals(AbsRenderPartner.STATE_PREPARE_FINISH, field(producer, "state"))
        val frame = StageDataContainer().apply {
            inputData.textureData.textureIds = intArrayOf(7)
            inputData.textureData.textureTarget = GLES20.GL_TEXTURE_2D
            // A 64x48 frame; the output FBO made below has the same size.
            inputData.textureData.textureSize.set(64, 48)
            inputData.textureData.viewport.set(0, 0, 64, 48)
        }
        val latch = CountDownLatch(1)
        // The FBO is created and the frame produced on the primary engine's thread, which is where
        // the producer runs.
        hub.getEngine().primaryEngine.post {
            try {
                frame.outputFbo = MTFboFactory.create(64, 48)
                producer.produceFrame(frame)
            } finally {
                latch.countDown()
            }
        }
        // Fails if the posted frame did not finish within five seconds.
        assertTrue(latch.await(5, TimeUnit.SECONDS))
    }

    /**
     * Same lookup as the Java tests: it walks up the superclasses, and the first class declaring
     * the name wins.
     */
    private fun field(target: Any, name: String): Any? {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            try {
                return type.getDeclaredField(name).apply { isAccessible = true }.get(target)
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            }
        }
        throw NoSuchFieldException(name)
    }

    @Test
    fun theSavedPictureIsDrawnIntoTheFramesInPlaceOfTheCamera() {
        // A 40x30 solid-colour PNG, a size different from the 64x48 frame, so the uploaded size
        // shows which source was drawn.
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "import.png")
        picture.outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff3366cc.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val hub = openCameraWithImportedPicture(picture.absolutePath)

        val mock = hub.getMockController() as ImageMockInputTextureProcessor
        // canProcess(0) is true once the saved picture has decoded.
        assertTrue(mock.canProcess(0))
        produceCameraFrame(hub)

        // The frame was drawn from the picture: its texture was made at the picture's size.
        assertTrue((field(mock, "textureIds") as IntArray)[0] != 0)
        val uploaded = field(mock, "uploadedBitmap") as Bitmap
        // 40x30 matches the picture, not the 64x48 camera frame.
        assertEquals(40, uploaded.width)
        assertEquals(30, uploaded.height)
    }

    @Test
    fun aPictureThatDoesNotDecodeLeavesTheCameraFrames() {
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "broken.png")
        // Text contents, which do not decode as an image.
        picture.writeText("not a picture")
        val hub = openCameraWithImportedPicture(picture.absolutePath)

        val mock = hub.getMockController() as ImageMockInputTextureProcessor
        // An undecodable picture leaves the mock unable to process.
        assertFalse(mock.canProcess(0))
        produceCameraFrame(hub)

        // A texture id of zero and no uploaded bitmap mean nothing was drawn from the picture.
        assertEquals(0, (field(mock, "textureIds") as IntArray)[0])
        assertNull(field(mock, "uploadedBitmap"))
    }
}
