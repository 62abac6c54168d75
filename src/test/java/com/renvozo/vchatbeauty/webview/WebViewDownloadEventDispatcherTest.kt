/*
 * Checks that WebViewDownloadEventDispatcher forwards a GroupDownloader download of a shop page's
 * product to that page as javascript dispatchEvent calls. It sends progress first, then
 * completion. Success also opens the camera through a ModuleBaseCameraApi registered with
 * LotusRouter, while a failure only reports isDownloadSuccess false. A page that was destroyed
 * hears nothing more. A local HttpServer serves the material zip in two halves and holds the
 * second half on a latch, so the test can see progress before completion. Each script sent to a
 * page is read back as the web view's last loaded URL.
 */
package com.renvozo.vchatbeauty.webview

import android.app.Activity
import android.os.Looper
import com.renvozo.vchatbeauty.downloader.group.Group
import com.renvozo.vchatbeauty.downloader.group.GroupDownloader
import com.renvozo.vchatbeauty.framework.R
import com.renvozo.vchatbeauty.room.entity.ShopMaterial
import com.renvozo.vchatbeauty.routingcenter.LotusRouter
import com.renvozo.vchatbeauty.routingcenter.ModuleBaseCameraApi
import com.renvozo.webview.core.CommonWebView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class WebViewDownloadEventDispatcherTest {
    private lateinit var server: HttpServer
    /**
     * Count 1: countDown releases the second half of the zip. tearDown counts it down too, so a
     * handler still waiting is freed before the server stops.
     */
    private val release = CountDownLatch(1)
    /**
     * Material ids the registered camera API was asked to open.
     */
    private val opened = mutableListOf<String>()

    // A material zip: its configuration and some payload, so that it arrives in more than one piece.
    private val zip = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use {
            // The configuration entry holds one dict with albumStyle 10; the postprocessor reads
            // it after unzipping.
            it.putNextEntry(ZipEntry("configuration.plist"))
            it.write("""<?xml version="1.0" encoding="UTF-8"?><plist version="1.0"><array><dict><key>albumStyle</key><integer>10</integer></dict></array></plist>""".toByteArray())
            it.putNextEntry(ZipEntry("payload.bin"))
            // Seed 3 makes the same 200,000 bytes on every run, and random bytes barely compress,
            // so the zip stays large.
            it.write(Random(3).nextBytes(200_000))
        }
    }.toByteArray()

    @Before
    fun setUp() {
        // Port 0 takes any free port; material() reads the real one back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Sends half of the zip, then waits for the test to let the rest go.
        server.createContext("/m.zip") { exchange ->
            exchange.sendResponseHeaders(200, zip.size.toLong())
            // Splits at size/2 and sends size - size/2 after release, so an odd size such as 201
            // goes out as 100 then 101 bytes.
            exchange.responseBody.use { out ->
                out.write(zip, 0, zip.size / 2); out.flush()
                release.await(10, TimeUnit.SECONDS)
                out.write(zip, zip.size / 2, zip.size - zip.size / 2)
            }
        }
        server.start()
        // The stub only records which material it was asked to open.
        LotusRouter.register(ModuleBaseCameraApi::class.java, object : ModuleBaseCameraApi {
            override fun goToVChatCameraActivity(activity: Activity?, material: ShopMaterial?) {
                opened += material!!.materialId
            }
        })
    }

    @After
    fun tearDown() {
        release.countDown()
        server.stop(0)
    }

    /**
     * A free material whose current and new zip versions match, pointing at a path on the local
     * server.
     */
    private fun material(id: String, path: String) = ShopMaterial(id).apply {
        zipUrl = "http://127.0.0.1:${server.address.port}$path"
        currentZipVersion = "1.0"
        newZipVersion = "1.0"
        payType = ShopMaterial.PAY_TYPE_FREE
    }

    /**
     * WebViewData.currentData is set after the controller is built but before setup, so the
     * activity finds the product while it is being created.
     */
    private fun shopPage(product: ShopMaterial) = Robolectric.buildActivity(
        WebViewActivity::class.java,
        android.content.Intent().putExtra("init_url", "https://h5.example/shop"),
    ).also {
        WebViewData.currentData = WebViewData("https://h5.example/shop").apply { this.product = ProductData(product) }
    }.setup()

    /**
     * Scripts the dispatcher sends show up as the last URL loaded into the fragment's
     * CommonWebView, read through its shadow.
     */
    private fun lastScript(activity: WebViewActivity): String? {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as WebViewFragment
        return shadowOf(fragment.view as CommonWebView).lastLoadedUrl
    }

    /**
     * Idles the main looper every 10 ms; check throws with the name of what was awaited once 10 s
     * pass.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun groupDownloadOfThePagesProductSendsProgressThenCompletionAndOpensTheCamera() {
        val product = material("20001", "/m.zip")
        val page = shopPage(product)
        val activity = page.get()
        // The dispatcher's last download id is set to the product's id before the download starts.
        WebViewDownloadEventDispatcher.setLastDownloadId("20001")

        GroupDownloader.download(Group("shop-20001").apply { add(product) }, null)
        // The server is holding the second half, so only a progress event can have arrived by now.
        idleUntil("progress") { lastScript(activity)?.contains("_download_progress_") == true }
        assertTrue(lastScript(activity)!!.startsWith("javascript:WebviewJsBridge.dispatchEvent('_download_progress_', {progress:"))
        // The camera stays closed while the download is incomplete.
        assertTrue(opened.isEmpty())

        release.countDown()
        idleUntil("the camera") { opened.isNotEmpty() }
        // Pages that earlier tests in this JVM left open hear the group too: each opens the same material.
        assertEquals(setOf("20001"), opened.toSet())
        // Completion reports success with isFreeTry false, since the material is free.
        assertEquals(
            "javascript:WebviewJsBridge.dispatchEvent('_download_complete_', {isDownloadSuccess:true, isFreeTry: false})",
            lastScript(activity),
        )
        // The postprocessor unzipped it and read its configuration.
        assertTrue(product.canUse())
        // isOnline reads true once the download and unzip succeed.
        assertTrue(product.isOnline)
        // Destroying the page keeps it from hearing later tests' downloads.
        page.destroy()
    }

    @Test
    fun aFailedGroupTellsThePageWithoutOpeningTheCameraAndAClosedPageHearsNothing() {
        // No handler is registered for this path, so the server answers with an error and the
        // download fails.
        val product = material("20002", "/missing.zip")
        val page = shopPage(product)
        val activity = page.get()
        WebViewDownloadEventDispatcher.setLastDownloadId("20002")

        val group = Group("shop-20002").apply { add(product) }
        GroupDownloader.download(group, null)
        // Waits for the group to stop, which on failure happens without the camera being called.
        idleUntil("the failure") { !GroupDownloader.isDownloading(group) }
        assertEquals(
            "javascript:WebviewJsBridge.dispatchEvent('_download_complete_', {isDownloadSuccess:false, isFreeTry: false})",
            lastScript(activity),
        )
        assertTrue(opened.isEmpty())
        // Nothing was unzipped, so the material cannot be used.
        assertFalse(product.canUse())

        // Another product's page is not told of this one's download; once closed it hears nothing.
        val other = shopPage(material("20003", "/none.zip"))
        // Snapshot of what the other product's page last loaded, compared after the second
        // download.
        val before = lastScript(other.get())
        // The first page is destroyed before the second download, so it is gone when that download
        // ends.
        page.destroy()
        // A new group id with the same product starts another failing download.
        val again = Group("shop-20002b").apply { add(product) }
        GroupDownloader.download(again, null)
        idleUntil("the second failure") { !GroupDownloader.isDownloading(again) }
        shadowOf(Looper.getMainLooper()).idle()
        // The other page's last script is unchanged, so it was told nothing about a product that
        // is not its own.
        assertEquals(before, lastScript(other.get()))
        other.destroy()
    }
}
