/*
 * Drives AlbumMainActivity under Robolectric against PNG files written to the app's external files
 * folder and inserted through MediaStoreStandInProvider, which setUp registers before each test.
 * Each test adds pictures with addPicture, opens the screen with open, then polls with waitFor
 * until background loading reaches the grid adapter, the folder LiveData or a view's visibility.
 * Checks go through the grid's AlbumThumbAdapter, the activity's own AlbumViewModel and the result
 * intent left on the activity. One test starts from CameraOriBitmapProcessActivity, so the album
 * runs with the arguments and intent that screen prepared, and then checks the preferences that
 * screen saves.
 */
package com.renvozo.vchatbeauty.album

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.renvozo.standin.MediaStoreStandInProvider
import com.renvozo.vchatbeauty.album.viewmodel.AlbumViewModel
import com.renvozo.vchatbeauty.appconfig.CameraOriBitmapProcessActivity
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import com.renvozo.vchatbeauty.data.bean.album.OptionalArgs
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlbumMainActivityTest {
    /**
     * A getter rather than a stored value, so each access returns the Application of the test that
     * is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Registered before each test, so the activity's media queries in that test reach this
        // provider and see only the pictures that test inserted.
        Robolectric.setupContentProvider(MediaStoreStandInProvider::class.java, MediaStoreStandInProvider.AUTHORITY)
    }

    /** A real picture in folder, registered with the media store; newer pictures for larger age order. */
    private fun addPicture(folder: String, name: String, secondsOld: Long): File {
        // The folder name becomes the bucket name the tests expect, for example "Camera". mkdirs
        // simply returns false when the folder already exists.
        val dir = File(app.getExternalFilesDir(null), folder).apply { mkdirs() }
        val file = File(dir, name)
        val bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
        // Seeding with the name's hash gives each file repeatable pixels across runs, while
        // different names get different pixels and so different image content.
        val random = Random(name.hashCode())
        // Fills all 60 × 40 = 2400 pixels, each with a random RGB colour.
        for (x in 0 until 60) for (y in 0 until 40) bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Ages count back from one fixed instant, so a smaller secondsOld means a newer file. For
        // example, d.png (10) is 10 s newer than z.png (30), and the newest-first grid order
        // relies on this.
        file.setLastModified(1_700_000_000_000L - secondsOld * 1000)
        // Only the _data column is set, holding the absolute path. The Uri returned by the insert
        // is not kept.
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put("_data", file.absolutePath) })
        return file
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Gives the condition at most 10 s of wall-clock time.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Fails the test with the message once the deadline has passed, instead of looping for
            // ever. A condition that already holds returns before any idling.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Runs the callbacks that background loaders have posted to the main thread. The short
            // sleep lets those threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Once the condition holds, another 500 ms of looper time runs delayed work such as
        // animations and posted callbacks, so the views settle before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun open(args: OptionalArgs, intent: Intent = Intent(app, AlbumMainActivity::class.java)): AlbumMainActivity {
        // A static that outlives the test, so every test sets its own arguments here before the
        // activity is built.
        OptionalArgs.instance = args
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // grid is attached before waitFor starts polling.
        return Robolectric.buildActivity(AlbumMainActivity::class.java, intent).setup().get()
    }

    private fun grid(activity: Activity): RecyclerView = activity.findViewById(R.id.recycler_view)

    /**
     * The activity is the ViewModelStoreOwner, so this returns the same AlbumViewModel instance
     * the screen uses, and its LiveData reflects the screen's state.
     */
    private fun viewModel(activity: AlbumMainActivity) = ViewModelProvider(activity).get(AlbumViewModel::class.java)

    @Test
    fun gridShowsAllPicturesAndTheFoldersPutCameraAndScreenshotsFirst() {
        addPicture("Download", "d.png", 10)
        addPicture("Camera", "a.png", 40)
        addPicture("Zoo", "z.png", 30)
        addPicture("Screenshots", "s.png", 20)
        val activity = open(OptionalArgs.Builder().build())
        // Waits until all four inserted pictures are in the grid.
        waitFor("the grid") { grid(activity).adapter?.itemCount == 4 }
        // Five buckets: the all-pictures entry plus the four folders.
        waitFor("the folders") { viewModel(activity).bucketListLiveData.value?.size == 5 }

        // Newest first, as the media store is asked.
        val names = (0 until 4).map { (grid(activity).adapter as com.renvozo.vchatbeauty.album.adapter.AlbumThumbAdapter).getItem(it)!!.imageName }
        // The order follows secondsOld: 10, 20, 30, 40.
        assertEquals(listOf("d.png", "s.png", "z.png", "a.png"), names)
        val buckets = viewModel(activity).bucketListLiveData.value!!
        // Only the first bucket is checked here, and its id must be -100. It is the entry that
        // holds every picture (mediaCount 4 below).
        assertEquals(listOf(-100L), buckets.take(1).map { it.bucketId })
        // Camera and Screenshots come ahead of the other folders, whatever their picture ages.
        assertEquals(listOf("Camera", "Screenshots", "Download", "Zoo"), buckets.drop(1).map { it.bucketName })
        assertEquals(4, buckets[0].mediaCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_album_empty).visibility)

        // Opening a folder from the list shows only its pictures.
        viewModel(activity).currentBucketLiveData.value = buckets[1]
        // Setting currentBucketLiveData directly stands in for a tap in the folder list. The grid
        // reloads with only Camera's one picture and the title follows.
        waitFor("the Camera folder") { grid(activity).adapter?.itemCount == 1 }
        assertEquals("Camera", activity.findViewById<TextView>(R.id.tv_album_title).text.toString())
    }

    @Test
    fun emptyMediaStoreShowsTheEmptyState() {
        val activity = open(OptionalArgs.Builder().build())
        // No pictures were inserted, so loading ends with the empty-state view shown.
        waitFor("the empty state") { activity.findViewById<View>(R.id.tv_album_empty).visibility == View.VISIBLE }
        // A grid with no adapter yet also counts as empty, through the ?: 0.
        assertEquals(0, grid(activity).adapter?.itemCount ?: 0)
    }

    @Test
    fun pickFromTheCameraImportSettingReturnsThePathThatOkSaves() {
        // The newest of the three (5 s old), so it lands at grid position 0 and is the one tapped
        // below.
        val picture = addPicture("Camera", "pick.png", 5)
        addPicture("Camera", "other.png", 50)
        addPicture("Camera", "third.png", 60)
        // The settings screen is built on its own; the album is not launched by Robolectric but
        // from the intent recorded below.
        val settings = Robolectric.buildActivity(CameraOriBitmapProcessActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.btn_setting_path).performClick()
        // Robolectric records the startActivityForResult intent instead of launching it.
        val started = shadowOf(settings).nextStartedActivityForResult
        assertEquals(AlbumMainActivity::class.java.name, started.intent.component?.className)

        // Relies on the settings screen's click having set OptionalArgs.instance. Reusing it and
        // the recorded intent opens the album as that screen requested.
        val album = open(OptionalArgs.instance!!, started.intent)
        waitFor("the grid") { grid(album).findViewHolderForAdapterPosition(0) != null }
        // In this mode one tap picks the picture and finishes at once, with no confirm step.
        grid(album).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(album.isFinishing)
        val result = shadowOf(album).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(album).resultCode)
        // The result carries exactly one path, the tapped picture's.
        assertEquals(listOf(picture.absolutePath), result.getStringArrayListExtra(AlbumMainActivity.EXTRA_SELECTED_PATHS))

        // Handing back the same intent as the request lets the settings screen match the result to
        // its call.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, result)
        settings.findViewById<android.widget.CompoundButton>(R.id.switch_preview_import).isChecked = true
        // One second of looper time lets the switch's listener and any posted work run before OK
        // is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settings.findViewById<View>(R.id.btn_setting_ok).performClick()
        // OK stores the returned path and turns the import setting on.
        assertEquals(picture.absolutePath, FrameworkSpManager.VChatApp.getPreviewImportPicPath())
        assertTrue(FrameworkSpManager.VChatApp.isSupportPreviewImportPic)
    }

    @Test
    fun multiSelectKeepsTheOrderStopsAtTheLimitAndRejectsLongVideos() {
        val first = addPicture("Camera", "1.png", 10)
        addPicture("Camera", "2.png", 20)
        val third = addPicture("Camera", "3.png", 30)
        // At most two and at least one item; a video longer than 10,000 cannot be imported.
        val album = open(OptionalArgs.Builder().setMaxSelected(2).setMinSelected(1).setImportVideoMaxDuration(10_000).build())
        // All three view holders must exist, because check() reaches into them by position.
        waitFor("the grid") { (0..2).all { grid(album).findViewHolderForAdapterPosition(it) != null } }
        // This local function hides Kotlin's check inside the test. It taps the item's check mark
        // and gives the looper a second.
        fun check(position: Int) {
            grid(album).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_album_check).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // Grid positions follow age: 1.png at 0, 2.png at 1, 3.png at 2. So 3.png is picked first
        // and 1.png second.
        check(2)
        check(0)
        // The limit is reached: the one left is disabled and its check does nothing.
        val second = (grid(album).adapter as com.renvozo.vchatbeauty.album.adapter.AlbumThumbAdapter).getItem(1)!!
        assertTrue(album.isDisabled(second))
        check(1)
        assertEquals(2, viewModel(album).selectedCount())
        // The tip shows the selected count in parentheses after the base text, here "(2)".
        assertEquals("${viewModel(album).selectMediaTips()}(2)", album.findViewById<TextView>(R.id.tv_select_media_tips).text.toString())

        // With two items already chosen, this video is also over the 10,000 maximum set above (its
        // duration is 20,000).
        val longVideo = AlbumMedia(-100L, "Camera", 9L, "v.mp4", "/v.mp4", null, 20_000L, 0L, "video/mp4", 0, 0)
        assertTrue(album.isDisabled(longVideo))

        // Taking the third back out of the strip frees a place.
        val strip = album.findViewById<RecyclerView>(R.id.rv_select_media)
        // Strip position 0 holds the earliest choice, 3.png, picked at 285.
        strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_selected_media_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(album.isDisabled(second))
        // Now 2.png is accepted, making the choice 1.png then 2.png.
        check(1)

        album.findViewById<View>(R.id.btn_select_media_complete).performClick()
        val paths = shadowOf(album).resultIntent.getStringArrayListExtra(AlbumMainActivity.EXTRA_SELECTED_PATHS)!!
        // The returned paths keep the order of choice, so 1.png comes first.
        assertEquals(first.absolutePath, paths[0])
        assertEquals(2, paths.size)
        assertFalse(paths.contains(third.absolutePath))
    }

    @Test
    fun tappingAThumbnailOpensItsPreviewWhichPicksItAndGoesBack() {
        addPicture("Camera", "new.png", 10)
        addPicture("Camera", "old.png", 20)
        val album = open(OptionalArgs.Builder().setMaxSelected(2).setMinSelected(1).build())
        // Position 1 holds old.png, the older of the two pictures.
        waitFor("the grid") { grid(album).findViewHolderForAdapterPosition(1) != null }
        grid(album).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val detail = album.findViewById<View>(R.id.fl_album_detail)
        val pager = album.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.vp_album_detail)
        assertEquals(View.VISIBLE, detail.visibility)
        // The preview pager opens at the tapped grid position.
        assertEquals(1, pager.currentItem)
        // The transition into the page plays once its picture is loaded.
        waitFor("the transition") { pager.alpha == 1f }
        assertEquals(AlbumViewModel.STATE_PREVIEW, viewModel(album).stateFlag.value)

        album.findViewById<View>(R.id.iv_album_detail_check).performClick()
        // Checking in the preview picks the picture on screen and leaves the grid selection
        // otherwise empty.
        assertEquals(listOf("old.png"), viewModel(album).selectedMediaList().map { it.imageName })

        // While the preview is open, back closes it and returns to the grid instead of finishing
        // the activity.
        album.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, detail.visibility)
        assertEquals(AlbumViewModel.STATE_GRID, viewModel(album).stateFlag.value)
        assertFalse(album.isFinishing)
    }

    @Test
    fun folderListShowsTheFoldersCovers() {
        addPicture("Camera", "cover.png", 10)
        val album = open(OptionalArgs.Builder().build())
        // Two buckets: the all-pictures entry and Camera.
        waitFor("the folders") { viewModel(album).bucketListLiveData.value?.size == 2 }
        // Setting the flag directly opens the folder list without the title tap.
        viewModel(album).bucketListVisible.value = true
        // The list RecyclerView is taken to be the first child of the folder container.
        val list = album.findViewById<android.view.ViewGroup>(R.id.fl_album_bucket).getChildAt(0) as RecyclerView
        // The picture itself, not the placeholder shape.
        waitFor("the covers") {
            (0..1).all { list.findViewHolderForAdapterPosition(it)?.itemView
                ?.findViewById<android.widget.ImageView>(R.id.iv_album_bucket_cover)?.drawable is android.graphics.drawable.BitmapDrawable }
        }
    }
}
