package com.renvozo.library.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import com.renvozo.library.account.camera.activity.AccountCameraConfirmActivity
import com.renvozo.library.account.camera.activity.AccountSdkCameraActivity
import com.renvozo.library.account.camera.fragment.AccountSdkBaseCameraFragment
import com.renvozo.library.account.camera.fragment.AccountSdkCameraFragment
import com.renvozo.library.account.camera.library.MTCamera
import com.renvozo.library.account.camera.library.MTCameraLayout
import com.renvozo.library.account.camera.util.AccountPictureEntity
import com.renvozo.library.account.photocrop.util.AccountSdkBitmapCropUtil
import com.renvozo.library.application.BaseApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.io.File

/** The H5 page's ID-card capture: the account camera opens the device camera, takes the card, the confirm page hands the picture on. */
@RunWith(RobolectricTestRunner::class)
class AccountIdCardCameraTest {
    private val pages = mutableListOf<ActivityController<AccountSdkCameraActivity>>()

    @Before
    fun setUp() {
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        shadowOf(BaseApplication.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        AccountSdkBitmapCropUtil.clearCropFiles()
        AccountPictureEntity.getInstance().bitmap = null
    }

    @After
    fun tearDown() {
        // Destroyed, a page's camera closes and frees the device for the next open.
        pages.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        ShadowCamera.clearCameraInfo()
    }

    private fun idleUntil(rounds: Int = 250, done: () -> Boolean) {
        for (i in 0 until rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    private fun openCamera(): AccountSdkCameraActivity {
        val intent = Intent(BaseApplication.getApplication(), AccountSdkCameraActivity::class.java)
            .putExtra(AccountSdkCameraActivity.EXTRA_TYPE, 1)
        return Robolectric.buildActivity(AccountSdkCameraActivity::class.java, intent).also { pages += it }.setup().get()
    }

    private fun fragment(camera: AccountSdkCameraActivity) =
        camera.supportFragmentManager.findFragmentById(R.id.account_camera_container) as AccountSdkCameraFragment

    /** The page's camera (the fragment keeps it to itself). */
    private fun mtCamera(camera: AccountSdkCameraActivity) =
        AccountSdkBaseCameraFragment::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(fragment(camera)) as MTCamera

    @Test
    fun idCardPictureIsTakenConfirmedAndHandedBack() {
        // The device offers sizes over the card config's limits and of another ratio too.
        Camera.open(0).run { parameters.also { release() } }.apply {
            set("picture-size-values", "640x480,1920x1080,1280x960,1600x1200,4000x3000")
            set("preview-size-values", "640x480,1280x720,1280x960,1920x1080,1920x1440")
        }
        val camera = openCamera()
        // The device hands the preview surface to the view's holder.
        val layout = camera.findViewById<MTCameraLayout>(R.id.account_camera_layout)
        val surfaceView = find(layout, SurfaceView::class.java)!!
        val holder = shadowOf(surfaceView).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder); it.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920) }
        // Opened and previewing: the card frame shows and the cover goes.
        val cover = camera.findViewById<View>(R.id.account_camera_cover_v)
        idleUntil { cover.visibility == View.GONE && mtCamera(camera).isPreviewing }
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.account_camera_card_v).visibility)
        // The card config takes the largest 4:3 sizes within its limits.
        val info = fragment(camera).cameraInfo
        assertEquals(listOf(MTCamera.PictureSize(1600, 1200), MTCamera.PreviewSize(1280, 960)), listOf(info.pictureSize, info.previewSize))
        // The camera config's JPEG quality reaches the device.
        assertEquals(100, Camera.open(0).run { parameters.also { release() } }.jpegQuality)
        // Previewing: one tap on the shutter takes the card.
        camera.findViewById<View>(R.id.account_camera_take_iv).performClick()
        idleUntil { shadowOf(camera).peekNextStartedActivityForResult() != null }
        assertTrue(!camera.isFinishing)

        val confirmStart = shadowOf(camera).nextStartedActivityForResult
        assertNotNull(confirmStart)
        assertEquals(AccountCameraConfirmActivity::class.java.name, confirmStart.intent.component!!.className)
        val confirm = Robolectric.buildActivity(AccountCameraConfirmActivity::class.java, confirmStart.intent).setup().get()
        assertNotNull(AccountPictureEntity.getInstance().bitmap)
        confirm.findViewById<View>(R.id.account_camera_confirm_ok_tv).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).resultCode)
        assertTrue(File(AccountSdkBitmapCropUtil.getCroppedImagePath()).length() > 0)

        shadowOf(camera).receiveResult(confirmStart.intent, Activity.RESULT_OK, null)
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
    }

    @Test
    fun theOpenedCameraKeepsItsDisplayOrientationApartFromItsZoom() {
        val camera = openCamera()
        val holder = shadowOf(find(camera.findViewById<MTCameraLayout>(R.id.account_camera_layout), SurfaceView::class.java)!!).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder); it.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920) }
        idleUntil { mtCamera(camera).isPreviewing }
        // The back camera, mounted at 90, shows upright on a display at rest by turning its preview 90.
        val info = fragment(camera).cameraInfo
        assertEquals(90, info.displayRotation)
        // The picture's rotation (90 too) is no zoom: the zoom stays at none.
        camera.findViewById<View>(R.id.account_camera_take_iv).performClick()
        idleUntil { shadowOf(camera).peekNextStartedActivityForResult() != null }
        assertEquals(listOf(90, 0), listOf(info.rotation, info.zoom))
    }

    @Test
    fun aWideDisplayAreaOnAPortraitViewKeepsTheSurfaceUpright() {
        val layout = MTCameraLayout(BaseApplication.getApplication())
        // The margins leave a 1080 x 800 display area, wider than tall, in a portrait view.
        (MTCameraLayout::class.java.getDeclaredField("previewParams").apply { isAccessible = true }.get(layout) as MTCamera.PreviewParams)
            .previewMarginBottom = 1120
        layout.setPreviewSize(MTCamera.PreviewSize(1280, 960))
        layout.layout(0, 0, 1080, 1920)
        // The 4:3 surface stands upright, 1080 x 1440, around the display area.
        assertEquals(0.222f, layout.displayRectOnSurface.top, 0.01f)
    }
}
