/*
 * Opens BaseCameraActivity through the camera module's API on Robolectric's ShadowCamera, with a
 * front camera (id 0) and a back camera (id 1) registered in setUp. Helpers reach the hub, the
 * host Camera and the ProcessPipeline by reflecting on private fields. HostFrames.deliver feeds
 * preview data and texture frames into the opened device until a condition holds, because the host
 * camera produces no frames by itself. controller holds the open screen so tearDown can pause,
 * stop and destroy it after each test, idling the main looper between steps. withAnalytics wraps
 * tests that check uploaded events against a MiscStandInServer.
 */
package com.renvozo.vchatbeauty.basecamera

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.RectF
import android.hardware.Camera
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.analytics.Teemo
import com.renvozo.library.analytics.sdk.db.EventStoreManager
import com.renvozo.library.media.camera.common.PictureInfo
import com.renvozo.library.media.camera.hub.CameraInputSource
import com.renvozo.library.media.camera.hub.CameraSourceCtrl
import com.renvozo.library.media.camera.hub.MTCameraHubImpl
import com.renvozo.library.media.camera.nodes.HubCameraNodes
import com.renvozo.library.media.camera.nodes.NodesServer
import com.renvozo.library.media.camera.nodes.observer.HubNodesJpegPictureObserver
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraInputEngine
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline
import com.renvozo.library.vchatbeauty.camera.callback.CameraCaptureCallback
import com.renvozo.library.vchatbeauty.camera.simplecamera.SimpleCameraCallback
import com.renvozo.mtee.MTEEInterface
import com.renvozo.mtee.MTEEManager
import com.renvozo.mtee.data.MTEEFaceData
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.mtlab.MTAiInterface.MeituAiEngine
import com.renvozo.standin.HostFrames
import com.renvozo.standin.MiscStandInServer
import com.renvozo.vchatbeauty.basecamera.activity.BaseCameraActivity
import com.renvozo.vchatbeauty.basecamera.fragment.BasePreviewFragment
import com.renvozo.vchatbeauty.basecamera.fragment.BaseVChatCameraFragment
import com.renvozo.vchatbeauty.basecamera.model.VChatTextureSuitModel
import com.renvozo.vchatbeauty.basecamera.viewmodel.BaseCameraActivityViewModel
import com.renvozo.vchatbeauty.routingcenter.ModuleBaseCameraApi
import com.renvozo.vchatbeauty.routingcenter.getLotusApi
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import com.renvozo.vchatbeauty.widget.DragView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The camera screen as the app opens it, on the host's camera: the preview, its top bar and beauty
 * panel, the permission gate, the shutter, the texture suits and the imported preview picture.
 */
@RunWith(RobolectricTestRunner::class)
class BaseCameraActivityTest {

    /**
     * Set by openCamera. A test that destroys its screen itself sets it back to null so tearDown
     * skips it.
     */
    private var controller: ActivityController<BaseCameraActivity>? = null

    @Before
    fun setUp() {
        // Clears cached camera info, so the two cameras registered below are read fresh.
        com.renvozo.library.media.camera.basecamera.CameraInfoManager.clearCache()
        ShadowCamera.clearCameraInfo()
        // The front camera, mounted at 270 degrees.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT
            orientation = 270
        })
        // The back camera, mounted at 90 degrees.
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        })
        // The import setting is switched off and its path emptied, so the preview shows camera
        // frames and not an imported picture.
        FrameworkSpManager.VChatApp.isSupportPreviewImportPic = false
        FrameworkSpManager.VChatApp.setPreviewImportPicPath("")
        // The click throttle is static: another test's clicks (or blocked span) are not this one's.
        for (name in listOf("lastClickTime", "noClickFrom", "noClickUntil")) {
            // Sets each static field far in the past. Half of Long.MIN_VALUE leaves room for a
            // difference such as the current time minus this value without overflowing a Long.
            com.renvozo.library.util.ui.ClickThrottle::class.java.getDeclaredField(name)
                .apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        }
    }

    @After
    fun tearDown() {
        // Called with no arguments, it clears the faces a test placed, so the next test starts
        // with none in view.
        MeituAiEngine.setFacesInView()
        // Each lifecycle step is followed by an idle, so work a step posts runs before the next
        // step. When controller is null, all three steps are skipped.
        for (step in listOf<(ActivityController<BaseCameraActivity>) -> Unit>({ it.pause() }, { it.stop() }, { it.destroy() })) {
            controller?.let(step)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Unlike the album test's helper, this one returns quietly on timeout; callers assert the
     * condition afterwards. Each pass advances the looper clock 50 ms, so delayed work runs as
     * well.
     */
    private fun waitFor(timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Opens the camera screen the way the app does: through the camera module's API. */
    private fun openCamera(grantCamera: Boolean = true): BaseCameraActivity {
        // A plain host activity just to call the module API from; its startActivity call is
        // recorded, not carried out.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        getLotusApi(ModuleBaseCameraApi::class.java).goToVChatCameraActivity(host, null)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(BaseCameraActivity::class.java.name, intent.component?.className)
        val c = Robolectric.buildActivity(BaseCameraActivity::class.java, intent)
        controller = c
        // The permission is set before setup(), so it is already in place when the screen's
        // creation checks it.
        if (grantCamera) {
            shadowOf(c.get().application).grantPermissions(Manifest.permission.CAMERA)
        } else {
            shadowOf(c.get().application).denyPermissions(Manifest.permission.CAMERA)
        }
        c.setup()
        shadowOf(Looper.getMainLooper()).idle()
        return c.get()
    }

    /**
     * The preview fragment is found as the activity's SimpleCameraCallback implementation.
     */
    private fun previewFragment(activity: BaseCameraActivity): BasePreviewFragment =
        activity.getInterfaceImpl(SimpleCameraCallback::class.java) as BasePreviewFragment

    /**
     * Null when there is no delegater yet or the hub is of another type.
     */
    private fun hub(activity: BaseCameraActivity): MTCameraHubImpl? =
        previewFragment(activity).getControlPanel().getCameraDelegater()?.cameraHub as? MTCameraHubImpl

    /** The host's camera device the screen's hub opened. */
    private fun device(activity: BaseCameraActivity): Camera? {
        // Walks camera → mStateCamera → camera → camera, and returns null as soon as any link is
        // missing.
        val camera = (hub(activity)?.getCameraController()?.getSourceCtrl() as? CameraSourceCtrl)?.camera ?: return null
        val stateCamera = field(camera, "mStateCamera") ?: return null
        val baseCamera = field(stateCamera, "camera") ?: return null
        return field(baseCamera, "camera") as? Camera
    }

    /**
     * getDeclaredField sees only fields declared on the exact class, so the search climbs the
     * superclasses. It returns null when no class in the chain has the field.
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
        return null
    }

    /**
     * The == true turns a missing device into false.
     */
    private fun previewing(activity: BaseCameraActivity): Boolean =
        device(activity)?.let { shadowOf(it).isPreviewing } == true

    private fun pipeline(activity: BaseCameraActivity): ProcessPipeline =
        field(hub(activity)!!, "processPipeline") as ProcessPipeline

    /** The device delivers frames (preview data, then its texture's new frame) until done. */
    private fun cameraDeliversFrames(activity: BaseCameraActivity, idleMain: Boolean = true, done: () -> Boolean) {
        // Frames go to the SurfaceTexture of the pipeline's current input source, together with
        // the device's preview data.
        val texture = ((pipeline(activity).getCurrentSource() as CameraInputSource).getInput() as CameraInputEngine).surfaceTexture
        HostFrames.deliver(device(activity), texture, idleMain, done)
    }

    /** The render engine stand-in of the screen's hub. */
    private fun engine(): MTEEInterface = MTEEManager.getInstance().getInterfaces().last { !it.isReleased }

    @Test
    fun oneTapOnCloseClosesTheCameraScreen() {
        // Waits until the device is previewing, so the close button acts on a running camera.
        val activity = openCamera()
        waitFor { previewing(activity) }
        activity.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(activity.isFinishing)
    }

    /** The screen's camera: busy until the screen reports its first frame. */
    private fun camera(activity: BaseCameraActivity) =
        (hub(activity)!!.getCameraController()!!.getSourceCtrl() as CameraSourceCtrl).camera!!

    /** The host's camera, previewing, delivers frames until the screen reports its first frame (the cover hides). */
    private fun firstFrameShown(activity: BaseCameraActivity) {
        waitFor { previewing(activity) }
        // Frames are delivered until the camera stops counting itself as processing, which happens
        // when the screen reports its first frame.
        cameraDeliversFrames(activity) { !camera(activity).isCameraProcessing() }
        assertFalse(camera(activity).isCameraProcessing())
        // The camera layout's private cover flag must be off once the first frame is shown.
        assertEquals(false, field(field(camera(activity), "mCameraLayout")!!, "coverShowing"))
    }

    /** The analytics SDK runs for block, uploading to the analytics stand-in server it is given. */
    private fun withAnalytics(block: (MiscStandInServer) -> Unit) {
        // Port 0 lets the server pick a free port; its base URL is read back from it.
        val analytics = MiscStandInServer.start(0)
        // The property is set before the SDK is set up, so the SDK uploads to this server.
        System.setProperty("stub.server", analytics.baseUrl())
        Teemo.resetForTesting()
        Teemo.setup(RuntimeEnvironment.getApplication()).start()
        try {
            block(analytics)
        } finally {
            // Undoes the setup even when the block fails, so later tests run without analytics.
            Teemo.resetForTesting()
            System.clearProperty("stub.server")
            analytics.stop()
        }
    }

    @Test
    fun frontBackFrontEachCameraShowsItsFirstFrameDetectsFacesAndReportsTheSwitch() = withAnalytics { analytics ->
        val activity = openCamera()
        val viewModel = previewFragment(activity).getSimpleCameraViewModel()
        fun facesFound() = (field(viewModel, "faceResult") as MTFaceResult?)?.faces?.size
        // Index 0 is the front camera the screen opens with. Indices 1 and 2 each tap switch and
        // wait for the expected camera id to be previewing.
        for ((i, id) in listOf(0, 1, 0).withIndex()) {
            if (i > 0) {
                // Moves the looper clock past the top bar's fast-click window before the tap.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
                activity.findViewById<View>(R.id.iv_switch).performClick()
                waitFor { ShadowCamera.getLastOpenedCameraId() == id && previewing(activity) }
            }
            assertEquals(id, ShadowCamera.getLastOpenedCameraId())
            firstFrameShown(activity)
            // Each camera's frames are detected on: two faces placed are found, then seen gone.
            for (inView in listOf(arrayOf(RectF(0.1f, 0.1f, 0.4f, 0.4f), RectF(0.5f, 0.5f, 0.8f, 0.8f)), arrayOf())) {
                MeituAiEngine.setFacesInView(*inView)
                // Frames are delivered until the detected count matches: two faces, then none.
                cameraDeliversFrames(activity) { facesFound() == inView.size }
                assertEquals(inView.size, facesFound())
            }
        }
        // Each switch is timed from before it to the new camera's first frame, kept, then uploaded.
        fun switches() = analytics.events().filter { it.getString("event_id") == "switch_camera" && it.getInt("event_source") == 1004 }
        // Two switches: front to back, and back to front.
        waitFor { switches().size == 2 }
        assertEquals(2, switches().size)
        assertTrue(switches().all { it.getJSONObject("params").getString("total_time").toLong() >= 0 })
        // Past the camera's 3.5 s frame check the device still hands its frames on for detection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // After 4 s of looper time the device still has a preview callback, so frames keep
        // reaching detection.
        assertNotNull(field(shadowOf(device(activity)), "previewCallback"))
    }

    @Test
    fun afterHomeAndBackFramesAreDrawnAgainAndCloseCloses() {
        val activity = openCamera()
        firstFrameShown(activity)
        val c = controller!!
        // Takes the screen through what pressing home does.
        c.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        // Brings the screen back as a return to the app does.
        c.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The render threads live on: the frames are drawn again and the screen reports its first frame.
        firstFrameShown(activity)
        // Detection runs on the frames again: two faces placed are found.
        fun facesFound() = (field(previewFragment(activity).getSimpleCameraViewModel(), "faceResult") as MTFaceResult?)?.faces?.size
        MeituAiEngine.setFacesInView(RectF(0.1f, 0.1f, 0.4f, 0.4f), RectF(0.5f, 0.5f, 0.8f, 0.8f))
        cameraDeliversFrames(activity) { facesFound() == 2 }
        assertEquals(2, facesFound())

        activity.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(activity.isFinishing)
        // Finishing takes the pipeline down (it waits until its parts were prepared) and the screen goes.
        c.pause().stop().destroy()
        // The screen is already destroyed, so tearDown must not take it down again.
        controller = null
        assertTrue(activity.isDestroyed)
    }

    /** Two fingers on the preview, apart by each span in turn (vertically, about its middle). */
    private fun pinch(activity: BaseCameraActivity, vararg spans: Float) {
        // The pinch is centred on the camera layout, in window coordinates.
        val layout = activity.findViewById<View>(R.id.camera_layout)
        val at = IntArray(2).also { layout.getLocationInWindow(it) }
        val x = at[0] + layout.width / 2f
        val y = at[1] + layout.height / 2f
        val ids = arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 })
        fun send(action: Int, span: Float, count: Int = 2) {
            // The fingers sit span/2 above and below the centre; for example, a span of 200 puts
            // them 200 px apart.
            val coords = arrayOf(MotionEvent.PointerCoords().apply { this.x = x; this.y = y - span / 2 },
                MotionEvent.PointerCoords().apply { this.x = x; this.y = y + span / 2 })
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                count, ids, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
        }
        // The first finger goes down alone, so the pointer count is 1.
        send(MotionEvent.ACTION_DOWN, spans[0], 1)
        // The second finger's index, 1, is shifted into the action's pointer-index bits.
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans[0])
        spans.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        // Both fingers are still reported when the second lifts, at the last span.
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans.last())
        send(MotionEvent.ACTION_UP, spans.last(), 1)
    }

    @Test
    fun aPinchOutRaisesAndAPinchInLowersTheExposure() {
        // The host's front camera offers zoom ratios 1x..3x (Robolectric's camera has none).
        Camera.open(0).apply {
            parameters.apply { set("zoom-supported", "true"); set("zoom-ratios", "100,200,300"); set("max-zoom", "2") }
            release()
        }
        val activity = openCamera()
        // The pinch is sent only once the camera reports itself available.
        waitFor { previewFragment(activity).getSimpleCameraViewModel().isCameraAvailable() }
        fun exposure() = device(activity)!!.parameters.exposureCompensation
        // The pinch begins once the span has moved past the slop; out to twice that span: zoom 2x,
        // half the zoom range, half the device's exposure range (+6) up.
        pinch(activity, 200f, 300f, 600f)
        waitFor { exposure() == 3 }
        assertEquals(3, exposure())
        // In to 5/8 of its span: zoom 1.25x, an eighth of the range (+0.75, +1 on the device).
        pinch(activity, 440f, 340f, 212.5f)
        waitFor { exposure() == 1 }
        assertEquals(1, exposure())
    }

    @Test
    fun aFaceInViewReachesTheEffectsAndTheApp() {
        // The face is placed before the screen opens, so the very first frames contain it.
        MeituAiEngine.setFacesInView(RectF(0.3f, 0.3f, 0.6f, 0.6f))
        val activity = openCamera()
        waitFor { previewing(activity) }
        val viewModel = previewFragment(activity).getSimpleCameraViewModel()
        fun faceData() = engine().getNativeData().filterIsInstance<MTEEFaceData>().singleOrNull()
        // Frames flow until detection has a result and the render engine holds exactly one face
        // record.
        cameraDeliversFrames(activity) { field(viewModel, "faceResult") != null && faceData() != null }

        assertEquals(1, (field(viewModel, "faceResult") as MTFaceResult).faces.size)
        // The engine's face record reports a FaceCount of 1.
        assertArrayEquals(arrayOf<Any>(1), faceData()!!.get("FaceCount"))
    }

    @Test
    fun theCameraOpenEventReachesTheAnalytics() = withAnalytics { analytics ->
        val activity = openCamera()
        fun event() = analytics.events().firstOrNull { it.getString("event_id") == "open_camera" }
        waitFor { previewing(activity) }
        // Timed from the camera's build to the first frame shown, kept by the SDK, uploaded a while after.
        cameraDeliversFrames(activity) { EventStoreManager.queryEvents(activity, 500).any { it.getString("event_id") == "open_camera" } }
        // Then the test waits for the upload to reach the server.
        waitFor { event() != null }
        assertTrue(event()!!.getJSONObject("params").getString("open_to_first_frame").toLong() >= 0)
    }

    @Test
    fun theCamerasPreviewFramesReachTheFpsCounter() {
        val activity = openCamera()
        waitFor { previewing(activity) }
        val rates = CopyOnWriteArrayList<Long>()
        // The listener is added before any frames arrive, so the first window is counted.
        pipeline(activity).setFpsListener { fps, _ -> rates.add(fps) }
        // A second of the camera's frames closes the counter's first window.
        cameraDeliversFrames(activity) { rates.isNotEmpty() }
        assertTrue(rates.isNotEmpty() && rates[0] > 0)
    }

    @Test
    fun theDebugDumpLandsWhereTheDumpToolsReadItAndIsRewritten() {
        val activity = openCamera()
        waitFor { previewing(activity) }
        previewFragment(activity).dumpDebugData()
        val dump = File(Environment.getExternalStorageDirectory(),
            "Android/data/${activity.packageName}/files/CameraDumpinfo/quick_0/Cam_EE.json")
        // The engine dumps on its render thread with the next frame; the main thread's rewrite runs after.
        cameraDeliversFrames(activity, idleMain = false) { dump.exists() }
        waitFor { dump.readText().contains("DodgeBurnModelPath-") }
        val text = dump.readText()
        // Each slash is escaped as \/ in the JSON text being matched.
        assertTrue(text, text.contains("\"DodgeBurnModelPath-") && text.contains("\"Framework\\/assets\\/selfie\\/medical_anatta\""))
    }

    @Test
    fun openedThroughTheModuleApiShowsThePreviewTopBarAndBeautyPanel() {
        val activity = openCamera()
        waitFor { previewing(activity) }
        assertTrue(previewing(activity))

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_close).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_switch).visibility)
        assertNotNull(activity.findViewById<View>(R.id.iv_flash))
        assertNotNull(activity.findViewById<View>(R.id.camera_layout))
        // The beauty panel is built into the camera container, hidden until the beauty icon opens it.
        val panel = activity.findViewById<RecyclerView>(R.id.rv_texture_suit)
        assertNotNull(panel)
        // Clicking the beauty icon opens the panel.
        findDragView(activity).performClick()
        assertTrue(panel.isShown)

        // The preview sits in the screen's camera layout; the top bar's switch reaches the device.
        assertTrue(activity.findViewById<android.view.ViewGroup>(R.id.camera_layout).childCount > 0)
        // Until the screen shows its first frame the camera counts as busy.
        cameraDeliversFrames(activity) { !camera(activity).isCameraProcessing() }
        waitFor { previewFragment(activity).getSimpleCameraViewModel().isCameraAvailable() }
        // Past the top bar's fast-click window after the beauty icon's click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        activity.findViewById<View>(R.id.iv_switch).performClick()
        // Camera 1 is the back camera registered in setUp.
        waitFor { ShadowCamera.getLastOpenedCameraId() == 1 && previewing(activity) }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
    }

    @Test
    fun aTouchOnTheBeautyIconThatIsCancelledDoesNotOpenThePanel() {
        val activity = openCamera()
        val icon = findDragView(activity)
        val t = SystemClock.uptimeMillis()
        // A down followed by a cancel, with no up, is not a click.
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 12f, 12f, 0))
        assertFalse(activity.findViewById<View>(R.id.rv_texture_suit).isShown)
    }

    private fun findDragView(activity: BaseCameraActivity): View {
        val cameraFragment = activity.supportFragmentManager.fragments.first { it is BaseVChatCameraFragment }
        val root = cameraFragment.requireView() as android.view.ViewGroup
        // The icon must be a direct child of the camera fragment's root view.
        return (0 until root.childCount).map { root.getChildAt(it) }.first { it is DragView }
    }

    @Test
    fun withoutTheCameraPermissionTheBeautyPanelWaitsForIt() {
        val activity = openCamera(grantCamera = false)
        val cameraFragment = activity.supportFragmentManager.fragments.first { it is BaseVChatCameraFragment } as BaseVChatCameraFragment
        // Without the camera permission, the request to show the panel is held as pending instead
        // of showing it.
        cameraFragment.showBottomPanleViewSilently(true)
        shadowOf(Looper.getMainLooper()).idle()

        // The held request waits for the permission, the panel stays hidden and no preview starts.
        assertTrue(cameraFragment.isPendingCameraAction())
        assertFalse(activity.findViewById<View>(R.id.rv_texture_suit).isShown)
        assertFalse(previewing(activity))
    }

    @Test
    fun theStartedPreviewReachesTheActivitysViewModel() {
        val activity = openCamera()
        val shared = ViewModelProvider(activity)[BaseCameraActivityViewModel::class.java]
        // The activity's view model is told of the started preview exactly once.
        waitFor { shared.previewNotifiedCount.value == 1 }
        assertEquals(1, shared.previewNotifiedCount.value)
    }

    @Test
    fun theGrilleSettingShowsWhenTheScreenComesBack() {
        val activity = openCamera()
        controller!!.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        // Switched on while the screen is away.
        FrameworkSpManager.VChatCamera.sIsShowGrilleView = true
        try {
            controller!!.restart().start().resume()
            shadowOf(Looper.getMainLooper()).idle()
            // Resuming reads the setting again and shows the grille.
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.camera_grille_view).visibility)
        } finally {
            FrameworkSpManager.VChatCamera.sIsShowGrilleView = false
        }
    }

    @Test
    fun theShutterHandsThePictureToTheCaptureCallback() {
        val activity = openCamera()
        val pictures = CopyOnWriteArrayList<Bitmap?>()
        var facing: String? = null
        // The callback runs on another thread, so pictures is a CopyOnWriteArrayList; facing keeps
        // the last facing reported.
        previewFragment(activity).getControlPanel().getCameraDelegater()!!.setCaptureCallback(object : CameraCaptureCallback {
            override fun onBitmapCapture(bitmap: Bitmap?, pictureFacing: String?, orientation: Int) {
                pictures.add(bitmap)
                facing = pictureFacing
            }
        })
        // The picture's crop (the part of it the preview showed) goes to the hub's picture observers.
        val crops = CopyOnWriteArrayList<RectF?>()
        // One object is both a node the server accepts and an observer of JPEG pictures.
        hub(activity)!!.getNodesServer().addNodes(object : HubCameraNodes, HubNodesJpegPictureObserver {
            override fun bindServer(nodesServer: NodesServer?) {}
            override fun onJpegPictureReceived(info: PictureInfo?) { crops.add(info?.cropRect) }
        })
        val viewModel = previewFragment(activity).getSimpleCameraViewModel()
        waitFor { viewModel.isCameraAvailable() }

        // True when the capture request is accepted.
        assertTrue(viewModel.requestCapture())
        waitFor { pictures.isNotEmpty() }
        assertEquals(1, pictures.size)
        assertNotNull(pictures[0])
        // The front camera is open by default, so the picture reports FRONT_FACING.
        assertEquals("FRONT_FACING", facing)
        // single() also requires exactly one picture's crop, and that crop must be non-empty.
        assertTrue(crops.toString(), crops.single()!!.width() > 0)
    }

    @Test
    fun aChosenTextureSuitReachesTheEffectsAndIsRemembered() {
        // Forces the suit database to be rebuilt, starting from suit Z0000 with the in-memory list
        // cleared.
        FrameworkSpManager.VChatApp.isNeedUpdateTextureDB = true
        FrameworkSpManager.VChatCamera.currentTextureSuitId = "Z0000"
        VChatTextureSuitModel.clearTextureSuits()
        val activity = openCamera()
        waitFor { previewing(activity) }
        findDragView(activity).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.rv_texture_suit)
        waitFor { (list.adapter?.itemCount ?: 0) > 3 }
        // The list is measured and laid out by hand at 1080 × 300, so a view holder exists for
        // position 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()

        val suit = VChatTextureSuitModel.selectedBean!!
        // The item at position 3 is suit Z0002, and choosing it is saved as the current suit.
        assertEquals("Z0002", suit.materialId)
        assertEquals("Z0002", FrameworkSpManager.VChatCamera.currentTextureSuitId)
        val processor = previewFragment(activity).getSimpleCameraViewModel().getEEProcessor()!!
        // The processor's filter path is the suit's config path with "assets/" removed.
        assertEquals(suit.filterConfigPath!!.replace("assets/", ""),
            processor.getEffectInfo().beautyConfiguration.getFilterPath())

        // Its thumbnail shows, and the engine loads its filter, beauty and makeup configurations.
        val thumb = list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<ImageView>(R.id.iv_material_thumb)
        waitFor { thumb.drawable != null }
        assertNotNull(thumb.drawable)
        val configs = listOf("filter/configuration.plist", "filter/beauty/configuration.plist", "makeup/configuration.plist")
            .map { "texture_suit/Z0002/$it" }
        // The engine loads configurations as frames are rendered, so frames flow until all three
        // are loaded.
        cameraDeliversFrames(activity) { engine().getLoadedConfigs().containsAll(configs) }
        assertTrue(engine().getLoadedConfigs().toString(), engine().getLoadedConfigs().containsAll(configs))
    }
}
