/*
 * Tests AppConfigActivity and AppConfigDialog against a Config_VChat.jpg file in the device's
 * public DCIM folder. setUp registers MediaStoreStandInProvider, grants storage access and resets
 * every AppLocalConfig value together with the static testConfigUri and configFileLoaded, so no
 * test inherits another's loaded configuration. Tests find each row's widget by the enum entry's
 * name used as a view tag, edit it and press OK. The file is then read back through
 * AppConfigDialog.initConfigFromXml, and ConfigHelper shows the values it reports.
 */
package com.renvozo.vchatbeauty.appconfig

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.renvozo.standin.MediaStoreStandInProvider
import com.renvozo.vchatbeauty.framework.R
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
import org.robolectric.fakes.RoboIntentSender
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppConfigActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A getter, so the path is worked out again on each access.
     */
    private val configFile get() =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Config_VChat.jpg")

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MediaStoreStandInProvider::class.java, MediaStoreStandInProvider.AUTHORITY)
        // Storage is granted by default; the permission test denies it itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The device's shared picture folder.
        configFile.parentFile!!.mkdirs()
        // These are statics shared by all tests in the JVM; clearing them keeps each test's reads
        // coming only from its own file.
        AppLocalConfig.values().forEach { it.value = null }
        AppLocalConfig.testConfigUri = null
        AppLocalConfig.configFileLoaded = false
    }

    @Test
    fun okWritesEveryRowToTheConfigFileWhichIsReadBackAfterTheRestart() {
        val activity = Robolectric.buildActivity(AppConfigActivity::class.java).setup().get()
        val content = activity.findViewById<View>(R.id.config_content)
        // The top row (Cancel, title, OK) sits below the status bar that the screen lies under.
        val ok = IntArray(2).also { activity.findViewById<View>(R.id.tv_ok).getLocationInWindow(it) }
        // The OK row's top, in window coordinates, must be at or below the status bar height, so
        // it is not covered by it.
        assertTrue(ok[1] >= com.renvozo.vchatbeauty.utils.StatusBarUtils.getStatusBarHeight())
        // One row per entry, except the A/B codes that the screen never edits.
        AppLocalConfig.values().filter { it != AppLocalConfig.debug_ab_force_hit_codes }
            .forEach { assertNotNull(it.name, content.findViewWithTag<View>(it.name)) }

        content.findViewWithTag<CheckBox>(AppLocalConfig.enable_camera_dump.name).isChecked = true
        // Index 1 is the entry that reads back as "test" at the end of this test.
        content.findViewWithTag<Spinner>(AppLocalConfig.environment_api.name).setSelection(1)
        content.findViewWithTag<EditText>(AppLocalConfig.virtual_gid.name).setText("123")
        // Runs any work the edits posted before OK collects the rows.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.tv_ok).performClick()

        // The file holds XML bool entries named after the config entries.
        assertTrue(configFile.readText().contains("<bool name=\"enable_camera_dump\">true</bool>"))
        // The app starts again from its launch screen.
        assertEquals("com.renvozo.vchatbeauty.startup.TestActivity", shadowOf(app).nextStartedActivity.component?.className)

        // Clearing the values first means everything asserted next comes from the file alone.
        AppLocalConfig.values().forEach { it.value = null }
        // Returns true once the file was found and read.
        assertTrue(AppConfigDialog.initConfigFromXml())
        assertTrue(ConfigHelper.isCameraDumpEnabled())
        assertEquals("test", AppLocalConfig.environment_api.configOption)
        assertEquals("123", ConfigHelper.getVirtualGid())
    }

    @Test
    fun aRotatedScreenShowsTheConfigDialogOnce() {
        val controller = Robolectric.buildActivity(AppConfigActivity::class.java).setup()
        // recreate() rebuilds the activity as a rotation does. The count of exactly one shows the
        // restored dialog is not shown twice.
        controller.recreate()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is AppConfigDialog })
    }

    @Test
    fun tappingASwitchRowTogglesItsSwitch() {
        val activity = Robolectric.buildActivity(AppConfigActivity::class.java).setup().get()
        val checkBox = activity.findViewById<View>(R.id.config_content)
            .findViewWithTag<CheckBox>(AppLocalConfig.enable_camera_dump.name)
        (checkBox.parent as View).performClick()
        assertTrue(checkBox.isChecked)
    }

    @Test
    fun withoutStorageAccessNothingIsReadAndClearDataWipesTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        configFile.writeText("<resources><bool name=\"enable_camera_dump\">true</bool></resources>")
        // With storage denied the read returns false, and the file's true value never reaches
        // ConfigHelper.
        assertEquals(false, AppConfigDialog.initConfigFromXml())
        assertEquals(false, ConfigHelper.isCameraDumpEnabled())

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(AppConfigActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.click_clear_data).performClick()
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The clear-data button asks ActivityManager to wipe the app's user data, and the shadow
        // records that request.
        assertTrue(shadowOf(am).isApplicationUserDataCleared)
    }

    @Test
    fun deleteConfigFileAsksForConsentAndDeletesTheFileOnceGranted() {
        configFile.writeText("<resources><bool name=\"enable_camera_dump\">true</bool></resources>")
        val activity = Robolectric.buildActivity(AppConfigActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.reload_config_file).performClick()
        // Deleting a media file needs the user's consent, requested through an IntentSender that
        // the shadow records.
        val asked = shadowOf(activity).lastIntentSenderRequest
        // The saved intent inside that request's PendingIntent is what MediaStoreStandInProvider
        // answers.
        val consent = shadowOf((asked.intentSender as RoboIntentSender).pendingIntent).savedIntent

        // A refusal leaves the file in place.
        MediaStoreStandInProvider.answerConsent(app, consent, false)
        assertTrue(configFile.exists())
        MediaStoreStandInProvider.answerConsent(app, consent, true)
        assertFalse(configFile.exists())
        // With the file gone there is nothing to read, so the call returns false.
        assertEquals(false, AppConfigDialog.initConfigFromXml())
    }
}
